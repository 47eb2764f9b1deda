/*
 * Replaces the whole mainDB table with the contents of a JSON array file and records the outcome.
 * gsonParser checks that the file opens as an array and claims the shared reloading flag. It then
 * drops and recreates the table and streams each element into it inside one transaction.
 * Afterwards it counts the stored rows and posts a warning notification when there are none.
 * Finally it saves the count and the update time in the Main preferences and releases the flag.
 */
package callfilter.app.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import app.store.MainDatabaseHelper
import app.store.phoneDB
import callfilter.app.MainActivity
import callfilter.app.R
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class JsonClass(val context: Context) {

    fun gsonParser(path: String) {
        val reader = JsonReader(InputStreamReader(FileInputStream(File(path)), "UTF-8"))
        // The file must start with a JSON array. Otherwise this closes the file and throws before
        // the table is touched.
        try {
            reader.beginArray()
        } catch (e: Exception) {
            reader.close()
            throw e
        }

        // The helper is created once and kept in the companion, so every call shares one helper
        // and one reloading flag.
        if (MainDatabaseHelper.instance == null)
            MainDatabaseHelper.instance = MainDatabaseHelper(context)

        val helper = MainDatabaseHelper.instance!!

        try {
            // If another import already holds the flag, this call returns at once and leaves the
            // table as it is.
            if (MainDatabaseHelper.reloading) {
                reader.close()
                return
            }
            // The flag is set before the table is dropped, so a second call made meanwhile sees it
            // and backs off.
            MainDatabaseHelper.reloading = true

            val database = helper.writableDatabase
            // The old table is dropped before any new data is read, so lookups find nothing until
            // the transaction below commits.
            database.execSQL("DROP TABLE IF EXISTS mainDB")
            helper.onCreate(database)
            database.close()
        } catch (e: SQLiteDatabaseLockedException) {
            reader.close()
            MainDatabaseHelper.reloading = false
            return
        }

        // The database is reopened here because the connection above was closed after the table
        // was recreated.
        val database: SQLiteDatabase = helper.writableDatabase
        val gson = GsonBuilder().create()

        try {
            // All inserts run in one transaction and commit together when endTransaction follows
            // setTransactionSuccessful. An element that can't be read or stored rolls them all back.
            database.beginTransaction()

            while(reader.hasNext()) {
                // Gson maps each object's id, phone, data and company fields onto phoneDB by name.
                // It reads one element at a time from the stream rather than loading the whole
                // array.
                val el: phoneDB = gson.fromJson(reader, object : TypeToken<phoneDB>() {}.type)
                helper.insertPhone(el, database)
            }

            database.setTransactionSuccessful()
        } catch (e: Exception) {
        } finally {
            database.endTransaction()
        }

        //проверка, что база данных прочиталась полностью
        val countStatement = helper.readableDatabase.compileStatement("select count(*) from mainDB;")
        // Only committed rows are counted, so zero means either the file held no elements or the
        // import failed.
        val count = countStatement.simpleQueryForLong().toInt()
        countStatement.close()

        if (count == 0) {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The id of the channel.
            val id = "CallFilter_DbError"

            // Create the notification channel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "CallFilter_DbError"
                val description = "CallFilter db error"
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val mChannel = NotificationChannel(id, name, importance)

                // Configure the notification channel.
                mChannel.description = description
                mNotificationManager.createNotificationChannel(mChannel)
            }

            // Tapping the notification opens MainActivity. FLAG_CANCEL_CURRENT cancels any earlier
            // pending intent for the same activity and request code.
            val intent = Intent(context, MainActivity::class.java)
            val contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

            val builder = NotificationCompat.Builder(context, id)
            builder.setSmallIcon(R.drawable.ic_information_outline)
            builder.setColor(Color.RED)
            builder.setContentTitle("База данных повреждена")
            builder.setContentText("Защита не работает! Обновите базу вручную! Если ошибка будет повторяться - обратитесь к разработчику!")
            builder.setAutoCancel(true)
            builder.setContentIntent(contentIntent)

            val notification = builder.build()

            // The notification uses the fixed id 44, so a repeated failure replaces the earlier
            // notification instead of adding another.
            mNotificationManager.notify(44, notification)
        }

        // dbSize and dbUpdateDate are written even when the count is zero.
        val editor = context.getSharedPreferences("Main", Context.MODE_PRIVATE).edit()
        editor.putInt("dbSize", count)
        // The time is stored as day.month.year hours:minutes, formatted for the device's locale.
        val dateString = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
        editor.putString("dbUpdateDate", dateString)
        editor.apply()

        // The flag is cleared only after the preferences are saved, so an import started meanwhile
        // still backs off.
        MainDatabaseHelper.reloading = false
        database.close()
        reader.close()
    }
}
