/*
 * AppTest also uses the companion functions. open builds the launcher or ACTION_VIEW intent,
 * launch resolves it through the manifest and runs the activity, and screen reads the info text.
 */
package callfilter.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Starts the app as Android does, the host's part only: MainActivity from the launcher, or opened
 * with a JSON database file (-Dopen=FILE); prints the text of its screen. Left out of the plain
 * test run: mvn -B test -Dtest=StartApp [-Dopen=FILE]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Without -Dopen the property is null, so the launcher intent is used.
     */
    @Test
    fun start() = println(screen(open(System.getProperty("open"))))

    companion object {
        /** The activity that the manifest gives for the launcher, or for viewing the file. */
        fun open(file: String?) = launch(
            if (file == null) RuntimeEnvironment.getApplication().packageManager
                .getLaunchIntentForPackage("callfilter.app")!!
            else Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(file)), "application/json"))

        fun launch(intent: Intent): Activity {
            // resolveActivity gives null when no manifest entry matches the intent, and !! then
            // throws.
            val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
            intent.setClassName(info.packageName, info.name)
            // setup runs create, start and resume, so onCreate's show has filled the info view
            // before get returns.
            return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java), intent)
                .setup().get()
        }

        fun screen(activity: Activity) = activity.findViewById<TextView>(R.id.info)!!.text.toString()
    }
}
