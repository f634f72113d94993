import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import keystore.AndroidKeyStoreProvider
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the device that runs the app (a device part, see README "Stand-ins"). Robolectric plays the
 * device and creates the application that the manifest names; this class gives it the device's
 * "AndroidKeyStore" provider, starts the launcher activity of the manifest and prints what the screen shows.
 * Robolectric needs JUnit as its host, so this is run as one: the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class XopozHost {
    companion object {
        @JvmStatic
        @BeforeClass
        fun deviceKeyStore() = AndroidKeyStoreProvider.install()

        /** One line per visible text, field or button of [view]'s tree, indented by depth. */
        @JvmStatic
        fun screen(view: View, depth: Int = 0): String {
            if (view.visibility != View.VISIBLE) return ""
            val pad = "  ".repeat(depth)
            val line = when (view) {
                is EditText -> "$pad[${view.hint ?: ""}: ${view.text}]\n"
                is TextView -> if (view.text.isNullOrBlank()) "" else "$pad${view.javaClass.simpleName}: ${view.text}\n"
                else -> ""
            }
            val children = if (view is ViewGroup) (0 until view.childCount).joinToString("") { screen(view.getChildAt(it), depth + 1) } else ""
            return line + children
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("---- ${launcher.simpleName} shows:")
        print(screen(activity.window.decorView))
    }
}
