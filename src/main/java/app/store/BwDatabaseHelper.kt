/*
 * Stores entries in the bwDB SQLite table and mirrors each new entry into the RecentCalls table.
 * insertBw writes the row and closes its own connection. It then marks matching recent calls with
 * a company name and a type pair chosen by the entry's type. findByType reads entries back newest
 * first. Schema version 2 is rebuilt empty on upgrade.
 */
package app.store

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

class BwDatabaseHelper(context: Context) :
        SQLiteOpenHelper(context, "bwDB", null, 2) {

    /**
     * Always returns true because the insert result is never checked. For example, an entry with
     * type 1 and name "X" sets company "X", type "1" and type_data "1091" on every RecentCalls row
     * with the same phone. Any other type gives "5" and "5091".
     */
    fun insertBw(bw: BwItemClass, context: Context): Boolean {
        val db = this.writableDatabase

        val values = ContentValues().apply {
            put("phone", bw.phone)
            put("type", bw.type)
            put("name", bw.name)
            put("comment", bw.comment)
        }

        db.insert("bwDB", null, values)
        db.close()

        // The RecentCalls helper is opened and closed within this call, so only the bwDB row and
        // the RecentCalls update come out of it.
        val recentCalls = RecentCallsHelper(context)
        val phoneData = phoneClass(bw.phone, "", "", "", "")
        if (bw.type == 1) {
            phoneData.company = bw.name
            phoneData.type = "1"
            phoneData.typeData = "1091"
        } else {
            phoneData.company = bw.name
            phoneData.type = "5"
            phoneData.typeData = "5091"
        }

        recentCalls.updatePhoneData(phoneData)
        recentCalls.close()

        return true
    }

    fun findByType(typeF: Int): MutableList<BwItemClass> {
        val dataList = mutableListOf<BwItemClass>()
        // Returns at most 200 rows of the given type, with the highest id (latest insert) first.
        val query = "SELECT  * FROM bwDB WHERE type = $typeF ORDER BY id DESC LIMIT 200"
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
                val phone: String = cursor.getString(cursor.getColumnIndex("phone"))
                val type: Int = cursor.getInt(cursor.getColumnIndex("type"))
                val name: String = cursor.getString(cursor.getColumnIndex("name"))

                // The comment column is not read, so every returned item has comment null.
                dataList.add(BwItemClass(phone, type, name))
            } while (cursor.moveToNext())
        }

        cursor.close()
        return dataList
    }

    override fun onCreate(db: SQLiteDatabase?) {
        val CREATE_BW_TABLE = "CREATE TABLE bwDB(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "phone TEXT," +
                "type INTEGER," +
                "name TEXT," +
                "comment TEXT" +
                ")"
        db?.execSQL(CREATE_BW_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table, which loses all stored entries and leaves a fresh
        // empty table.
        db!!.execSQL("DROP TABLE IF EXISTS bwDB")
        onCreate(db)
    }
}
