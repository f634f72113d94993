/*
 * Exercises the Teams tab end to end: creating, sharing, joining, editing, leaving and deleting
 * teams, and the device rows and map-visibility boxes. It checks the tab's cards, dialogs and
 * toasts against what the server, the local stores and the key store then hold. The helpers read a
 * view's text by id, reach the tab's card container, and build an API client from the
 * application's key store. Because of that client, serverTeams() lists the teams of the account
 * the app is signed in as. Krypto.parseGroupTicket splits a ticket into a pair: the team id first,
 * the team key second. teamOfTwo builds the two-phone setup that several tests start from.
 */
package com.calvivan.xopoz.ui.teams

import adapter.ColorSpinnerAdapter
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.location.SecureKeyStore
import app.remote.ApiClientProvider
import app.storage.StorageHub
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.settings.SettingsFragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.TeamsSteps

@RunWith(RobolectricTestRunner::class)
class TeamsJobsTest : TeamsSteps() {

    /**
     * Converts to String so assertEquals against string literals compares text; a CharSequence
     * such as a Spanned would not equal a String.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private val TeamsFragment.list get() = binding.root.findViewById<LinearLayout>(R.id.teams_list_container)
    private val keyStore get() = app._envData as SecureKeyStore
    private val api get() = ApiClientProvider.create(keyStore)
    private fun serverTeams(): List<TeamInfo> = runBlocking { api.getTeams().ok() }
    private fun teamIdOf(ticket: String) = Krypto.parseGroupTicket(ticket)!!.first
    /**
     * Clicks the positive button of whatever dialog is latest; the cast fails if that dialog is
     * not an AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Phone A's user creates "Alpha" and shares its ticket; phone B's user joins with it (B's tab shows the
     * team with A's device) and B sends a position 1.1 km north of A's; then A's Teams tab again, after A's own
     * position is kept: A's card of the team.
     */
    private fun teamOfTwo(): View {
        val alpha = openTeams(signIn(newAccount())).create("Alpha")
        // A new team has no devices yet and is marked local only.
        assertEquals("0 devices (local only)", alpha.text(R.id.details))
        val ticket = ticketOf(alpha)
        switchTo("B")
        val teamsB = openTeams(signIn(newAccount()))
        teamsB.join(ticket)
        // B's card counts one device, A's.
        assertEquals("1 devices", teamsB.card("Alpha").text(R.id.details))
        runBlocking {
            val key = Krypto.parseGroupTicket(ticket)!!.second
            // B's position is encrypted with the key carried in the ticket, so A can read it. Its
            // latitude is 0.01° above A's 45.0, and 0.01 × about 111 km per degree gives 1.11 km,
            // shown as "1.1 km". The battery level of 76 is checked later.
            api.apiGate.pushPozesToTeam(teamIdOf(ticket), listOf(Krypto.encrypt(PozCore(45.01, 7.0, 5f, batteryLevel = 76), key)))
        }
        switchTo("A")
        // A's own kept position at 45.0, 7.0 is what the distance is measured from.
        runBlocking { StorageHub.get().syncStore.saveLocation(PozCore(45.0, 7.0, 5f), true) }
        // A newly opened main screen loads the tab again, now with B's pushed position.
        return openTeams(reopen()).card("Alpha")
    }

    /**
     * The first device row under a card.
     */
    private val View.deviceRow get() = findViewById<LinearLayout>(R.id.devices_container).getChildAt(0)

    @Test
    fun twoPhonesCreateJoinAndSeeOneTeam() {
        val card = teamOfTwo()
        assertEquals("1 devices", card.text(R.id.details))
        val row = card.deviceRow
        assertEquals("Battery: 76%", row.text(R.id.secText))
        assertEquals("Distance: 1.1 km", row.text(R.id.priText))
        assertEquals(View.GONE, row.findViewById<View>(R.id.tertText).visibility)  // online: no "Last seen"
        // Tapping the card expands its device list.
        card.performClick()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.devices_container).visibility)
    }

    @Test
    fun pullToRefreshShowsWhatChangedOnTheServer() {
        val teams = openTeams(signIn(newAccount()))
        teams.create("Alpha")
        // A new account owns only the team just created.
        val team = serverTeams().single()
        // the admin renames the team from elsewhere; this tab still shows its list
        runBlocking { api.updateTeam(team.secId, team.copy(teamName = "Bravo")).ok() }
        teams.pull()
        // The pull must bring the new name into the tab, still as a single card.
        teams.card("Bravo")
        assertEquals(1, teams.list.childCount)
    }

    @Test
    fun createTeamKeepsItsKeyAndSendsItsChallenge() {
        val teams = openTeams(signIn(newAccount()))
        teams.create("Alpha")
        val id = serverTeams().single { it.teamName == "Alpha" }.secId
        assertEquals("Team 'Alpha' created", ShadowToast.getTextOfLatestToast())
        // Creating the team leaves its key in this phone's key store.
        assertTrue(keyStore.isTeamOwner(id))
        // the server admits the challenge that the kept key makes
        assertTrue(runBlocking { api.joinTeam(id, keyStore.generateChallenge(id)).ok() })
    }

    @Test
    fun shareTheTicketAsTextAndQrImage() {
        val card = openTeams(signIn(newAccount())).create("Alpha")
        val ticket = ticketOf(card)
        val (id, key) = Krypto.parseGroupTicket(ticket)!!
        // contentEquals compares the bytes; == on ByteArray would compare identity.
        assertTrue(key.contentEquals(keyStore.getTeamKey(id)))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.qr_button).performClick()
        val qr = dialog.findViewById<ImageView>(R.id.qr_image)
        assertEquals(View.VISIBLE, qr.visibility)
        val image = (qr.drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row with a stride of the width, the layout
        // RGBLuminanceSource expects.
        val pixels = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
        // Decodes the shown QR image with ZXing; its text must be exactly the ticket.
        val scanned = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))))
        assertEquals(ticket, scanned.text)
        dialog.findViewById<View>(R.id.copy_ticket_button).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(ticket, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Copying the ticket also dismisses the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun joinFromAScannedTicket() {
        val ticket = ticketOf(openTeams(signIn(newAccount())).create("Alpha"))
        switchTo("B")
        val teams = openTeams(signIn(newAccount()))
        teams.binding.buttonBootStrapOther.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // In the join dialog, btn_rename_close is the button that starts the scanner activity
        // checked below.
        dialog.findViewById<View>(R.id.btn_rename_close).performClick()
        // the scanner app reads the QR image and answers
        val activity = teams.requireActivity()
        // Robolectric records the started activity. receiveResult then returns a SCAN_RESULT
        // extra, as the ZXing scanner app would.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.action)
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", ticket))
        // The scanned ticket fills the ticket field.
        assertEquals(ticket, dialog.findViewById<EditText>(R.id.et_gps_rename).text.toString())
        dialog.findViewById<CheckBox>(R.id.cb_rename).isChecked = true
        // With the box ticked, btn_privacy_priv_policy_link is the join button.
        dialog.findViewById<View>(R.id.btn_privacy_priv_policy_link).performClick()
        teams.card("Alpha")
        // isTeamOwner holds on the joining phone too, not only on the team's creator.
        assertTrue(keyStore.isTeamOwner(teamIdOf(ticket)))
    }

    @Test
    fun editTheNameAndColour() {
        val teams = openTeams(signIn(newAccount()))
        teams.create("Alpha").findViewById<View>(R.id.edit_button).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.team_name_edit).setText("Bravo")
        val colours = dialog.findViewById<Spinner>(R.id.team_color_spinner)
        colours.setSelection(2)
        // The expected colour is read from the adapter's entry at that same position 2 and parsed
        // into an int.
        val colour = Color.parseColor((colours.adapter as ColorSpinnerAdapter).colorAt(2))
        dialog.findViewById<View>(R.id.save_team_button).performClick()
        // The card's dot is drawn with the chosen colour.
        assertEquals(colour, (teams.card("Bravo").findViewById<View>(R.id.team_color_dot).background as ColorDrawable).color)
        // The server's update is asynchronous, so it is polled until both name and colour match.
        waitFor("the server's team renamed") { serverTeams().single().let { it.teamName == "Bravo" && it.color == colour } }
    }

    @Test
    fun leaveATeam() {
        val teams = openTeams(signIn(newAccount()))
        teams.create("Alpha").findViewById<View>(R.id.owner_tab).performClick()
        // The id is read while the team still exists on the server, before the leave is confirmed.
        val id = serverTeams().single().secId
        confirm()
        waitFor("the card gone, and the toast") { teams.list.childCount == 0 && ShadowToast.getTextOfLatestToast() == "Left team 'Alpha'" }
        assertTrue(serverTeams().isEmpty())
        // Leaving also removes the team's key from this phone.
        assertFalse(keyStore.isTeamOwner(id))
    }

    @Test
    fun deleteATeam() {
        val teams = openTeams(signIn(newAccount()))
        teams.create("Alpha").findViewById<View>(R.id.delete_button).performClick()
        val id = serverTeams().single().secId
        confirm()
        waitFor("the card gone, and the toast") { teams.list.childCount == 0 && ShadowToast.getTextOfLatestToast() == "Team 'Alpha' deleted" }
        // After deletion the server answers 404 for the team's devices; the cast fails if that
        // call succeeded.
        assertTrue((runBlocking { api.getTeamDevices(id) } as api.ApiFailure).message.contains("404"))
    }

    @Test
    fun removeADeviceAnswersThatItCannot() {
        val card = teamOfTwo()
        card.deviceRow.findViewById<View>(R.id.deviceMenu).performClick()
        // The device menu only shows this toast; the row stays.
        assertEquals("Cannot remove device in MVP", ShadowToast.getTextOfLatestToast())
        assertEquals(1, card.findViewById<LinearLayout>(R.id.devices_container).childCount)
    }

    @Test
    fun showOrHideATeamOrADeviceOnTheMap() {
        val card = teamOfTwo()
        val viz = StorageHub.get().vizStorage
        val team = serverTeams().single().secId
        val device = card.deviceRow.findViewById<CheckBox>(R.id.checkBox)
        // Devices start out shown on the map.
        assertTrue(device.isChecked)
        device.performClick()
        // B's device id comes from the local member store of this team.
        val phoneB = runBlocking { StorageHub.get().memberStore.getDevicesForTeam(team) }.single().deviceSecId
        assertFalse(viz.isDeviceVisible(team, phoneB))
        // The card's own checkbox hides the whole team.
        card.findViewById<CheckBox>(R.id.widget_checkbox).performClick()
        assertFalse(viz.isTeamVisible(team))
    }

    @Test
    fun privacyWarningWhenPositionPushIsOff() {
        val main = signIn(newAccount())
        // The warning stays hidden while position pushing is on.
        assertEquals(View.GONE, openTeams(main).binding.tvPrivacyWarning.visibility)
        main.findViewById<View>(R.id.settings).performClick()
        // Turning the push switch off in settings makes the tab show the warning when it opens
        // again.
        shownTab(main, SettingsFragment::class.java) { it.binding != null }.binding!!.pushLocationSwitch.performClick()
        assertEquals(View.VISIBLE, openTeams(main).binding.tvPrivacyWarning.visibility)
    }

    @Test
    fun theProvisioningDialogGivesBackALostTeamKey() {
        val ticket = ticketOf(openTeams(signIn(newAccount())).create("Alpha"))
        switchTo("A")  // the app restarts without the team's key
        // Deleting the key leaves the team known to the app but without its key.
        keyStore.deleteTeamKey(teamIdOf(ticket))
        val teams = openTeams(reopen())
        // Tapping team_divider on a card without a key opens the provisioning dialog.
        teams.card("Alpha").findViewById<View>(R.id.team_divider).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val join = dialog.findViewById<View>(R.id.btn_privacy_priv_policy_link)
        dialog.findViewById<EditText>(R.id.et_gps_rename).setText(ticket)
        // Join stays disabled with a ticket entered until the box is ticked.
        assertFalse(join.isEnabled)
        dialog.findViewById<CheckBox>(R.id.cb_rename).isChecked = true
        assertTrue(join.isEnabled)
        join.performClick()
        // The card's widget checkbox becoming visible is taken as the sign of the owner's card.
        waitFor("the owner's card") { teams.card("Alpha").findViewById<View>(R.id.widget_checkbox).visibility == View.VISIBLE }
        assertTrue(keyStore.isTeamOwner(teamIdOf(ticket)))
    }

    @Test
    fun anOfflineDeviceShowsWhenItWasLastSeenAndALowBatteryInRed() {
        val teams = openTeams(signIn(newAccount()))
        teams.create("Alpha")
        // The team as the local preferences saved it; it is also the key of the map handed to the
        // view model below.
        val team = StorageHub.get().prefStore.loadTeams()!!.single()
        val twoHoursAgo = DateTime.now().addHours(-2)
        // The device's last position and last-seen time are both two hours old, with battery at
        // 12.
        val device = TeamDeviceCore("other-device", "Acme", "One", "Field phone", "FP", 0,
            mutableListOf(PozCore(45.01, 7.0, 5f, twoHoursAgo, 12)), twoHoursAgo, "owner", "Bob", "BOB", team.secId)
        // Sets the view model's teams directly, so no server call is involved.
        teams._teamsViewModel.teams.value = mapOf(team to listOf(device))  // as the device list arrives
        val row = teams.card("Alpha").deviceRow
        assertEquals("Battery: 12%", row.text(R.id.secText))
        // A battery of 12% is drawn in red.
        assertEquals(Color.RED, row.findViewById<TextView>(R.id.secText).currentTextColor)
        assertEquals("Last seen: 2 hours ago", row.text(R.id.tertText))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tertText).visibility)
    }

    @Test
    fun createAsksForANameAndTheSharingBox() {
        val teams = openTeams(signIn(newAccount()))
        teams.binding.buttonProvisionMain.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val create = dialog.findViewById<View>(R.id.btn_create_team)
        // A name of spaces only is refused first, even with the sharing box ticked.
        dialog.findViewById<EditText>(R.id.team_name_create).setText("   ")
        dialog.findViewById<CheckBox>(R.id.cb_share_position).isChecked = true
        create.performClick()
        assertEquals("Please enter a team name", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.team_name_create).setText("Alpha")
        // With a valid name, the unticked sharing box is refused next.
        dialog.findViewById<CheckBox>(R.id.cb_share_position).isChecked = false
        create.performClick()
        assertEquals("Please accept to share your position with team members", ShadowToast.getTextOfLatestToast())
        // Runs any posted work before checking that no team reached the server and that the dialog
        // is still open.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(serverTeams().isEmpty())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun joinRefusesAMalformedTicketAndOneThatNoTeamAdmits() {
        val teams = openTeams(signIn(newAccount()))
        teams.join("not a ticket")
        assertEquals("Invalid group ticket format. Please check and try again.", ShadowToast.getTextOfLatestToast())
        // A well-formed ticket for a team id the server does not have, with key bytes 0 to 15.
        val stranger = Krypto.generateGroupTicket("no-such-team", ByteArray(16) { it.toByte() })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_gps_rename).setText(stranger)
        val join = dialog.findViewById<TextView>(R.id.btn_privacy_priv_policy_link)
        join.performClick()
        // The join button comes back enabled once the request fails, with its label reset to "Join
        // Team".
        waitFor("the join to fail") { join.isEnabled }
        assertEquals("Join Team", join.text.toString())
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error joining team"))
        assertTrue(dialog.isShowing)
        assertEquals(0, teams.list.childCount)
    }
}
