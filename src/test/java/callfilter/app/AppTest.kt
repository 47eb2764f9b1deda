/*
 * Robolectric tests start the app through StartApp's launcher and file intents, or call the
 * helpers directly. They then check the info text, the tables and the "Main" preferences. Each
 * test first clears MainDatabaseHelper's shared instance and reloading flag, so one test's import
 * state cannot reach the next.
 */
package callfilter.app

import android.app.Activity
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.widget.Button
import android.widget.EditText
import app.store.BwDatabaseHelper
import app.store.MainDatabaseHelper
import app.store.RecentCallsHelper
import callfilter.app.StartApp.Companion.launch
import callfilter.app.StartApp.Companion.open
import callfilter.app.StartApp.Companion.screen
import callfilter.app.utils.JsonClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Holds two numbers; the look-up test expects the first to give type 1 and data 1091.
     */
    private val two = """[{"id":"1","phone":"79001112233","data":"1091","company":"Spam Co"},
        {"id":"2","phone":"79004445566","data":"5091","company":"Bank"}]"""

    @Before
    fun reset() {
        MainDatabaseHelper.instance = null
        MainDatabaseHelper.reloading = false
    }

    /**
     * Writes the JSON to a temp file and returns its path, the form that MainActivity passes on
     * from intent.data.
     */
    private fun file(json: String) = File.createTempFile("mainDB", ".json").apply { writeText(json); deleteOnExit() }.path

    private fun mainCount() = DatabaseUtils.queryNumEntries(MainDatabaseHelper(app).readableDatabase, "mainDB")

    /**
     * The default of -1 tells a missing key from a stored 0, so the tests below prove that a
     * failed or empty import writes 0.
     */
    private fun dbSize() = app.getSharedPreferences("Main", Context.MODE_PRIVATE).getInt("dbSize", -1)

    private fun Activity.enter(phone: String, name: String, button: Int) {
        findViewById<EditText>(R.id.phone)!!.setText(phone)
        findViewById<EditText>(R.id.name)!!.setText(name)
        findViewById<Button>(button)!!.performClick()
    }

    /**
     * Every row gets timestamp 1 and date 01.12, so the order checked below cannot come from the
     * timestamp.
     */
    private fun call(phone: String, isHide: Int, company: String?) = RecentCallsHelper(app).writableDatabase.insert(
        "RecentCalls", null, ContentValues().apply {
            put("phone", phone); put("timestamp", 1L); put("is_hide", isHide); put("date", "01.12")
            put("company", company); put("type", "0"); put("type_data", "0")
        })

    @Test
    fun startsFromLauncher() {
        val activity = open(null)
        assertTrue(activity is MainActivity)
        assertTrue(screen(activity).contains(app.getString(R.string.recent_calls)))
    }

    @Test
    fun openedFileReplacesDatabaseAndShowsStatus() {
        // Pre-fills an old number. Its "0" result after the open shows that the file replaced the
        // data rather than merging with it.
        JsonClass(app).gsonParser(file("""[{"id":"9","phone":"70000000000","data":"1091","company":"Old"}]"""))
        val activity = open(file(two))

        assertEquals(2L, mainCount())
        assertEquals("0", MainDatabaseHelper(app).findPhone("70000000000").company)
        // The status date is expected to be today, in dd.MM.yyyy.
        val today = SimpleDateFormat("dd.MM.yyyy").format(Date())
        assertTrue(screen(activity).contains(app.getString(R.string.db_status, 2, today)))
    }

    @Test
    fun emptyArrayPostsNotificationThatOpensMainActivity() {
        JsonClass(app).gsonParser(file("[]"))

        // Notification 44 is the one posted for an empty array.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(44)
        assertEquals(R.drawable.ic_information_outline, notification.smallIcon.resId)
        assertTrue(launch(shadowOf(notification.contentIntent).savedIntent) is MainActivity)
        assertEquals(0, dbSize())
    }

    @Test
    fun brokenElementRollsBackImportAndLetsTheNextRun() {
        // Blanking 5091 leaves the second element without data. The whole import rolls back,
        // including the first row, and the next import still runs.
        JsonClass(app).gsonParser(file(two.replace("5091", "")))
        assertEquals(0L, mainCount())
        assertEquals(0, dbSize())

        JsonClass(app).gsonParser(file(two))
        assertEquals(2L, mainCount())
    }

    @Test
    fun badFileOrRunningImportLeavesDatabase() {
        JsonClass(app).gsonParser(file(two))

        // A single object instead of an array throws, and the two rows stay.
        assertThrows(IllegalStateException::class.java) { JsonClass(app).gsonParser(file("""{"id":"1"}""")) }
        assertEquals(2L, mainCount())

        // While reloading is set, gsonParser neither imports nor posts a notification.
        MainDatabaseHelper.reloading = true
        JsonClass(app).gsonParser(file("[]"))
        assertEquals(2L, mainCount())
        assertNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(44))
    }

    @Test
    fun looksUpKnownAndUnknownNumber() {
        val activity = open(file(two))

        activity.enter("79001112233", "", R.id.findButton)
        assertTrue(screen(activity).contains(app.getString(R.string.found, "Spam Co", "1", "1091")))
        activity.enter("79990000000", "", R.id.findButton)
        assertTrue(screen(activity).contains(app.getString(R.string.found, "0", "0", "0")))
    }

    @Test
    fun listsRenameRecentCalls() {
        call("111", 0, "Old")
        call("222", 0, "Old")
        val activity = open(null)

        activity.enter("111", "Spammer", R.id.blackButton)
        activity.enter("222", "", R.id.whiteButton)

        // A name replaces the call's company, and an empty name keeps it. The black list gives
        // type 1 and data 1091; the white list gives 5 and 5091.
        assertTrue(screen(activity).contains("222 01.12 Old 5\n111 01.12 Spammer 1\n"))
        val calls = RecentCallsHelper(app).getRecentCalls().associate { it.phone to it.typeData }
        assertEquals(mapOf("111" to "1091", "222" to "5091"), calls)
    }

    @Test
    fun showsListsNewestFirst() {
        val activity = open(null)

        activity.enter("111", "A", R.id.blackButton)
        activity.enter("222", "B", R.id.blackButton)
        activity.enter("333", "C", R.id.whiteButton)

        // 222 was added after 111, so newest first puts it above.
        val lists = app.getString(R.string.black_list) + "\n222 B\n111 A\n" + app.getString(R.string.white_list) + "\n333 C\n"
        assertTrue(screen(activity).endsWith(lists))
    }

    @Test
    fun showsVisibleRecentCallsNewestFirst() {
        call("111", 0, "A")
        call("222", 1, "B")
        call("333", 0, null)

        // The hidden 222 is left out, and a null company prints as empty, giving two spaces.
        val calls = app.getString(R.string.recent_calls) + "\n333 01.12  0\n111 01.12 A 0\n" + app.getString(R.string.black_list)
        assertTrue(screen(open(null)).contains(calls))
    }

    @Test
    fun listsKeepThe200Newest() {
        val bw = BwDatabaseHelper(app).writableDatabase
        // Adds 201 rows to each table, one over the 200 that the helpers are expected to return,
        // newest (201) first.
        for (i in 1..201) {
            call("$i", 0, "A")
            bw.insert("bwDB", null, ContentValues().apply { put("phone", "$i"); put("type", 1); put("name", "A") })
        }

        val blackList = BwDatabaseHelper(app).findByType(1)
        assertEquals(listOf(200, 200), listOf(RecentCallsHelper(app).getRecentCalls().size, blackList.size))
        assertEquals("201", blackList.first().phone)
    }
}
