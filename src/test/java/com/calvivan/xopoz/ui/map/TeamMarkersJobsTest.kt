package com.calvivan.xopoz.ui.map

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.map.team.TrackingMode
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testsupport.BackgroundSteps
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TeamMarkersJobsTest : BackgroundSteps() {

    /** The Map tab shown now, once it has its views. */
    private fun shownMap(main: MainActivity) = shownTab(main, MapFragment::class.java) { it._binding != null }

    @Test
    fun aTeammatesPositionShowsAsItsMarkerWhichATapFollowsAndZoomingOutClustersByTeam() {
        // phone A's user creates "Alpha", phone B's user joins it
        val ticket = ticketOf(openTeams(signIn(newAccount())).create("Alpha"))
        use("B")
        openTeams(signIn(newAccount())).apply { join(ticket) }.card("Alpha")
        use("A")
        reopen()
        fix(startedService(), 45.01, 7.0)
        use("B")
        val main = reopen()
        fix(startedService(), 45.0, 7.0)  // B's service fetches the team's devices
        main.findViewById<View>(R.id.teams_list).performClick()  // the Map tab again reads the devices as it opens
        main.findViewById<View>(R.id.map_here).performClick()
        var map = shownMap(main)
        waitFor("phone A in the team list of the map") { map = shownMap(main); map.sharedDeviceList?.size == 1 }
        val a = map.sharedDeviceList!!.single()
        val view = map.binding.mapView
        fun markers() = view.overlays.filterIsInstance<Marker>()
        fun marker() = markers().single { it.title == "${a.ownerDisplayName}-${a.displayName}" }
        assertEquals(GeoPoint(45.01, 7.0), marker().position)

        // a tap on it (the map moved freely next to it): the map follows phone A and goes to it
        map.trackingMode = TrackingMode.FreeNav
        view.controller.setCenter(GeoPoint(45.0095, 7.0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val marker = marker()
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))  // a marker takes taps once drawn
        val at = view.projection.toPixels(marker.position, null)
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x.toFloat(), at.y.toFloat(), 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x.toFloat(), at.y.toFloat(), 0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(TrackingMode.TrackingUser, map.trackingMode)
        assertEquals(a.memberId, map.trackedMemberId)
        assertEquals("Tracking ${a.ownerDisplayName}.${a.ticker}", map.binding.modeIndicator.text.toString())
        waitFor("the map on phone A") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); Math.abs(view.mapCenter.latitude - 45.01) < 1e-4 }

        // zoomed out, phone A and this phone (1.1 km apart) are closer than 48 dp: one marker of the team
        view.controller.setZoom(10.0)
        waitFor("the team's cluster marker") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); markers().any { it.title == "Alpha" } }
        assertEquals("2 devices", markers().single { it.title == "Alpha" }.snippet)
        assertEquals(0, markers().count { it.title == marker.title })
    }
}
