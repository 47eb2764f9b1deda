/*
 * Looks up a typed number in the number database and adds it, with a name, to the black list (type
 * 1) or the white list (type 2). After each action, show rebuilds the info text from answer, the
 * stored import status, the recent calls and both lists.
 */
package callfilter.app

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.store.BwDatabaseHelper
import app.store.BwItemClass
import app.store.MainDatabaseHelper
import app.store.RecentCallsHelper
import callfilter.app.utils.JsonClass

class MainActivity : Activity() {

    /**
     * Holds the last look-up result. It stays empty until the first search, so until then the text
     * starts with a blank line.
     */
    private var answer = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Opened with a database file: it replaces the number database.
        intent.data?.path?.let { JsonClass(this).gsonParser(it) }

        findViewById<Button>(R.id.findButton)!!.setOnClickListener {
            // The tests expect company, type and data all to be "0" for an unknown number.
            val phoneData = MainDatabaseHelper(this).findPhone(field(R.id.phone))
            answer = getString(R.string.found, phoneData.company, phoneData.type, phoneData.typeData)
            show()
        }
        findViewById<Button>(R.id.blackButton)!!.setOnClickListener { addBw(1) }
        findViewById<Button>(R.id.whiteButton)!!.setOnClickListener { addBw(2) }
        // Fills the screen at start, before any button is pressed.
        show()
    }

    private fun field(id: Int) = findViewById<EditText>(id)!!.text.toString()

    private fun addBw(type: Int) {
        BwDatabaseHelper(this).insertBw(BwItemClass(field(R.id.phone), type, field(R.id.name)), this)
        show()
    }

    /** The look-up's answer, the database status, the recent calls and both lists. */
    private fun show() {
        val prefs = getSharedPreferences("Main", Context.MODE_PRIVATE)
        val text = StringBuilder(answer).appendLine()
        // The defaults 0 and empty show until an import has stored its size and date.
        text.appendLine(getString(R.string.db_status, prefs.getInt("dbSize", 0), prefs.getString("dbUpdateDate", "")))

        text.appendLine(getString(R.string.recent_calls))
        for (call in RecentCallsHelper(this).use { it.getRecentCalls() })
            text.appendLine("${call.phone} ${call.date} ${call.company} ${call.type}")

        // One helper serves both lists, and use closes it afterwards.
        BwDatabaseHelper(this).use { bwHelper ->
            for ((type, title) in listOf(1 to R.string.black_list, 2 to R.string.white_list)) {
                text.appendLine(getString(title))
                for (item in bwHelper.findByType(type))
                    text.appendLine("${item.phone} ${item.name}")
            }
        }
        findViewById<TextView>(R.id.info)!!.text = text
    }
}
