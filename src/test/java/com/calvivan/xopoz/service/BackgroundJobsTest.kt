/*
 * Runs the two-phone flows end to end through the BackgroundSteps helpers: a shared position, an
 * SOS, a ring and a geofence entry. Each test does its work on one phone, wraps the step that must
 * go out in sends, and switches phones with use. It then reopens the app and starts the service on
 * the receiving phone and checks the screen, sound or notice that results. Where the needed state
 * exists only inside the service, private fields are read by reflection, and waitFor repeats a
 * check until it holds.
 */
package com.calvivan.xopoz.service

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.alarm.AlarmCompositionFragment
import app.auth.ClickDispatcher
import app.core.DrawerMenuLoader
import app.location.ZoneRuntime
import app.storage.StorageHub
import com.calvivan.xopoz.R
import com.calvivan.xopoz.ui.alarm.AlarmActivity
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment
import com.calvivan.xopoz.ui.ring.RingActivity
import com.calvivan.xopoz.ui.test.TestFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import testsupport.BackgroundSteps
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest : BackgroundSteps() {

    /** The alert screens may show over other apps, notices may be posted; any sound plays for a second. */
    @Before
    fun screensAndSounds() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Every media source reports a 1000 ms duration with no preparation delay, so players
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /** Phone A's user creates "Alpha", phone B's user joins it; phone A is on again. Phone A's user's login. */
    private fun teamOfTwo(): String {
        // The returned login is the team creator's, on phone A. The geofence test later takes its
        // name part from it.
        val login = newAccount()
        val ticket = ticketOf(openTeams(signIn(login)).create("Alpha"))
        use("B")
        openTeams(signIn(newAccount())).apply { join(ticket) }.card("Alpha")
        use("A")
        return login
    }

    /**
     * Reads the text of a child TextView by id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aPositionSentByOneShowsForTheOther() {
        teamOfTwo()
        reopen()
        // Phone A reports 45.01 N, 7.0 E. Phone B then reports 45.0 N at the same longitude, 0.01
        // degree of latitude south.
        fix(startedService(), 45.01, 7.0)
        use("B")
        val main = reopen()
        fix(startedService(), 45.0, 7.0)
        val row = openTeams(main).card("Alpha").findViewById<LinearLayout>(R.id.devices_container).getChildAt(0)
        // 0.01 degree of latitude is about 1.11 km, which is shown rounded to one decimal as "1.1
        // km".
        assertEquals("Distance: 1.1 km", row.text(R.id.priText))
    }

    @Test
    fun anSosSentByOneOpensTheAlarmOnTheOther() {
        teamOfTwo()
        // The SOS screen is reached through its drawer entry "sos_emergency" on phone A.
        val sos = openFromDrawer(reopen(), "sos_emergency", AlarmCompositionFragment::class.java)
        assertEquals("Send to: Alpha", sos.teamNamesTextView.text.toString())
        sos.messageInput.setText("Help at the bridge")
        sends { sos.sendButton.performClick() }
        use("B")
        reopen()
        startedService()
        // The AlarmActivity is built from the intent the service started, so the alarm must have
        // been triggered by the received SOS.
        val alarm = Robolectric.buildActivity(AlarmActivity::class.java, started(AlarmActivity::class.java)).setup().get()
        // Only the end of the text is checked; the sent message follows a line break and "Message:
        // ".
        assertTrue(alarm.findViewById<TextView>(R.id.tv_alert_message).text.endsWith("\nMessage: Help at the bridge"))
        assertTrue(alarm.ringtoneManager.mediaPlayer!!.isPlaying)
        alarm.findViewById<View>(R.id.btn_dismiss).performClick()
        // Dismissing releases the player, which leaves the field null.
        assertNull(alarm.ringtoneManager.mediaPlayer)
        // The finish check comes only after the main looper has run the tasks due within one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(alarm.isFinishing)
    }

    @Test
    fun aRingOpensTheRingScreenWhichRingsUntilDismissed() {
        val main = signIn(newAccount())
        startedService()
        openTeams(main).create("Alpha")
        // the debug screen, whose cell the drawer leaves out, as that cell's listener opens it
        ClickDispatcher(main, 0, DrawerMenuLoader.load(main).single { it.id == "test" }).onClick(null)
        val test = drawerScreen(main, TestFragment::class.java)
        sends { test.requireView().findViewById<View>(R.id.btnTest06RingLoopback).performClick() }
        // the sent copy kept in the outbox makes the poll pass the ring over as known: the screen's truncate first
        test.requireView().findViewById<View>(R.id.btnTest00ClearMsgSec).performClick()
        // Clearing runs off the main thread, and the toast beginning "Truncated" marks that it is
        // done.
        waitFor("the messages truncated") { ShadowToast.getTextOfLatestToast()?.startsWith("Truncated") == true }
        later()  // the next poll
        // As with the alarm, the RingActivity comes from the intent the service started after the
        // poll.
        val ring = Robolectric.buildActivity(RingActivity::class.java, started(RingActivity::class.java)).setup().get()
        assertTrue(ring.ringtonePlayer.mediaPlayer!!.isPlaying)
        ring.findViewById<View>(R.id.dismissButton).performClick()
        assertNull(ring.ringtonePlayer.mediaPlayer)
        assertTrue(ring.isFinishing)
    }

    /** The zones the service's geofence monitor watches, with their state. */
    @Suppress("UNCHECKED_CAST")
    private fun LocationService.zones(): List<ZoneRuntime> {
        // The service keeps its monitor in the private field _geoFenceMonitor, and the monitor
        // keeps its zones in geoFences. Both are reached by reflection.
        val monitor = javaClass.getDeclaredField("_geoFenceMonitor").apply { isAccessible = true }.get(this)
        return monitor.javaClass.getDeclaredField("geoFences").apply { isAccessible = true }.get(monitor) as List<ZoneRuntime>
    }

    @Test
    fun aGeofenceEntryIsReportedToItsRequester() {
        val userA = teamOfTwo()
        // Phone A's device id, read while A is active, is what B must select as the monitored
        // member.
        val a = app._envData.getActiveDevSecId()!!
        use("B")
        val main = reopen()
        val hub = StorageHub.getInstance()
        val team = hub.currentTeamId()!!
        // The point of interest Gate is at 45.0 N, 7.0 E with a 100 m radius, in group "Places" of
        // B's current team.
        runBlocking { hub.mapStore.savePoi(45.0, 7.0, 100, "Places", "Gate", false, team) }
        openTeams(main).apply { card("Alpha"); pull() }
        var devices = emptyList<String>()
        // devices is refreshed on every try, and its order later picks phone A's row in the member
        // list.
        waitFor("phone A known") { devices = runBlocking { hub.loadTeamDevices(team) }.map { it.deviceSecId }; a in devices }
        // the geofencing screen: phone A, the group's POI Gate, Enter (the default), send
        val view = openFromDrawer(main, "geofencing", GeoFencingFragment::class.java).requireView()
        val members = view.findViewById<LinearLayout>(R.id.memberContainer)
        val pois = view.findViewById<LinearLayout>(R.id.poiGroupContainer)
        // The POI container holds two children: the group at index 0, and at index 1 a ViewGroup
        // whose first child is Gate.
        waitFor("the members and POIs") { members.childCount == devices.size && pois.childCount == 2 }
        // The member rows are expected in the same order as loadTeamDevices, so phone A's index is
        // taken from devices.
        members.getChildAt(devices.indexOf(a)).performClick()
        pois.getChildAt(0).performClick()
        (pois.getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        sends { view.findViewById<View>(R.id.sendButton).performClick() }
        use("A")
        reopen()
        val service = startedService()
        // The request from B has to reach A's monitor before any fix can count against it.
        waitFor("the request to be monitored") { service.zones().isNotEmpty() }
        fix(service, 45.00099, 7.0)  // 110 m from Gate
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))  // the GPS's period; the fixes in it need a better accuracy
        fix(service, 45.00081, 7.0, 4f)  // 90 m: in the zone
        // five minutes in the zone (the monitor's dwell, on the wall clock): its side was taken that much earlier
        service.zones().forEach { it.stateSinceMs -= 300_000 }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        // At 0.00072 degree, about 80 m from Gate and inside the 100 m radius, this fix completes
        // the dwell and sends the entry report.
        sends { fix(service, 45.00072, 7.0, 3f) }
        use("B")
        reopen()
        startedService()
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
        var notice: Bundle? = null
        waitFor("the notice") {
            // The notice is matched by its title, because other notifications may be posted on
            // phone B.
            notice = notices.allNotifications.map { it.extras }.firstOrNull { it.getString(Notification.EXTRA_TITLE) == "Geofence Entered" }
            notice != null
        }
        // The text names the requester by the part of phone A's login before '@', followed by
        // "entered" and the POI's name.
        assertEquals("${userA.substringBefore('@')} entered Gate", notice!!.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
