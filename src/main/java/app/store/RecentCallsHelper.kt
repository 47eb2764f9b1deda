/*
 * Reads and updates the RecentCalls table. getRecentCalls lists visible rows, newest first.
 * updatePhoneData stamps company and type data onto every row for one phone, and
 * BwDatabaseHelper.insertBw calls it after saving an entry. Neither method closes the database, so
 * the caller closes the helper. Schema version 4 is rebuilt empty on upgrade.
 */
package app.store

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

class RecentCallsHelper(context: Context) :
        SQLiteOpenHelper(context, "RecentCalls", null, 4) {

    /**
     * Returns the number of rows changed, which is 0 when no row has this phone. An empty company
     * leaves the stored company untouched, while type and type_data are always overwritten.
     */
    fun updatePhoneData(phoneData: phoneClass): Int {
        val values = ContentValues()
        if (phoneData.company != "")
            values.put("company", phoneData.company)
        values.put("type", phoneData.type)
        values.put("type_data", phoneData.typeData)

        val where = "phone=?"
        val whereArgs = arrayOf(phoneData.phone)
        val db = this.writableDatabase
        return db.update("RecentCalls", values, where, whereArgs)
    }

    fun getRecentCalls(): MutableList<phoneClass> {
        val dataList = mutableListOf<phoneClass>()

        // Only rows whose is_hide equals 0 are returned, at most 200 of them, with the highest id
        // first.
        val query = "SELECT  * FROM RecentCalls WHERE is_hide = 0 ORDER BY id DESC LIMIT 200"
        val db = this.readableDatabase
        var cursor: Cursor
        try {
            cursor = db.rawQuery(query, null)
        } catch (e: SQLiteException) {
            // If the query fails, for example because the table is missing, the method returns an
            // empty list instead of throwing.
            return ArrayList()
        }

        if (cursor.moveToFirst()) {
            do {
                val id: Int = cursor.getInt(cursor.getColumnIndex("id"))
                val phone: String = cursor.getString(cursor.getColumnIndex("phone"))
                val date: String = cursor.getString(cursor.getColumnIndex("date"))
                // A null company becomes an empty string. The other text columns are assigned to
                // non-null String values, so a null in any of them throws.
                val company: String = cursor.getString(cursor.getColumnIndex("company")) ?: ""
                val type: String = cursor.getString(cursor.getColumnIndex("type"))
                val typeData: String = cursor.getString(cursor.getColumnIndex("type_data"))
                val timestamp: String = cursor.getString(cursor.getColumnIndex("timestamp"))

                // The stored timestamp text is passed through as phoneClass's optional sixth
                // argument.
                dataList.add(phoneClass(phone, date, company, type, typeData, timestamp))
            } while (cursor.moveToNext())
        }

        cursor.close()
        return dataList
    }

    override fun onCreate(db: SQLiteDatabase?) {
        val CREATE_RECENT_CALLS_TABLE = "CREATE TABLE RecentCalls(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "phone TEXT," +
                "timestamp INTEGER," +
                "is_hide INTEGER," +
                "date TEXT," +
                "company TEXT," +
                "type TEXT," +
                "type_data TEXT" +
                ")"
        db?.execSQL(CREATE_RECENT_CALLS_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Any version change drops all recent calls and recreates an empty table.
        db!!.execSQL("DROP TABLE IF EXISTS RecentCalls")
        onCreate(db)
    }
}
