/*
 * Runs MainActivity's features as a signed-in user would, checking visible results and stored
 * state. The features covered are the login gate, device re-registration, crash and kill notices,
 * tab and rail navigation, every cell of the drawer grid, the map source spinners, the toolbar,
 * emergency alerts, and incoming links and files. The helpers find drawer cells by title text in
 * the GridLayout, advance the main looper's clock with idleFor, and read back the text of the
 * dialog shown last. The @Before method resets MainActivity and RunMeter statics, which otherwise
 * carry over between tests in the same JVM. The @After method restores the global night mode,
 * which the theme test changes.
 */
package com.calvivan.xopoz

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import app.alarm.AlarmCompositionFragment
import app.core.RunMeter
import app.storage.MapServerStore
import app.storage.StorageHub
import com.calvivan.xopoz.ui.support.SupportFragment
import app.trackmanager.TrackManagerFragment
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.service.LocationService
import com.calvivan.xopoz.ui.alarm.AlarmActivity
import com.calvivan.xopoz.ui.events.EventViewerFragment
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment
import com.calvivan.xopoz.ui.map.MapFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigationrail.NavigationRailView
import kotlinx.coroutines.runBlocking
import org.osmdroid.util.GeoPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.util.DataSource
import android.media.RingtoneManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import testsupport.BackgroundSteps
import java.io.File
import java.time.Duration
import java.util.UUID

/** Issue 9: the main screen's jobs, run as a signed-in user runs them. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest : BackgroundSteps() {

    @Before
    fun newProcess() {
        // MainActivity's process-wide state, as a new process has it.
        MainActivity.crashCheckDone = false
        MainActivity.pendingCoordinates = null
        // Resetting this lets the Run cell start as "Run" rather than "Stop".
        RunMeter.running = false
    }

    /**
     * AppCompatDelegate's default night mode is global and outlives the activity, so it is set
     * back to light after each test.
     */
    @After
    fun lightTheme() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

    // ---------- helpers ----------

    private fun grid(main: MainActivity) = main.findViewById<GridLayout>(R.id.nav_settings_grid)

    /** The drawer cell whose title is [title]. */
    private fun cell(main: MainActivity, title: String): LinearLayout {
        // Returns the first LinearLayout that has a direct TextView child with exactly this text;
        // first() throws if no cell matches.
        val grid = grid(main)
        return (0 until grid.childCount).map { grid.getChildAt(it) }.filterIsInstance<LinearLayout>()
            .first { c -> (0 until c.childCount).any { (c.getChildAt(it) as? TextView)?.text == title } }
    }

    /**
     * The first direct child of type T, for example a cell's Switch.
     */
    private inline fun <reified T : View> LinearLayout.child(): T =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<T>().first()

    private fun titles(main: MainActivity): List<String> {
        val grid = grid(main)
        // Takes the first child of each cell as its title; cells whose first child is not a
        // TextView are left out.
        return (0 until grid.childCount).mapNotNull { (grid.getChildAt(it) as? LinearLayout)?.getChildAt(0) as? TextView }
            .map { it.text.toString() }
    }

    private fun nav(main: MainActivity) = Navigation.findNavController(main, R.id.nav_host_fragment)

    /**
     * The map lives in the nav host's child fragment manager; the result is null while another tab
     * is shown.
     */
    private fun map(main: MainActivity): MapFragment? =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.fragments
            ?.filterIsInstance<MapFragment>()?.firstOrNull()

    /**
     * Advances the looper clock by ms and runs every task that has come due.
     */
    private fun elapse(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** What the dialog shown last shows. */
    private fun shown(): String = ShadowDialog.getLatestDialog().let { if (it?.isShowing == true) XopozHost.screen(it.window!!.decorView) else "" }

    /** Time passes and the screen draws a frame (Robolectric draws none: the drawer slides in computeScroll). */
    private fun frame(main: MainActivity) {
        // Advances the clock first, so a pending slide has time to move before computeScroll.
        elapse(50)
        main.drawerLayout.computeScroll()
    }

    private fun hub() = StorageHub.getInstance()

    /**
     * Without an intent, an explicit one for MainActivity is used.
     */
    private fun startMain(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent ?: Intent(app, MainActivity::class.java)).setup().get()

    // ---------- the gate ----------

    @Test
    fun withoutASessionTheMainScreenSendsTheUserToTheLoginForm() {
        // Without a session the screen hands over to the login form and finishes itself.
        val main = startMain()
        started(LoginActivity::class.java)
        assertTrue(main.isFinishing)
    }

    @Test
    fun aDeviceWithoutAnIdIsRegisteredAgainAndItsDialogClosesOrLogsOut() {
        val first = signIn(newAccount())
        val keys = first.envData
        // Removes the device's registration, so the next start finds no device id.
        runBlocking { keys.deleteDevice(keys.getSecId()!!) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The id comes back while the dialog is still showing.
        waitFor("the device registered again") { keys.getSecId() != null }
        dialog.findViewById<Button>(R.id.close_dialog_button).performClick()
        // Close rebuilds the screen: the device has its id now, so the main UI is there.
        waitFor("the main screen after close") { controller.get() !== main }
        assertFalse(dialog.isShowing)
        assertNotNull(controller.get().findViewById<View>(R.id.navView))

        // The second round removes the id again and takes the logout button instead.
        runBlocking { keys.deleteDevice(keys.getSecId()!!) }
        startMain()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.logoutButton).performClick()
        started(LoginActivity::class.java)
        assertFalse(MainUser.isAuthenticated())
    }

    @Test
    fun afterACrashOrAnOsKillTheNextStartExplainsIt() {
        val login = newAccount()
        val first = signIn(login)
        // Calls the installed default handler directly, as an uncaught exception would.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        first.finish()
        // The check runs once per process, and the first start already set the flag.
        MainActivity.crashCheckDone = false
        startMain()
        val crash = shown()
        assertTrue(crash, crash.contains("Xopoz crashed") && crash.contains("IllegalStateException"))

        // A running flag file left in the key directory makes the next start report a system kill;
        // the report quotes the time written on its first line.
        File(first.envData.getKeyDirectory(), "xopoz-running-flag.txt")
            .writeText("Service was working until: 2026-01-17 22:46:42\nThis file tracks ...")
        MainActivity.crashCheckDone = false
        startMain()
        val kill = shown()
        assertTrue(kill, kill.contains("System killed Xopoz") && kill.contains("2026-01-17 22:46:42"))
    }

    // ---------- navigation ----------

    @Test
    fun theBottomNavigationReachesEachTabAndBackLeadsToTheMapThenOut() {
        val main = signIn(newAccount())
        val tabs = main.findViewById<BottomNavigationView>(R.id.navView)
        assertEquals(R.id.map_here, nav(main).currentDestination?.id)
        // The loop ends on teams_list again, so the back steps below start from that tab.
        for (tab in listOf(R.id.teams_list, R.id.points_list, R.id.settings, R.id.map_here, R.id.teams_list)) {
            tabs.selectedItemId = tab
            waitFor("tab $tab") { nav(main).currentDestination?.id == tab }
        }
        // Back closes the open drawer first, then a drawer screen, then leaves the tab for the map.
        main.drawerLayout.openDrawer(GravityCompat.START, false)
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START))
        main.onBackPressedDispatcher.onBackPressed()
        // Each poll draws a frame, because closing only advances in computeScroll.
        waitFor("the drawer closed") { frame(main); !main.drawerLayout.isDrawerOpen(GravityCompat.START) }
        assertEquals(R.id.teams_list, nav(main).currentDestination?.id)
        // The Tracks cell opens the track manager in the drawer container above the tab.
        cell(main, "Tracks").performClick()
        waitFor("the track manager") { main.drawerFragment?.isResumed == true }
        main.onBackPressedDispatcher.onBackPressed()
        waitFor("the drawer screen closed") { main.drawerFragment == null && main.drawerContentContainer.visibility == View.GONE }
        main.onBackPressedDispatcher.onBackPressed()
        waitFor("back on the map") { nav(main).currentDestination?.id == R.id.map_here }
        assertEquals(R.id.map_here, tabs.selectedItemId)
        // Back on the map tab leaves the app.
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTheRailNavigates() {
        val main = signIn(newAccount())
        val rail = main.findViewById<View>(R.id.navView) as NavigationRailView
        assertNull(main.binding.toolbar)
        for (tab in listOf(R.id.points_list, R.id.settings, R.id.teams_list, R.id.map_here)) {
            rail.selectedItemId = tab
            waitFor("tab $tab") { nav(main).currentDestination?.id == tab }
        }
    }

    // ---------- the drawer's menu grid ----------

    @Test
    fun theSwitchesChangeSonarZoomButtonsAndCompassSettings() {
        val main = signIn(newAccount())
        val keys = main.envData
        val zoomIn = map(main)!!.binding.zoomInButton
        // The zoom buttons start hidden.
        assertEquals(View.GONE, zoomIn.visibility)
        cell(main, "Sonar sound").child<Switch>().performClick()
        assertTrue(keys.getBoolean("sonar_sound_enabled", false))
        assertEquals("Sonar sound enabled", ShadowToast.getTextOfLatestToast())
        cell(main, "Zoom buttons").child<Switch>().performClick()
        assertTrue(keys.getBoolean("show_map_zoom_buttons", false))
        assertEquals(View.VISIBLE, zoomIn.visibility)
        cell(main, "Compass").child<Switch>().performClick()
        // The compass setting defaults to true, so one click turns it off.
        assertFalse(keys.getBoolean("compass_enabled", true))
        assertEquals("Compass disabled", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theThemeCellCyclesTheTheme() {
        val main = signIn(newAccount())
        // The last child of the Theme cell holds the current mode's label.
        val label = cell(main, "Theme").let { it.getChildAt(it.childCount - 1) as TextView }
        assertEquals("light", label.text)
        cell(main, "Theme").performClick()
        assertEquals("dark", label.text)
        assertEquals("dark", main.envData.getString("theme_mode", ""))
        // Dark mode is applied globally through AppCompatDelegate as well as stored.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        cell(main, "Theme").performClick()
        assertEquals("light", label.text)
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theScreenCellsOpenTheirScreenInTheDrawerContainer() {
        val main = signIn(newAccount())
        // Each cell replaces the drawer container's fragment; the container is shown and the
        // navigation bar hidden.
        for ((title, screen) in listOf("Geofencing" to GeoFencingFragment::class.java,
            "Geofence manager" to GeoFencingManagerFragment::class.java, "Tracks" to TrackManagerFragment::class.java)) {
            cell(main, title).performClick()
            waitFor(title) { main.supportFragmentManager.findFragmentById(R.id.drawer_container)?.javaClass == screen }
            assertEquals(View.VISIBLE, main.drawerContentContainer.visibility)
            assertEquals(View.GONE, main.findViewById<View>(R.id.navView).visibility)
        }
    }

    @Test
    fun thePanelCellsShowTheirPanels() {
        val main = signIn(newAccount())
        // These cells open DialogFragments found by their tags.
        for ((title, tag) in listOf("xScale" to "XScalePanel", "Reality" to "RealityPanel")) {
            cell(main, title).performClick()
            waitFor(title) { (main.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        }
    }

    @Test
    fun theExportCellAsksTheFormatThenTheFileToWrite() {
        val main = signIn(newAccount())
        cell(main, "Export trail").performClick()
        var dialog: DialogFragment? = null
        // The fragment is assigned inside the poll so that it is kept once its dialog shows.
        waitFor("the export dialog") { dialog = main.supportFragmentManager.findFragmentByTag("ExportTrailDialog") as DialogFragment?; dialog?.dialog?.isShowing == true }
        dialog!!.requireView().findViewById<Button>(R.id.exportConfirmButton).performClick()
        // Skips any other started intents up to the create-document request.
        val create = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == Intent.ACTION_CREATE_DOCUMENT }
        assertEquals("application/gpx+xml", create.type)
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE)!!.endsWith(".gpx"))
    }

    @Test
    fun theSupportCellOffersANewTicketOrTheTicketList() {
        val main = signIn(newAccount())
        cell(main, "Support").performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.support_choice_new_ticket).performClick()
        waitFor("the support screen") { main.supportFragmentManager.findFragmentById(R.id.drawer_container) is SupportFragment }
        cell(main, "Support").performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.support_choice_tickets).performClick()
        waitFor("the ticket list") { main.drawerFragment is com.calvivan.xopoz.ui.support.TicketListFragment && main.drawerFragment!!.isResumed }
    }

    @Test
    fun theOpenMapFileCellPicksAFileForTheMap() {
        val main = signIn(newAccount())
        cell(main, "Open map file").performClick()
        // The cell starts the system picker and explains itself in a toast.
        val pick = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == Intent.ACTION_OPEN_DOCUMENT }
        assertEquals("Select MBTiles file for offline map", ShadowToast.getTextOfLatestToast())
        // The picker's documents provider names the chosen file.
        ShadowContentResolver.registerProviderInternal("picker.docs", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf(uri.lastPathSegment)) }
            override fun getType(uri: Uri) = null
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        // Delivers the picker's result as the system would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picker.docs/alps.mbtiles")))
        assertEquals("Loading offline map: alps.mbtiles", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRunCellStartsAndStopsARun() {
        val main = signIn(newAccount())
        // Starting on the teams tab shows that Run also moves to the map.
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.teams_list
        waitFor("teams") { nav(main).currentDestination?.id == R.id.teams_list }
        cell(main, "Run").performClick()
        // RunMeter changes at once on the click, before any navigation.
        assertTrue(RunMeter.running)
        waitFor("the map") { nav(main).currentDestination?.id == R.id.map_here && map(main)?.isResumed == true }
        // The cell's title switches between Run and Stop with the state.
        assertNotNull(cell(main, "Stop"))
        cell(main, "Stop").performClick()
        assertFalse(RunMeter.running)
        assertNotNull(cell(main, "Run"))
    }

    @Test
    fun theSosCellNeedsATeamThenOpensTheAlarmComposition() {
        val main = signIn(newAccount())
        cell(main, "SOS").performClick()
        // Without a team the SOS cell only explains in a dialog.
        assertTrue(shown().contains("You must be inside a team to send an alert"))
        ShadowDialog.getLatestDialog().dismiss()
        openTeams(main).create("Alpha")
        cell(main, "SOS").performClick()
        waitFor("the alarm composition") { main.supportFragmentManager.findFragmentById(R.id.drawer_container) is AlarmCompositionFragment }
        // The new team becomes the composition's default recipient.
        assertEquals(listOf("Alpha"), AlarmCompositionFragment.defaultTeams.map { (it as com.calvivan.xopoz.model.TeamInfo).teamName })
    }

    @Test
    fun theUserGuideCellOpensTheGuideAndTheTestCellIsNotOffered() {
        val main = signIn(newAccount())
        // No Test cell is offered in the drawer.
        assertFalse(titles(main).contains("Test"))
        cell(main, "User guide").performClick()
        val view = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(Uri.parse("https://guide.example/user-guide"), view.data)
    }

    // ---------- the map's source ----------

    private val topo = MapServer("topo", "Topo", 0, 19, 256, listOf("http://localhost:5210/tiles/{style}/{z}/{x}/{y}.png"),
        listOf("summer", "winter"), "Topo")

    /**
     * Tile source names join server and style with "#", as in "Topo#summer".
     */
    @Test
    fun theServerAndStyleSpinnersChangeTheMapsSource() {
        val keys = signIn(newAccount()).envData
        // The extra server is stored before MainActivity starts, so the drawer's spinners are
        // built with it.
        MapServerStore(keys).run { saveServers(getServers() + topo) }
        val main = startMain()
        val mapView = map(main)!!.binding.mapView
        // Before any choice the map uses the stored default source.
        assertEquals("Tiritix#europe-basic", mapView.tileProvider.tileSource.name())
        // The spinners are found by the activity's tags inside the drawer's scroll view; index 1
        // is the added server.
        main.findViewById<View>(R.id.menuScrollView).findViewWithTag<Spinner>(main.mapServerSpinnerTag).setSelection(1)
        waitFor("the map on Topo") { mapView.tileProvider.tileSource.name() == "Topo#summer" }
        val styles = main.findViewById<View>(R.id.menuScrollView).findViewWithTag<Spinner>(main.mapStyleSpinnerTag)
        // The style spinner is refilled with the chosen server's two styles.
        assertEquals(2, styles.adapter.count)
        styles.setSelection(1)
        waitFor("the winter style") { mapView.tileProvider.tileSource.name() == "Topo#winter" }
        // The chosen style is also stored in settings.
        assertEquals("winter", main.settingsStorage.getMapStyle())
    }

    @Test
    fun aChangedServerListRebuildsTheDrawerSpinners() {
        val main = signIn(newAccount())
        val servers = main.findViewById<View>(R.id.menuScrollView).findViewWithTag<Spinner>(main.mapServerSpinnerTag)
        // At first only the default server is listed.
        assertEquals(1, servers.adapter.count)
        MapServerStore(main.envData).run { saveServers(getServers() + topo) }
        // The settings tab announces its server list when it shows it.
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.settings
        waitFor("the drawer's two servers") { servers.adapter.count == 2 }
        assertEquals("Topo", servers.adapter.getItem(1))
    }

    // ---------- the toolbar ----------

    private fun received(main: MainActivity, type: MsgType): String = UUID.randomUUID().toString().also { id ->
        runBlocking { hub().geoFenceStore.saveRxMessage(MsgSec(id, "dev-B", main.envData.getSecId(), "team-1", type, "", DateTime.now())) }
    }

    @Test
    fun theBellShowsUnreadMessagesAndOpensTheEventViewer() {
        val main = signIn(newAccount())
        val bell = main.eventMenuItem!!
        // A null tint means nothing is unread.
        assertNull(bell.iconTintList)
        received(main, MsgType.CHAT)
        // This broadcast makes the activity recount unread messages.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("com.calvivan.xopoz.MESSAGES_PROCESSED"))
        waitFor("the bell tinted") { bell.iconTintList != null }
        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_events))
        waitFor("the event viewer") { main.supportFragmentManager.findFragmentById(R.id.drawer_container) is EventViewerFragment }
        assertEquals(View.VISIBLE, main.drawerContentContainer.visibility)
    }

    @Test
    fun quitStopsTrackingAndClosesTheApp() {
        val main = signIn(newAccount())
        // startedService comes from BackgroundSteps and leaves a running LocationService.
        val service = startedService()
        assertTrue(LocationService._serviceInstance === service)
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_close_app))
        // Quit stops the location service before finishing.
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(main.isFinishing)
        // The process kill is checked after 1500 ms have passed on the main looper.
        elapse(1500)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    // ---------- alerts ----------

    private fun alert(main: MainActivity, id: String) = LocalBroadcastManager.getInstance(main).sendBroadcast(
        Intent("com.calvivan.xopoz.EMERGENCY_ALERT_RECEIVED").putExtra("msgSecId", id).putExtra("alertMessage", "Fell at the ridge")
            .putExtra("senderDeviceId", "dev-B").putExtra("teamId", "team-1").putExtra("latitude", 45.5).putExtra("longitude", 6.25))

    @Test
    fun anAlertWithoutTheOverlayPermissionShowsThePopupUntilOk() {
        val main = signIn(newAccount())
        // The device's alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val id = received(main, MsgType.EMERGENCY_ALERT)
        alert(main, id)
        waitFor("the popup") { shown().contains("Message: Fell at the ridge") }
        // The alarm sound starts as the popup opens.
        assertTrue(main.notificationHelper!!.mediaPlayer!!.isPlaying)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.popup_ok).performClick()
        assertEquals("Alarm stopped", ShadowToast.getTextOfLatestToast())
        // OK stops the player and drops it, so mediaPlayer becomes null.
        assertNull(main.notificationHelper!!.mediaPlayer)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Acknowledging removes the message from the unacknowledged list.
        waitFor("the alert acknowledged") { runBlocking { hub().geoFenceStore.getUnackedRxMessages() }.isEmpty() }
        // With the permission the alarm screen opens instead.
        ShadowSettings.setCanDrawOverlays(true)
        alert(main, id)
        // The same alert then starts AlarmActivity and carries the message text in the
        // alert_message extra.
        assertEquals("Fell at the ridge", started(AlarmActivity::class.java).getStringExtra("alert_message"))
    }

    // ---------- links and files ----------

    private fun open(link: Intent): MainActivity {
        // Asserts that the manifest routes this intent to MainActivity before starting the
        // activity with it.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        return startMain(link)
    }

    @Test
    fun aLocationLinkCentresTheMapOnItsCoordinates() {
        val first = signIn(newAccount())
        // The phone has its first position, so the map is shown.
        fix(startedService(), 48.1, 11.5)
        first.finish()
        // Covers both forms: the xopoz scheme and an https path.
        for ((link, at) in listOf("xopoz://location?lat=45.5&lon=6.25" to GeoPoint(45.5, 6.25),
            "https://links.example/xopoz/poz?lat=46.75&lon=7.5" to GeoPoint(46.75, 7.5))) {
            val main = open(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            waitFor("the map centred by $link") {
                elapse(200)
                // Each poll advances the clock by 200 ms so the map can move; the centre must be
                // within 0.001 degrees on both axes.
                map(main)?.binding?.mapView?.mapCenter?.let { Math.abs(it.latitude - at.latitude) < 0.001 && Math.abs(it.longitude - at.longitude) < 0.001 } == true
            }
            main.finish()
        }
    }

    @Test
    fun aGpxFileOpenedWithTheAppGoesToTheTrackManagersImport() {
        signIn(newAccount()).finish()
        // Builds 12 track points with latitudes 45.500 to 45.511 and minutes 00 to 11, so the
        // import reports "Imported 12 points".
        val points = (0 until 12).joinToString("") { """<trkpt lat="${45.5 + it * 0.001}" lon="6.25"><time>2026-01-17T10:${"%02d".format(it)}:00Z</time></trkpt>""" }
        val gpx = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fridge.gpx")
        // The content resolver serves this XML whenever the URI is opened.
        shadowOf(app.contentResolver).registerInputStreamSupplier(gpx) {
            """<?xml version="1.0"?><gpx version="1.1"><trk><name>Ridge</name><trkseg>$points</trkseg></trk></gpx>""".byteInputStream()
        }
        val link = Intent(Intent.ACTION_VIEW).setDataAndType(gpx, "application/gpx+xml")
        // An ACTION_VIEW intent with the GPX type opens MainActivity, which hands the file to the
        // track manager.
        var main = open(link)
        waitFor("the track manager") { (main.drawerFragment as? TrackManagerFragment)?.isResumed == true }
        // The import needs a group: the user makes one in the track manager and opens the file again.
        waitFor("the answer without a group") { ShadowToast.getTextOfLatestToast() == "Create a group first before importing" }
        (main.drawerFragment as TrackManagerFragment).binding!!.btnCreateGroup.performClick()
        (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as EditText).setText("Hikes")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the group has been written to the database.
        waitFor("the group stored") { runBlocking { hub().database.trackGroupDao().getAll() }.isNotEmpty() }
        main.finish()
        // Opening the file again now asks which group to import into.
        main = open(link)
        waitFor("the import's question") { ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).title == "Import into group" } == true }
        // Picks the first listed group, the one just created.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitFor("the track imported") { ShadowToast.getTextOfLatestToast().startsWith("Imported 12 points") }
        // The stored track takes its name from the GPX trk name.
        assertEquals(listOf("Ridge"), runBlocking { hub().database.trackDao().getAll() }.map { it.name })
    }
}
