package testsupport

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.fragment.app.Fragment
import androidx.work.Configuration
import androidx.work.WorkManager
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Base of the drawer screens' tests (issue 12): the drawer's cells and the screens they open, on TeamsSteps' phones
 * (phone A, online, at the start).
 */
abstract class DrawerJobsBase : TeamsSteps() {

    /** The device is online (the support and teams jobs check the network first; TeamsSteps' phone A already is). */
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** WorkManager on this test's application, as the start's androidx.startup provider (which does not run here) makes it. */
    protected fun startWorkManager() = WorkManager.initialize(app, Configuration.Builder().build())

    /** Presses the drawer's grid cell of [id] (drawer_menu.json) and waits for the screen it puts in the drawer container. */
    protected fun <T : Fragment> openFromDrawer(main: MainActivity, id: String, screen: Class<T>): T {
        main.binding.menuScrollView!!.findViewWithTag<View>(id).performClick()
        return drawerScreen(main, screen)
    }

    /** The screen now shown in the drawer container, once it has its views. */
    protected fun <T : Fragment> drawerScreen(main: MainActivity, screen: Class<T>): T {
        var shown: Fragment? = null
        waitFor("${screen.simpleName} in the drawer container") {
            shown = main.supportFragmentManager.findFragmentById(R.id.drawer_container)
            screen.isInstance(shown) && shown?.view != null
        }
        return screen.cast(shown)
    }

    /** Creates a team on the Teams tab as the user does (TeamsSteps.create; its key is made on the device). */
    protected fun createTeamOnTeamsTab(main: MainActivity, name: String) {
        openTeams(main).create(name)
    }
}
