package testsupport

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.ui.teams.TeamsFragment
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Steps of the tests that need the network, the Teams tab and more than one phone (issue 13).
 *
 * A phone is the app's data (files, databases, settings) and its Android id. One phone runs at a time,
 * as if the others were switched off: [switchTo] ends the process as [endProcess] does (its screens close),
 * sets the running phone's data aside and starts the application again on the other phone's data;
 * [reopen] then opens the app from the launcher. The test starts on phone "A", online.
 */
abstract class TeamsSteps : AppTestBase() {
    private var phone = "A"
    private val stash by lazy { File(app.dataDir.parentFile, app.dataDir.name + "-phones").apply { mkdirs() } }

    /** Phone A, with a validated Wi-Fi network (create and join ask for one). */
    @Before
    fun phoneA() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-A")
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Turns the running phone off and [name] on (a new process on its own data). */
    protected fun switchTo(name: String) {
        while (shadowOf(app).nextStartedActivity != null) Unit
        endProcess()
        val prefs = File(app.dataDir, "shared_prefs").list().orEmpty().map { it.removeSuffix(".xml") }
        prefs.forEach { app.getSharedPreferences(it, 0).edit().commit() }
        app.dataDir.copyRecursively(File(stash, phone).apply { deleteRecursively() })
        prefs.forEach { app.deleteSharedPreferences(it) }
        app.dataDir.listFiles().orEmpty().forEach { it.deleteRecursively() }
        File(stash, name).takeIf { it.exists() }?.copyRecursively(app.dataDir, overwrite = true)
        phone = name
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-$name")
        app.onCreate()
    }

    /** The app opened from the launcher on a phone that signed in before: its main screen. */
    protected fun reopen(): MainActivity {
        val form = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        return Robolectric.buildActivity(MainActivity::class.java, nextStarted(form, "the main screen")).setup().get()
    }

    /** The Teams tab as the user opens it: the bottom navigation's Teams item. */
    protected fun openTeams(main: MainActivity): TeamsFragment {
        main.findViewById<View>(R.id.teams_list).performClick()
        return shownTab(main, TeamsFragment::class.java) { it._binding != null }
    }

    /** The card of the team named [name], once the tab shows it. */
    protected fun TeamsFragment.card(name: String): View {
        val list = binding.root.findViewById<LinearLayout>(R.id.teams_list_container)
        var card: View? = null
        waitFor("the card of $name (last toast: ${ShadowToast.getTextOfLatestToast()})") {
            card = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.team_name_textview).text.toString() == name }
            card != null
        }
        return card!!
    }

    /** Create team: the name, the position-sharing box, Create; the new team's card. */
    protected fun TeamsFragment.create(name: String): View {
        binding.buttonProvisionMain.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.team_name_create).setText(name)
        dialog.findViewById<CheckBox>(R.id.cb_share_position).isChecked = true
        dialog.findViewById<View>(R.id.btn_create_team).performClick()
        return card(name)
    }

    /** The ticket that the card's share button shows (the dialog stays open). */
    protected fun ticketOf(card: View): String {
        card.findViewById<View>(R.id.circular_add_button).performClick()
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.ticket_text).text.toString()
    }

    /** Join team: the ticket typed in, the position-sharing box, Join. */
    protected fun TeamsFragment.join(ticket: String) {
        binding.buttonBootStrapOther.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_gps_rename).setText(ticket)
        dialog.findViewById<CheckBox>(R.id.cb_rename).isChecked = true
        dialog.findViewById<View>(R.id.btn_privacy_priv_policy_link).performClick()
    }

    /**
     * Pulls the list down: the drag starts the widget's refresh; its end-of-animation call of the tab's
     * refresh listener (view animations do not run here) is made after it. Returns once the spinner stops.
     */
    protected fun TeamsFragment.pull() {
        val swipe = binding.root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tracks)
        val x = swipe.width / 2f
        fun touch(action: Int, y: Int) = swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 10)
        for (y in 20..1000 step 20) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, 1000)
        check(swipe.isRefreshing) { "the pull did not start a refresh" }
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("the refresh to end") { !swipe.isRefreshing }
    }
}
