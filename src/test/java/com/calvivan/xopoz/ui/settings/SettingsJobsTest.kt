package com.calvivan.xopoz.ui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.app.Activity
import android.net.Uri
import android.Manifest
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.log.file.FileLoggingTree
import app.logging.AppLogger
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import app.request.RequestUtils
import com.calvivan.xopoz.LoginActivity
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.Colors
import com.calvivan.xopoz.model.Credentials
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TrailSpan
import com.calvivan.xopoz.model.getDisplayString
import com.calvivan.xopoz.model.UserDetails
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.osmdroid.config.Configuration
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import timber.log.Timber
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestBase
import testsupport.StandInServer

/**
 * Runs on Robolectric's simulated framework, so clicks, dialogs, toasts and started activities are
 * recorded by shadows and read back instead of being shown.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : AppTestBase() {

    /** The Settings tab as the user opens it: the bottom navigation's Settings item. */
    private fun openSettings(main: MainActivity): SettingsFragment {
        // Clicking the bottom navigation item, rather than building the fragment directly,
        // exercises the same tab switch a user triggers.
        main.findViewById<View>(R.id.settings).performClick()
        // The tab is returned only once its binding is non-null, so callers can dereference
        // binding with !! right away.
        return shownTab(main, SettingsFragment::class.java) { it.binding != null }
    }

    /** A new process: the singletons dropped, the application started again, then the main screen. */
    private fun restart(): MainActivity {
        // The order matters: singletons are dropped before onCreate runs again, so the new
        // application and MainActivity must rebuild their state from storage, as after a real
        // process death.
        endProcess()
        app.onCreate()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun confirm() {
        // The cast means this helper only fits confirmations built with the platform AlertDialog;
        // a dialog of another class fails here with a ClassCastException.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Asserting the dialog is showing guards against clicking a stale dialog left over from an
        // earlier step.
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Waits until [main] starts the login screen (other screens it started before are passed over). */
    private fun loginOpens(main: MainActivity) = waitFor("the login screen") {
        // nextStartedActivity removes each intent it returns, so each poll consumes one started
        // screen and the wait ends only when the login intent is reached.
        shadowOf(main).nextStartedActivity?.component?.className == LoginActivity::class.java.name
    }

    /**
     * The failure message embeds the latest toast, so a timeout shows what the app said instead.
     */
    private fun toast(text: String) = waitFor("toast '$text' (last: ${ShadowToast.getTextOfLatestToast()})") {
        ShadowToast.getTextOfLatestToast() == text
    }

    @Test
    fun profileNameIsPulledAndPushed() {
        // The profile is written straight through the API before the tab opens, so the name the
        // tab shows can only have come from the server.
        val main = signIn(newAccount())
        runBlocking { ApiClientProvider.create(app._envData as SecureKeyStore).updateUserProfile(UserDetails("Ada", "ADA")).ok() }
        var s = openSettings(main)
        // Start of the three-second window after which the wait reopens the tab, moving to the map
        // screen and back.
        var opened = System.currentTimeMillis()
        waitFor("the server's name") {
            // the stored profile and the server's are bound by two coroutines: when the stored one comes last, the user opens the tab again
            if (System.currentTimeMillis() - opened > 3000) { main.findViewById<View>(R.id.map_here).performClick(); s = openSettings(main); opened = System.currentTimeMillis() }
            // The loop ends only when the edit field shows the server's name, either on the first
            // opening or after a reopen.
            s.binding!!.userDisplayNameEdit.text.toString() == "Ada"
        }
        // Focus is taken and then cleared because the push is expected to happen when the field
        // loses focus, not on each keystroke.
        s.binding!!.userDisplayNameEdit.apply { requestFocus(); setText("Ada Lovelace"); clearFocus() }
        waitFor("the pushed name") { MainUser.currentUser.displayName == "Ada Lovelace" }
        // Reads the profile back from the server to prove both fields arrived: the new display
        // name and the ticker set earlier.
        val server = runBlocking { s._apiService.getUserProfile().ok() }
        assertEquals("Ada Lovelace" to "ADA", server.displayName to server.ticker)
        val again = openSettings(restart())
        // After a new process the name must come back from storage or the server as the last
        // pushed value.
        waitFor("the name after a restart") { again.binding!!.userDisplayNameEdit.text.toString() == "Ada Lovelace" }
    }

    @Test
    fun changePasswordTakesTheNewPassword() {
        val login = newAccount()
        val s = openSettings(signIn(login))
        // The button bound as profileActionButton opens the change-password dialog.
        s.binding!!.profileActionButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.newPasswordInput).setText("secret-2")
        dialog.findViewById<Button>(R.id.saveButton).performClick()
        // The toast is the only sign in the UI that the change finished, so it is awaited before
        // the server is asked.
        toast("Password changed")
        val api = ApiClientProvider.create(app._envData as SecureKeyStore)
        // A successful login with the new password is the real proof; ok() is expected to fail the
        // test if the server refuses.
        runBlocking { api.authenticate(Credentials(login, "secret-2")).ok() }
    }

    @Test
    fun logoutEndsTheSessionAndOpensTheLogin() {
        val main = signIn(newAccount())
        val s = openSettings(main)
        // A focus listener on the name field appears only after the profile has loaded, so waiting
        // for it keeps the logout from racing that load.
        waitFor("the profile") { s.binding!!.userDisplayNameEdit.onFocusChangeListener != null }
        s.binding!!.profileSecondaryButton.performClick()
        // Logout asks for confirmation; confirm clicks its positive button.
        confirm()
        loginOpens(main)
        assertFalse(MainUser.isAuthenticated())
        // Simulates a fresh process and checks that no auth token is restored from storage, so the
        // logout also cleared the persisted session.
        assertEquals(null, app.run { endProcess(); onCreate(); MainUser.authToken })
    }

    @Test
    fun deleteAccountRemovesItOnTheServer() {
        val login = newAccount()
        val main = signIn(login)
        val s = openSettings(main)
        // The button bound as deleteServerDataInRangeButton triggers account deletion in this
        // screen.
        s.binding!!.deleteServerDataInRangeButton.performClick()
        confirm()
        loginOpens(main)
        // Logging in with the login's earlier password must now fail, which shows the account no
        // longer exists on the server.
        val refused = runBlocking { ApiClientProvider.create(app._envData as SecureKeyStore).authenticate(Credentials(login, "secret-1")) }
        assertTrue(refused is api.ApiFailure)
    }

    @Test
    fun licenceShowsTheRefusalAndRefreshes() {
        val s = openSettings(signIn(newAccount()))
        waitFor("the refused licence") { s.binding!!.licenseTypeText.text.toString() == "Unknown" }
        // Clearing the text first means the later "Unknown" can only come from the refresh
        // rewriting it, not from the earlier load.
        s.binding!!.licenseTypeText.text = ""
        // The button bound as testLinesButton asks for a licence refresh, which fails with a
        // toast.
        s.binding!!.testLinesButton.performClick()
        toast("Failed to refresh license")
        assertEquals("Unknown", s.binding!!.licenseTypeText.text.toString())
        assertEquals("Unknown", s.binding!!.licenseStatusText!!.text.toString())
    }

    @Test
    fun deviceNameTickerAndColourArePushed() {
        val s = openSettings(signIn(newAccount()))
        val b = s.binding!!
        // Each field is focused, changed and unfocused so that the focus-loss handler pushes it,
        // as in the profile test.
        b.deviceNameEdit.apply { requestFocus(); setText("Field phone"); clearFocus() }
        // The lower-case ticker "fp" is expected on the server as "FP", so the ticker is
        // upper-cased before it is sent.
        b.deviceTickerEdit.apply { requestFocus(); setText("fp"); clearFocus() }
        b.deviceColorSpinner.setSelection(3)
        // The colour expected on the server is the integer colour of palette entry 3, the same
        // index chosen in the spinner.
        val colour = Colors.INSTANCE.getColorByIndex(3).colorInt
        // The device's secId is the key used to pick this device out of the account's device list.
        val secId = s._envData.getDeviceSecId()
        var device: DeviceDetails? = null
        waitFor("the device on the server: $device") {
            // single fails if the list holds this secId zero or several times, so the server must
            // keep exactly one entry per device.
            device = runBlocking { s._apiService.getDevices().ok() }.single { it.secId == secId }
            device!!.displayName == "Field phone" && device!!.ticker == "FP" && device!!.color == colour
        }
        // After a restart the screen must show the pushed name, the upper-cased ticker and spinner
        // position 3 again.
        val again = openSettings(restart()).binding!!
        assertEquals("Field phone", again.deviceNameEdit.text.toString())
        assertEquals("FP", again.deviceTickerEdit.text.toString())
        assertEquals(3, again.deviceColorSpinner.selectedItemPosition)
        // changed and changed back on one screen: each change is pushed
        again.deviceNameEdit.apply { requestFocus(); setText("Trail phone"); clearFocus() }
        again.deviceTickerEdit.apply { requestFocus(); setText("tp"); clearFocus() }
        // Waiting for the intermediate "TP" ensures the second change really reached the server
        // before the values are changed back.
        waitFor("the second name on the server") { runBlocking { s._apiService.getDevices().ok() }.single { it.secId == secId }.ticker == "TP" }
        again.deviceNameEdit.apply { requestFocus(); setText("Field phone"); clearFocus() }
        again.deviceTickerEdit.apply { requestFocus(); setText("fp"); clearFocus() }
        // The revert to the first values must also be pushed, so a value equal to one already sent
        // earlier is not skipped.
        waitFor("the first name back on the server: $device") {
            device = runBlocking { s._apiService.getDevices().ok() }.single { it.secId == secId }
            device!!.displayName == "Field phone" && device!!.ticker == "FP"
        }
    }

    @Test
    fun checkServerReachesTheSelectedServer() {
        val b = openSettings(signIn(newAccount())).binding!!
        // The button bound as mapServersButton runs a reachability check on the selected map
        // server.
        b.mapServersButton!!.performClick()
        // Only the prefix is compared because the latency figure after it varies from run to run.
        waitFor("the check's result: ${b.serverCheckStatusText!!.text}") { b.serverCheckStatusText!!.text.startsWith("Ok — latency: ") }
    }

    /** Fills and confirms the new-server dialog (the "New server" button). */
    private fun createServer(s: SettingsFragment, name: String, styles: String) {
        // The button bound as referenceButton opens the new-server dialog.
        s.binding!!.referenceButton!!.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.serverNameInput).setText(name)
        // The URL keeps the {style}, {z}, {x} and {y} placeholders, so it passes the form's check
        // that {z}, {x} and {y} are present.
        d.findViewById<EditText>(R.id.serverUrlInput).setText("http://localhost:5210/tiles/{style}/{z}/{x}/{y}.png")
        d.findViewById<EditText>(R.id.serverStylesInput).setText(styles)
        d.findViewById<View>(R.id.createServerButton).performClick()
        // The success toast echoes the name, so a wrong name would time out here.
        toast("Server '$name' created successfully")
        // Draining the main looper lets the spinners and lists refresh after the dialog closes,
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the servers straight from storage, bypassing the UI, so assertions see what was
     * persisted.
     */
    private fun servers(s: SettingsFragment) = s._storageHub.serverStore.loadServers()

    @Test
    fun newServerIsCreatedAndChosen() {
        val s = openSettings(signIn(newAccount()))
        createServer(s, "Night Tiles", "dark, light")
        val spinner = s.binding!!.mapServerSpinner!!
        // single asserts the new server appears exactly once in the spinner, under its display
        // name.
        val index = (0 until spinner.count).single { spinner.getItemAtPosition(it) == "Night Tiles" }
        spinner.setSelection(index)
        // The id is derived from the name: "Night Tiles" becomes "night_tiles", and "Night"
        // becomes "night" in later tests.
        waitFor("the server chosen") { s.settingsStorage.getSelectedMapServerId() == "night_tiles" }
        // The styles text "dark, light" is split on commas and trimmed, and the first style,
        // "dark", becomes the selected one.
        assertEquals("dark", s.settingsStorage.getSelectedMapStyle())
        val again = openSettings(restart()).binding!!
        assertEquals("Night Tiles", again.mapServerSpinner!!.selectedItem)
        // The style spinner after a restart lists exactly the two styles, in the order typed.
        assertEquals(listOf("dark", "light"), (0 until again.mapStyleSpinner.count).map { again.mapStyleSpinner.getItemAtPosition(it) })
        assertEquals("http://localhost:5210/tiles/{style}/{z}/{x}/{y}.png", again.serverUrlText!!.text.toString())
    }

    @Test
    fun serverIsEdited() {
        val s = openSettings(signIn(newAccount()))
        createServer(s, "Night", "dark")
        // Selecting the server in storage, rather than in the spinner, makes it the one the edit
        // dialog loads.
        s.settingsStorage.setSelectedMapServerId("night")
        // The button bound as closedCirclesButton opens the edit dialog for the selected server,
        // prefilled with its name.
        s.binding!!.closedCirclesButton!!.performClick()
        val d = ShadowDialog.getLatestDialog()
        assertEquals("Night", d.findViewById<EditText>(R.id.serverNameInput).text.toString())
        d.findViewById<EditText>(R.id.serverUrlInput).setText("http://localhost:5210/tiles/{style}/{z}/{x}/{y}.png?v=2")
        d.findViewById<EditText>(R.id.serverStylesInput).setText("dark,grey")
        // The edit dialog reuses the button id of the create form, but the toast says "updated",
        // so the existing server is changed rather than a new one created.
        d.findViewById<View>(R.id.createServerButton).performClick()
        toast("Server 'Night' updated successfully")
        val night = servers(s).single { it.id == "night" }
        assertEquals(listOf("http://localhost:5210/tiles/{style}/{z}/{x}/{y}.png?v=2"), night.baseUrls)
        // "dark,grey" with no space splits to the same list form as "dark, light" did.
        assertEquals(listOf("dark", "grey"), night.availableStyles)
    }

    @Test
    fun serversAreDeleted() {
        val s = openSettings(signIn(newAccount()))
        createServer(s, "Night", "dark")
        // The button bound as trustedCirclesButton opens a list with one checkbox per server.
        s.binding!!.trustedCirclesButton!!.performClick()
        val d = ShadowDialog.getLatestDialog()
        val rows = d.findViewById<android.widget.LinearLayout>(R.id.serverListLayout)
        (0 until rows.childCount).map { rows.getChildAt(it) as CheckBox }.single { it.text == "Night" }.isChecked = true
        // The confirmation that follows is an androidx AlertDialog, so confirm, which casts to the
        // platform class, cannot be used for it.
        d.findViewById<View>(R.id.deleteButton).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        toast("1 server(s) deleted successfully")
        // Only the built-in "tiritix" server remains after the one created server is deleted.
        assertEquals(listOf("tiritix"), servers(s).map { it.id })
    }

    @Test
    fun serversAreResetToTheDefaults() {
        val s = openSettings(signIn(newAccount()))
        createServer(s, "Night", "dark")
        // The button bound as eventsButton resets the servers without a confirmation dialog.
        s.binding!!.eventsButton!!.performClick()
        toast("Reset to default servers")
        assertEquals(listOf("tiritix"), servers(s).map { it.id })
        // The spinner must also be refreshed to that single default, not only storage.
        assertEquals(1, s.binding!!.mapServerSpinner!!.count)
    }

    @Test
    fun stylesAreManagedAndChosen() {
        val s = openSettings(signIn(newAccount()))
        createServer(s, "Night", "dark")
        s.settingsStorage.setSelectedMapServerId("night")
        // The button bound as helpButton opens the styles dialog for the selected server.
        s.binding!!.helpButton!!.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.newStyleNameInput).setText("grey")
        d.findViewById<View>(R.id.saveStylesButton).performClick()
        val list = d.findViewById<android.widget.ListView>(R.id.stylesListView)
        // Clicking the first listed style, "dark", shows a preview URL with {style} replaced and
        // the other placeholders left in place.
        list.performItemClick(null, 0, 0)
        assertEquals("http://localhost:5210/tiles/dark/{z}/{x}/{y}.png", d.findViewById<TextView>(R.id.previewUrl).text.toString())
        d.findViewById<View>(R.id.addStyleButton).performClick()
        d.findViewById<View>(R.id.saveButton).performClick()
        toast("Styles updated successfully")
        // After saving, the server's list holds only "grey", so the edits in the dialog replace
        // the stored list rather than add to it.
        assertEquals(listOf("grey"), servers(s).single { it.id == "night" }.availableStyles)
        val again = openSettings(restart()).binding!!
        assertEquals("grey", again.mapStyleSpinner.selectedItem)
    }

    /** A user's drag of [bar] to [progress]: touch, moves, release, as the framework reports them. */
    private fun drag(bar: SeekBar, progress: Int) {
        // The listener is taken from the shadow and called directly, because a programmatic
        // progress change alone does not produce the touch start and stop a user's drag does.
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = progress
        // Setting progress reports fromUser as false, so the listener is called again with true,
        // as the framework does for a real drag.
        listener.onProgressChanged(bar, progress, true)
        listener.onStopTrackingTouch(bar)
    }

    /**
     * Registers a receiver on the local broadcast manager and returns the list it fills, so a test
     * can count the broadcasts sent after this call.
     */
    private fun heard(vararg actions: String): MutableList<Intent> {
        val got = mutableListOf<Intent>()
        // A null action list gives a filter with no actions, which matches nothing.
        val filter = IntentFilter().apply { actions.forEach { addAction(it) } }
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { got += i }
        }, filter)
        return got
    }

    @Test
    fun tileCacheSizeIsAppliedAndKept() {
        val s = openSettings(signIn(newAccount()))
        // Registering after the tab opens means only broadcasts caused by the drag are counted.
        val sent = heard("com.calvivan.xopoz.MAP_CACHE_SIZE_CHANGED")
        drag(s.binding!!.mapCacheSeekBar!!, 250)
        // Progress 250 is shown as 300 MB, and osmdroid's cap is set to 300 × 1024 × 1024 =
        // 314,572,800 bytes.
        assertEquals("300 MB", s.binding!!.mapCacheSizeText!!.text.toString())
        assertEquals(300L * 1024 * 1024, Configuration.getInstance().tileFileSystemCacheMaxBytes)
        // singleOrNull requires exactly one broadcast, so a drag must not send one per progress
        // event.
        waitFor("the map told") { sent.singleOrNull()?.getIntExtra("cacheSizeMB", 0) == 300 }
        val again = openSettings(restart()).binding!!
        assertEquals("300 MB", again.mapCacheSizeText!!.text.toString())
        // The seek bar comes back at 250, not 300, so the stored value is mapped back to the bar's
        // own scale.
        assertEquals(250, again.mapCacheSeekBar!!.progress)
    }

    @Test
    fun tileCacheIsCleared() {
        val s = openSettings(signIn(newAccount()))
        // The tile is put in a subfolder, so the clearing must reach nested files, not only the
        // top folder.
        val tile = File(Configuration.getInstance().osmdroidTileCache, "tiles/x.png").apply { parentFile!!.mkdirs(); writeText("t") }
        // The button bound as evacuationButton clears the map tile cache after confirmation.
        s.binding!!.evacuationButton!!.performClick()
        confirm()
        // The toast text after the opening parenthesis varies, so only the prefix is matched.
        waitFor("the cache cleared") { ShadowToast.getTextOfLatestToast()?.startsWith("Map cache cleared (") == true }
        // walk covers the whole tree, so any file left anywhere under the cache fails the test.
        assertEquals(emptyList<File>(), Configuration.getInstance().osmdroidTileCache.walk().filter { it.isFile }.toList())
        assertFalse(tile.exists())
    }

    @Test
    fun trailSpanAndDurationAreKept() {
        val s = openSettings(signIn(newAccount()))
        val sent = heard("com.calvivan.xopoz.REFRESH_HISTORY_LINES")
        drag(s.binding!!.trailSpanDaysSeekBar, 2)
        drag(s.binding!!.trailSpanHoursSeekBar, 5)
        // Duration progress 6 is shown as "7 days".
        drag(s.binding!!.trailDurationSeekBar, 6)
        assertEquals("7 days", s.binding!!.trailDurationText.text.toString())
        assertEquals(TrailSpan(2, 5), s.settingsStorage.getTrailSpan())
        // 53 hours equals the chosen span of 2 days and 5 hours: 2 × 24 + 5.
        assertEquals(53, s.settingsStorage.getTrailDurationHours())
        // Three drags are expected to send exactly two redraw broadcasts.
        waitFor("the map's trail redrawn") { sent.size == 2 }
        val again = openSettings(restart()).binding!!
        assertEquals(listOf(2, 5, 6), listOf(again.trailSpanDaysSeekBar.progress, again.trailSpanHoursSeekBar.progress, again.trailDurationSeekBar.progress))
        // The span text after a restart is built with the same getDisplayString the app uses, so
        // the test does not fix its wording.
        assertEquals("Trail span: ${TrailSpan(2, 5).getDisplayString()}", again.trailSpanText.text.toString())
        assertEquals("7 days", again.trailDurationText.text.toString())
    }

    @Test
    fun trackingHoursWindowIsKept() {
        val s = openSettings(signIn(newAccount()))
        val b = s.binding!!
        // Turning the start switch on reveals the box holding the start-hour bar, so it must be
        // clicked before the bar is dragged.
        b.startTrackTimeSwitch!!.performClick()
        assertEquals(View.VISIBLE, b.startTrackTimeBox!!.visibility)
        drag(b.startTrackingHourSeekBar!!, 6)
        b.stopTrackTimeSwitch!!.performClick()
        drag(b.stopTrackingHourSeekBar!!, 19)
        // Hours are shown one above the progress: start progress 6 reads 07:00 and stop progress
        // 19 reads 20:00.
        assertEquals("Tracking is enabled between 07:00 until 20:00 every day", b.trackingWindowText!!.text.toString())
        val again = openSettings(restart()).binding!!
        assertTrue(again.startTrackTimeSwitch!!.isChecked && again.stopTrackTimeSwitch!!.isChecked)
        // Both hour labels are restored after a restart, not only the summary sentence.
        assertEquals("07:00" to "20:00", again.startTrackingHourText!!.text.toString() to again.stopTrackingHourText!!.text.toString())
        assertEquals("Tracking is enabled between 07:00 until 20:00 every day", again.trackingWindowText!!.text.toString())
    }

    @Test
    fun privacySwitchesAreKept() {
        val b = openSettings(signIn(newAccount())).binding!!
        // Both privacy switches start on for a new account, so one click each turns them off.
        assertTrue(b.pushLocationSwitch.isChecked && b.localSaveSwitch.isChecked)
        b.pushLocationSwitch.performClick()
        b.localSaveSwitch.performClick()
        val again = openSettings(restart())
        assertFalse(again.binding!!.pushLocationSwitch.isChecked)
        assertFalse(again.binding!!.localSaveSwitch.isChecked)
        // The privacy control read after the restart must also deny both, not only the switches.
        assertFalse(again._privacyControl.isPushLocationAllowed || again._privacyControl.isLocalSaveAllowed)
    }

    /** A raw call to the stand-in as this signed-in device: the answer's body. */
    private fun call(s: SettingsFragment, method: String, path: String, body: String? = null): String {
        val c = URL(StandInServer.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        // Sends the signed-in user's token and this device's secId, so the server treats the call
        // as coming from this device.
        c.setRequestProperty("Authorization", "Bearer " + MainUser.authToken)
        c.setRequestProperty("Xopoz-Device-SecId", s._envData.getDeviceSecId())
        // The body is written only when given, and setting doOutput before writing is required by
        // HttpURLConnection.
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toByteArray()) } }
        // Reading inputStream throws an IOException on an error status, so a refused call fails
        // the test instead of returning a body.
        return c.inputStream.use { it.readBytes().decodeToString() }
    }

    @Test
    fun serverHistoryIsDeleted() {
        val s = openSettings(signIn(newAccount()))
        // A team is created so that a position can be posted under it and found again in the
        // team's device list.
        val team = runBlocking { s._apiService.createTeam("History").ok() }.secId
        // The marker "sealed" is sent as the coordinates so its presence in later answers can be
        // checked by a plain text search.
        call(s, "POST", "/v1/positions/team/$team", """{"coordinates":"sealed"}""")
        assertTrue(call(s, "GET", "/v1/teams/$team/devices").contains("sealed"))
        // The button bound as deleteServerDataButton deletes the position history held on the
        // server.
        s.binding!!.deleteServerDataButton.performClick()
        confirm()
        toast("Position history deleted from server")
        // The same team query must no longer contain the marker once the history is deleted.
        assertFalse(call(s, "GET", "/v1/teams/$team/devices").contains("sealed"))
    }

    @Test
    fun localHistoryIsDeleted() {
        val s = openSettings(signIn(newAccount()))
        // One location is stored straight through the fragment's storage, so the button has
        // something to delete.
        runBlocking { s.locationStorage.saveLocation(PozCore(48.1, 11.5), false) }
        assertEquals(1, runBlocking { s.locationStorage.getAllLocations() }.size)
        // The button bound as siteSettingsButton deletes the local position history after
        // confirmation.
        s.binding!!.siteSettingsButton.performClick()
        confirm()
        toast("Position history files deleted successfully")
        assertEquals(emptyList<PozCore>(), runBlocking { s.locationStorage.getAllLocations() })
        // Besides returning an empty list, the storage file itself must be gone from disk.
        assertFalse(s.locationStorage.getStorageFile().exists())
    }

    /** Picks GPX or CSV in the export dialog and answers the file picker with a new document: what the app wrote there. */
    private fun export(main: MainActivity, s: SettingsFragment, csv: Boolean, done: String): String {
        // The document URI includes the format flag, so the GPX and CSV exports in one test write
        // to separate streams.
        val document = Uri.parse("content://documents/history-$csv")
        val written = ByteArrayOutputStream()
        // The shadow content resolver sends anything the app writes to this URI into the in-memory
        // stream, where the test reads it back.
        shadowOf(app.contentResolver).registerOutputStream(document, written)
        // The button bound as emergencyLogoutButton opens the export format dialog.
        s.binding!!.emergencyLogoutButton.performClick()
        // The dialog fragment is only attached after the main looper runs, so it is drained before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (s.childFragmentManager.findFragmentByTag("ExportFormatDialog") as DialogFragment).requireDialog()
        dialog.findViewById<RadioButton>(if (csv) R.id.exportCsvRadio else R.id.exportGpxRadio).isChecked = true
        dialog.findViewById<View>(R.id.exportConfirmButton).performClick()
        var picker: ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult removes each request it returns; the loop waits until the
        // document creation request appears.
        waitFor("the file picker") { picker = shadowOf(main).nextStartedActivityForResult; picker?.intent?.action == Intent.ACTION_CREATE_DOCUMENT }
        // Answers the picker as a user would, choosing the registered document, which starts the
        // write.
        shadowOf(main).receiveResult(picker!!.intent, Activity.RESULT_OK, Intent().setData(document))
        toast(done)
        // The text is read only after the toast, when the app reports the export finished.
        return written.toString()
    }

    @Test
    fun historyIsExportedToGpxAndCsv() {
        val main = signIn(newAccount())
        val s = openSettings(main)
        runBlocking { s.locationStorage.saveLocation(PozCore(48.1, 11.5), false) }
        // The GPX output must hold the latitude as an attribute, while the CSV only needs the
        // number somewhere.
        assertTrue(export(main, s, false, "GPX file exported successfully!").contains("lat=\"48.1"))
        assertTrue(export(main, s, true, "CSV file exported successfully!").contains("48.1"))
    }

    @Test
    fun diagnosticsReadTheDevice() {
        // 600000 ms is ten minutes, which the screen shows as "10min" together with its warning.
        Settings.Global.putString(app.contentResolver, "location_background_throttle_interval_ms", "600000")
        // Putting the package in the whitelist setting makes the screen show "Whitelisted" with
        // its warning hidden.
        Settings.Secure.putString(app.contentResolver, "location_background_throttle_package_whitelist", app.packageName)
        val main = signIn(newAccount())
        val b = openSettings(main).binding!!
        assertEquals("10min" to View.VISIBLE, b.throttleIntervalText.text.toString() to b.throttleIntervalWarning.visibility)
        assertEquals("Whitelisted" to View.GONE, b.whitelistStatusText.text.toString() to b.whitelistWarning.visibility)
        assertFalse(b.fineLocationSwitch.isChecked || b.batteryOptimizationSwitch.isChecked)
        // Drains every activity started so far, so the final check sees only what starts after the
        // grants.
        while (shadowOf(main).nextStartedActivity != null) Unit
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // The switches pick up the granted permission and battery exemption only after the main
        // looper is advanced 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(b.fineLocationSwitch.isChecked && b.batteryOptimizationSwitch.isChecked)
        // The grants must update the switches without the screen starting any activity.
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun sonarSoundIsChosen() {
        val s = openSettings(signIn(newAccount()))
        val sent = heard("com.calvivan.xopoz.SONAR_SOUND_CHANGED")
        // The switch is turned on before the chooser is opened.
        s.binding!!.sonarSoundSwitch.performClick()
        s.binding!!.sonarSoundButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The chooser is looked up in the parent fragment manager, unlike the export dialog, which
        // lives in the child manager.
        val chooser = (s.parentFragmentManager.findFragmentByTag("SonarSoundSelection") as DialogFragment).requireDialog()
        val rows = chooser.findViewById<RecyclerView>(R.id.soundsRecyclerView)
        // The list fills later, and exactly one sound is expected.
        waitFor("the sounds listed") { rows.childCount == 1 }
        assertEquals("Sonar 4", rows.getChildAt(0).findViewById<TextView>(R.id.soundName).text.toString())
        rows.getChildAt(0).performClick()
        chooser.findViewById<View>(R.id.btnOk).performClick()
        // The chosen file name, with its .mp3 extension, must reach the service in a single
        // broadcast.
        waitFor("the service told") { sent.singleOrNull()?.getStringExtra("filename") == "Sonar 4.mp3" }
        // The file name is also persisted under "sonar_sound_filename", and the screen later shows
        // it without the extension.
        assertEquals("Sonar 4.mp3", s.settingsStorage.store.getString2("sonar_sound_filename", ""))
        val again = openSettings(restart()).binding!!
        assertTrue(again.sonarSoundSwitch.isChecked)
        assertEquals("Sonar 4", again.sonarSoundNameText.text.toString())
    }

    /**
     * Counts the file-logging trees planted in Timber, which is how the tests see whether logging
     * to files is on.
     */
    private fun fileTrees() = Timber.forest().filterIsInstance<FileLoggingTree>()

    @Test
    fun fileLoggingIsSwitchedOffAndOn() {
        val b = openSettings(signIn(newAccount())).binding!!
        // File logging is on for a new account, both in the switch and in Timber.
        assertTrue(b.loggingSwitch.isChecked && fileTrees().isNotEmpty())
        b.loggingSwitch.performClick()
        assertEquals(emptyList<FileLoggingTree>(), fileTrees())
        val again = openSettings(restart()).binding!!
        assertFalse(again.loggingSwitch.isChecked)
        assertEquals(emptyList<FileLoggingTree>(), fileTrees())
        again.loggingSwitch.performClick()
        // Turning it back on plants exactly one tree, so no duplicate tree is added.
        assertEquals(1, fileTrees().size)
    }

    @Test
    fun logStatisticsCountTheFiles() {
        val b = openSettings(signIn(newAccount())).binding!!
        // Logging is expected to have produced at least one file by now; an empty list would make
        // the count check meaningless.
        val files = RequestUtils.listLogFiles()
        assertTrue(files.isNotEmpty())
        b.logsButton.performClick()
        val message = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString()
        // The newline after the number keeps, say, a count of 1 from matching "File Count: 12";
        // the message is printed if the check fails.
        assertTrue(message, message.contains("File Count: ${files.size}\n"))
    }

    @Test
    fun logsAreCleared() {
        val b = openSettings(signIn(newAccount())).binding!!
        // Writes a known line so at least one existing log file holds text the clearing must
        // remove.
        AppLogger.logger.info("before the clearing")
        val old = RequestUtils.listLogFiles()
        b.developerSettingsButton.performClick()
        confirm()
        // The toast reports the number of files present before the clearing.
        toast("Deleted ${old.size} log files")
        // New log files may exist after the clearing; only the old line must be gone from all of
        // them.
        assertFalse(RequestUtils.listLogFiles().any { it.readText().contains("before the clearing") })
    }

    @Test
    fun serverFormsRefuseWhatServesNoTiles() {
        val s = openSettings(signIn(newAccount()))
        s.binding!!.referenceButton!!.performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.serverNameInput).setText("Flat")
        // The URL lacks {y}, so the form refuses it and the dialog stays open.
        d.findViewById<EditText>(R.id.serverUrlInput).setText("http://localhost:5210/tiles/{z}/{x}.png")
        d.findViewById<View>(R.id.createServerButton).performClick()
        toast("URL must contain {z}, {x} and {y}")
        assertTrue(d.isShowing)
        s.binding!!.closedCirclesButton!!.performClick()
        // The built-in server cannot be edited, and the attempt leaves the stored list unchanged.
        toast("'Tiritix' is read-only and cannot be edited")
        assertEquals(listOf("tiritix"), servers(s).map { it.id })
        // Points every stored server at port 1, where nothing is expected to answer, so the
        // reachability check fails and shows "Ko".
        s._storageHub.serverStore.saveServers(servers(s).map { it.copy(baseUrls = listOf("http://localhost:1/{z}/{x}/{y}.png")) })
        s.binding!!.mapServersButton!!.performClick()
        waitFor("the failed check") { s.binding!!.serverCheckStatusText!!.text.toString() == "Ko" }
    }

    @Test
    fun trackingWindowTellsAnInvertedWindow() {
        val b = openSettings(signIn(newAccount())).binding!!
        b.startTrackTimeSwitch!!.performClick()
        b.stopTrackTimeSwitch!!.performClick()
        drag(b.startTrackingHourSeekBar!!, 19)
        drag(b.stopTrackingHourSeekBar!!, 7)
        // Start progress 19 reads 20:00 and stop progress 7 reads 08:00, so the start falls after
        // the stop and the screen reports the window as invalid.
        assertEquals("Invalid configuration: start time (20:00) must be before stop time (08:00)!", b.trackingWindowText!!.text.toString())
    }

    @Test
    fun exportWithoutHistoryTellsSo() {
        val main = signIn(newAccount())
        // No location is saved first, so the export ends with the no-data message instead of
        // writing a file.
        export(main, openSettings(main), false, "Failed to export GPX file - no location data found")
    }
}
