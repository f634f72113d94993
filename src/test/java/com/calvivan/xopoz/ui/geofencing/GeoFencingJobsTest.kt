/*
 * Checks geofence rules end to end between two phones. teamOfTwoWithAGate sets up team "Alpha"
 * with a POI "Gate" on phone A, with B's device known there, and ruleChosen picks that teammate,
 * the POI and Leave on the geofencing screen. After sending, sent reads back the queued outgoing
 * messages of one type and decrypts their payloads with the team key, so the tests can check what
 * went out as well as what was stored. On the sending phone a rule is kept in positionStore, and
 * on the monitored phone in alertStore. The second test crosses to B and back to A, so its steps
 * must run in this order.
 */
package com.calvivan.xopoz.ui.geofencing

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import app.storage.StorageHub
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.dto.MsgSecDto
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.GeoZone
import com.calvivan.xopoz.model.Krypto
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.BackgroundSteps
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class GeoFencingJobsTest : BackgroundSteps() {

    /**
     * A getter, so each access calls StorageHub.getInstance() again rather than keeping the
     * instance from the first call.
     */
    private val hub get() = StorageHub.getInstance()

    /** The queued messages of [type], decrypted with the team's key. */
    private fun sent(type: String): List<Pair<MsgSecDto, GeoFenceParam>> = runBlocking { hub.geoFenceStore.loadAll() }
        .filter { it.msgType == type && it.direction == "Tx" }
        .map { it to Json.decodeFromString(GeoFenceParam.serializer(), String(Krypto.decryptMessage(Base64.getDecoder().decode(it.b64Payload), hub.envData.getTeamKey(it.teamSecId)))) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The users' names (their logins' first part), set by [teamOfTwoWithAGate]. */
    private val names = mutableMapOf<String, String>()

    /**
     * Phone A's user creates "Alpha" with a published POI "Gate", phone B's user joins; on phone A again, the
     * team's pull brought B's device. B's device and A's main screen.
     */
    private fun teamOfTwoWithAGate(): Pair<String, MainActivity> {
        // Keeps the part of A's login before "@"; the manager screens show users by that name.
        val ticket = ticketOf(openTeams(signIn(newAccount().also { names["A"] = it.substringBefore("@") })).create("Alpha"))
        use("B")
        openTeams(signIn(newAccount().also { names["B"] = it.substringBefore("@") })).apply { join(ticket); card("Alpha") }
        // Read while B is the active phone, so this is B's device id; A's steps below look for it.
        val teammate = app._envData.getActiveDevSecId()!!
        use("A")
        val main = reopen()
        val teamId = hub.currentTeamId()!!
        // Pulling the team brings B's device into A's store; the wait below polls for it by id.
        openTeams(main).apply { card("Alpha"); pull() }
        waitFor("the teammate known") { runBlocking { hub.loadTeamDevices(teamId) }.any { it.deviceSecId == teammate } }
        // Saved directly in the store at 48.1, 11.5 with radius 150 in group "Places"; the first
        // test expects exactly these values in the sent GeoZone.
        runBlocking { hub.mapStore.savePoi(48.1, 11.5, 150, "Places", "Gate", false, teamId) }
        return teammate to main
    }

    /** On the geofencing screen: the teammate, the group's POI "Gate" (its row opens it), Leave. The screen's view. */
    private fun ruleChosen(main: MainActivity): View {
        val view = openFromDrawer(main, "geofencing", GeoFencingFragment::class.java).requireView()
        val members = view.findViewById<LinearLayout>(R.id.memberContainer)
        val pois = view.findViewById<LinearLayout>(R.id.poiGroupContainer)
        // The POI container must hold exactly two children: the group row at 0, and at 1 a group
        // whose first child is Gate's checkbox.
        waitFor("the team's members and POI groups") { members.childCount > 0 && pois.childCount == 2 }
        (members.getChildAt(0) as CheckBox).performClick()
        // With only a member chosen, Send stays disabled; it also needs a POI.
        assertFalse("no POI chosen yet", view.findViewById<View>(R.id.sendButton).isEnabled)
        pois.getChildAt(0).performClick()
        ((pois.getChildAt(1) as ViewGroup).getChildAt(0) as CheckBox).performClick()
        // Picks the Leave trigger, which the recap text and the request's triggerType then show.
        view.findViewById<View>(R.id.eventExit).performClick()
        return view
    }

    @Test
    fun aRuleForATeammateOnAPoiOfTheTeam() {
        val (teammate, main) = teamOfTwoWithAGate()
        val view = ruleChosen(main)
        assertEquals("robolectric will trigger alert when Leave Gate", view.text(R.id.recapText))
        sends { view.findViewById<View>(R.id.sendButton).performClick() }

        // Exactly one create request went out; it is addressed to B's device and marked as sent.
        val (msg, request) = sent("GEOFENCE_REQUEST_CREATE").single()
        assertEquals(teammate, msg.secIdTo)
        assertTrue(msg.isSent)
        assertEquals(GeoZone(48.1, 11.5, 150), request.geoZone)
        assertEquals(GeoFenceEvent.LEAVE, request.triggerType)
        // A's own copy of the rule shares the request's geofenceId and names B's device as the
        // monitored one.
        val rule = runBlocking { hub.positionStore.getAll() }.single()
        assertEquals(request.geofenceId, rule.geofenceId)
        assertEquals(teammate, rule.monitoredDeviceId)
    }

    @Test
    fun theManagerDisablesEnablesAndDeletesRulesAndTheTeammateDeletesItsMonitor() {
        val (teammate, main) = teamOfTwoWithAGate()
        // A's own device id, the expected receiver of B's deny notice.
        val me = app._envData.getActiveDevSecId()!!
        val rules = ruleChosen(main)
        sends { rules.findViewById<View>(R.id.sendButton).performClick() }

        use("B")
        val mainB = reopen()
        startedService()
        // B's service receives the request and stores it in alertStore as a monitor.
        waitFor("the rule on B as a monitor") { runBlocking { hub.alertStore.getAll() }.isNotEmpty() }
        val monitors = openFromDrawer(mainB, "geofencing_manager", GeoFencingManagerFragment::class.java).requireView()
        monitors.findViewById<View>(R.id.tab_monitor).performClick()
        val list = monitors.findViewById<LinearLayout>(R.id.linearLayoutMonitors)
        waitFor("the monitor shown") { list.childCount == 1 }
        // The requester is shown by A's name, as kept in names.
        assertEquals("Monitored by: ${names["A"]} (robolectric)", list.getChildAt(0).text(R.id.textMonitorRequester))
        assertEquals("48.10000, 11.50000 (r=150m)\nDistance: unknown (no position yet)\nRadius: 150 m\nTrigger: Leave",
            list.getChildAt(0).text(R.id.textMonitorDetails))
        sends { list.getChildAt(0).findViewById<View>(R.id.buttonDeleteMonitor).performClick() }
        // Deleting the monitor empties B's alertStore and sends one GEOFENCE_NOTIFY_DENY back to
        // A's device.
        waitFor("the monitor gone") { monitors.findViewById<View>(R.id.layoutMonitorEmpty).visibility == View.VISIBLE }
        assertTrue(runBlocking { hub.alertStore.getAll() }.isEmpty())
        assertEquals(me, sent("GEOFENCE_NOTIFY_DENY").single().first.secIdTo)

        use("A")
        val manager = openFromDrawer(reopen(), "geofencing_manager", GeoFencingManagerFragment::class.java).requireView()
        val rows = manager.findViewById<LinearLayout>(R.id.linearLayoutRules)
        fun row(status: String): View {
            // Waits until the single row's status ends with the wanted word, so each check after a
            // toggle sees the refreshed row.
            waitFor("the rule $status") { rows.childCount == 1 && rows.getChildAt(0).text(R.id.textRuleStatus).endsWith(status) }
            return rows.getChildAt(0)
        }
        assertEquals("Member: ${names["B"]}\nGate", row("Active").text(R.id.textRuleDetails))
        assertEquals("OUT", row("Active").text(R.id.textRuleInOut))
        // Disabling updates A's stored rule and sends one GEOFENCE_REQUEST_UPDATE carrying
        // isActive false.
        sends { row("Active").findViewById<View>(R.id.buttonToggle).performClick() }
        assertEquals("Enable", row("Inactive").text(R.id.buttonToggle))
        assertEquals("\uD83D\uDD34 Inactive: 1", manager.text(R.id.textInactiveCount))
        assertFalse(runBlocking { hub.positionStore.getAll() }.single().isActive)
        assertFalse(sent("GEOFENCE_REQUEST_UPDATE").single().second.isActive)
        sends { row("Inactive").findViewById<View>(R.id.buttonToggle).performClick() }
        assertTrue(runBlocking { hub.positionStore.getAll() }.single().isActive)
        // After re-enabling there are two updates; sorting avoids relying on the order in which
        // loadAll returns them.
        assertEquals(listOf(false, true), sent("GEOFENCE_REQUEST_UPDATE").map { it.second.isActive }.sorted())
        sends { row("Active").findViewById<View>(R.id.buttonDelete).performClick() }
        waitFor("the rule gone") { manager.findViewById<View>(R.id.layoutEmptyState).visibility == View.VISIBLE }
        assertTrue(runBlocking { hub.positionStore.getAll() }.isEmpty())
        // Deleting removes A's rule and sends one GEOFENCE_REQUEST_DELETE to B's device.
        assertEquals(teammate, sent("GEOFENCE_REQUEST_DELETE").single().first.secIdTo)
    }
}
