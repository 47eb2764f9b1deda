/*
 * Holds the mainDB phone lookup table, which JsonClass fills in bulk and which is queried one
 * number at a time. insertPhone writes into a database the caller supplies, so the caller owns
 * that connection and any transaction. findPhone opens and closes its own connection. The
 * companion keeps one shared instance and a reloading flag, which JsonClass checks so that it
 * skips an import while another is in progress.
 */
package app.store

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class MainDatabaseHelper(context: Context) :
        SQLiteOpenHelper(context, "mainDB", null, 1) {

    /**
     * The type column gets the first character of data and type_data gets the whole string, so
     * data "5091" stores type "5". An empty data string makes first() throw.
     */
    fun insertPhone(el: phoneDB, database: SQLiteDatabase) {
        val values = ContentValues()

        // The element's id field is stored in the timestamp column.
        values.put("timestamp", el.id)
        values.put("phone", el.phone)
        values.put("company", el.company)
        values.put("type", el.data.first().toString())
        values.put("type_data", el.data)

        database.insert("mainDB", null, values)
    }

    fun findPhone(phone: String): phoneClass {
        val db = this.readableDatabase

        // Building the query
        val cursor = db.rawQuery("SELECT * FROM mainDB WHERE phone = ?", arrayOf(phone))

        // If no result from database, return the phone the user searched for
        var phoneData = phoneClass(phone, "0", "0", "0", "0")
        // Only the first matching row is used. Every column is read as a string even where the
        // schema declares INTEGER.
        if (cursor.moveToFirst()) {
            val phoneFromDB = cursor.getString(cursor.getColumnIndex("phone"))
            val dateFromDB = cursor.getString(cursor.getColumnIndex("timestamp"))
            val companyFromDB = cursor.getString(cursor.getColumnIndex("company"))
            val typeFromDB = cursor.getString(cursor.getColumnIndex("type"))
            val typeDataFromDB = cursor.getString(cursor.getColumnIndex("type_data"))

            phoneData = phoneClass(phoneFromDB, dateFromDB, companyFromDB, typeFromDB, typeDataFromDB)
        }

        cursor.close()
        db.close()

        return phoneData
    }

    override fun onCreate(db: SQLiteDatabase?) {
        val CREATE_MAIN_TABLE = "CREATE TABLE IF NOT EXISTS mainDB(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "timestamp INTEGER," +
                "phone INTEGER," +
                "company TEXT," +
                "type INTEGER," +
                "type_data INTEGER" +
                ")"
        db?.execSQL(CREATE_MAIN_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Drops and recreates the table, which discards all imported numbers until the next
        // import.
        db!!.execSQL("DROP TABLE IF EXISTS mainDB")
        onCreate(db)
    }

    companion object {
        var reloading = false
        var instance: MainDatabaseHelper? = null
    }
}
