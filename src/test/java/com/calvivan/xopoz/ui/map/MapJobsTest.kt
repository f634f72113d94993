/*
 * Exercises the map tab on a simulated phone: tiles from a chosen server, zooming, idle hiding of
 * buttons, coordinate search, POIs, tracking, sharing, the grid, trails, measuring, sensors,
 * speed, the status labels, the run meter, the scale and reality panels, and offline MBTiles
 * files. openMap signs in with location permission and waits for the tab. runService builds the
 * LocationService that the map started, and fix feeds it GPS fixes through the shadow location
 * manager, so mapWithMe yields a map that already shows the user's marker. Time moves by idling
 * the main looper and advancing the clock, and most checks poll with waitFor because the map
 * updates asynchronously. The drawing helpers render the map view onto a bitmap canvas, either to
 * make it request tiles or to record the labels it draws.
 */
package com.calvivan.xopoz.ui.map

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.work.Configuration
import androidx.work.WorkManager
import app.location.BearingCalculator
import app.map.team.HitRadiusMarker
import app.map.team.ScaleOverlay
import app.map.team.TrackingMode
import app.storage.StorageHub
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.MapAuthLocation
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.model.MapServerAuth
import com.calvivan.xopoz.model.SpeedUnit
import com.calvivan.xopoz.service.LocationService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.MapTileIndex
import org.osmdroid.views.overlay.Polygon
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.DrawerJobsBase
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MapJobsTest : DrawerJobsBase() {

    /** Signs in with the location permission held; the Map tab, once its main user is loaded. */
    private fun openMap(): Pair<MainActivity, MapFragment> {
        // Granted before sign-in, so the map opens with location access already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val main = signIn(newAccount())
        // Waits until the fragment has both a binding and device details, since the tests read
        // both.
        return main to shownTab(main, MapFragment::class.java) { it._binding != null && it.deviceDetails != null }
    }

    /** Runs the location service that the map started, as the device does, until it asks for GPS fixes. */
    private fun runService(): LocationService {
        // WorkManager may be initialised only once per process; the check skips a second call.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        // Builds the service from the next intent the app started, then runs create and one start
        // command on it.
        val service = Robolectric.buildService(LocationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        // The service counts as ready once a listener is registered for GPS updates; simulated
        // fixes only reach listeners that are already registered.
        waitFor("the service's GPS request") { shadowOf(service._servicePool.locationManager.value).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() }
        return service
    }

    /** A GPS fix as the device's location manager hands it to the service. */
    private fun LocationService.fix(lat: Double, lon: Double, accuracy: Float, at: Long = System.currentTimeMillis()) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(11))  // the fixes come at the requested period
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; this.accuracy = accuracy; time = at
            // Stamped with the elapsed clock just advanced by 11 s, so each fix is newer than the
            // one before.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(_servicePool.locationManager.value).simulateLocation(location)
    }

    /** The map with my position on it: the service runs and had one fix. */
    private fun mapWithMe(lat: Double = 48.8584, lon: Double = 2.2945, accuracy: Float = 12f): Triple<MainActivity, MapFragment, LocationService> {
        val (main, map) = openMap()
        val service = runService()
        service.fix(lat, lon, accuracy)
        // Waits until the user's marker, found by its title, is on the map.
        waitFor("my marker") { myMarker(map) != null }
        return Triple(main, map, service)
    }

    /**
     * The user's marker is the HitRadiusMarker titled with the user's display name, a dash, then
     * the device's display name; null while no marker has that title.
     */
    private fun myMarker(map: MapFragment) = map.binding.mapView.overlays.filterIsInstance<HitRadiusMarker>()
        .firstOrNull { it.title == "${map.currentUser?.displayName}-${map.deviceDetails?.displayName}" }

    private fun draw(map: MapFragment) {
        val view = map.binding.mapView
        // Draws into an off-screen bitmap so that the map requests tiles; each side is kept at
        // least 1 because a bitmap can't have a zero side before layout.
        view.draw(Canvas(Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
    }

    /**
     * Reads the server's request log if the file exists and returns an empty text otherwise, so a
     * wait on it simply retries.
     */
    private fun serverLog() = File("target/stand-in-server.log").takeIf { it.exists() }?.readText() ?: ""

    @Test
    fun theMapShowsTilesOfTheSelectedServerWithItsKey() {
        val hub = StorageHub.getInstance()
        // Copies the first configured server under id "keyed" with a key passed in the URL, then
        // selects it and the europe-basic style before the map opens.
        val keyed = hub.serverStore.getServers().first().copy(id = "keyed", name = "Keyed", auth = MapServerAuth("key", "k-123", MapAuthLocation.URL))
        hub.serverStore.saveServers(hub.serverStore.getServers() + keyed)
        hub.tripStore.setMapServerId("keyed")
        hub.tripStore.setMapStyle("europe-basic")
        val (_, map) = openMap()
        val view = map.binding.mapView
        // The tile source is named after the server name, "#", then the style.
        assertEquals("Keyed#europe-basic", view.tileProvider.tileSource.name())
        assertEquals("Tiritix", map.binding.attributionText.text.toString())
        // Each poll redraws so the map keeps requesting tiles, then searches the server log for a
        // 200 response to a tile URL carrying key=k-123.
        waitFor("a tile from the stand-in server") { draw(map); serverLog().contains(Regex("GET /tiles/europe-basic/\\d+/\\d+/\\d+\\.png\\?key=k-123 HTTP/1.1\" 200")) }
        // Then waits until the tile provider holds a tile for the index derived from the map
        // centre at the current zoom, redrawing on each poll.
        waitFor("the tile on the map") {
            draw(map)
            val z = view.zoomLevelDouble.toInt()
            val center = view.projection.toPixels(view.mapCenter, null)
            val index = MapTileIndex.getTileIndex(z, center.x / 256, center.y / 256)
            view.tileProvider.getMapTile(index) != null
        }
    }

    @Test
    fun zoomButtonsZoomInAndOut() {
        val (_, map) = openMap()
        val view = map.binding.mapView
        val before = view.zoomLevelDouble
        map.binding.zoomInButton.performClick()
        // Each poll idles the main looper for a second so the zoom animation can finish; the level
        // must end exactly one higher.
        waitFor("zoomed in") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); view.zoomLevelDouble == before + 1 }
        map.binding.zoomOutButton.performClick()
        waitFor("zoomed out") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); view.zoomLevelDouble == before }
    }

    @Test
    fun volumeKeysZoomTheMap() {
        val (_, map) = openMap()
        val view = map.binding.mapView
        val before = view.zoomLevelDouble
        // Both key down and key up are sent; each volume key press moves the zoom by exactly one
        // level.
        map.binding.rootLayout.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        map.binding.rootLayout.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))
        waitFor("zoomed in") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); view.zoomLevelDouble == before + 1 }
        map.binding.rootLayout.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        map.binding.rootLayout.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN))
        waitFor("zoomed out") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); view.zoomLevelDouble == before }
    }

    @Test
    fun theButtonsHideAfterSixIdleSecondsAndComeBackOnTouch() {
        val (_, map) = openMap()
        assertEquals(View.VISIBLE, map.binding.centerButton.visibility)
        // Seven idle seconds pass the six-second delay named in the test; after that the centre
        // and POI buttons are gone.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        assertEquals(View.GONE, map.binding.centerButton.visibility)
        assertEquals(View.GONE, map.binding.poiButton.visibility)
        // A touch brings the buttons back at once, without idling.
        map.wakeHideButton("touch")
        assertEquals(View.VISIBLE, map.binding.centerButton.visibility)
    }

    @Test
    fun searchingACoordinateGoesThereAndABadOneShowsTheError() {
        val (_, map) = mapWithMe()
        map.binding.privacyButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Latitude 95 is out of range, so the search keeps the dialog open and shows the error.
        dialog.findViewById<EditText>(R.id.edtLatitude).setText("95")
        dialog.findViewById<EditText>(R.id.edtLongitude).setText("2.35")
        dialog.findViewById<View>(R.id.btnSearch).performClick()
        val error = dialog.findViewById<TextView>(R.id.txtError)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Latitude must be between -90 and 90", error.text.toString())
        dialog.findViewById<EditText>(R.id.edtLatitude).setText("45.75")
        dialog.findViewById<View>(R.id.btnSearch).performClick()
        // A valid point closes the dialog and switches to free navigation; the map then moves
        // there within 0.01°.
        assertTrue(!dialog.isShowing)
        assertEquals(TrackingMode.FreeNav, map.trackingMode)
        assertEquals("Free Nav", map.binding.modeIndicator.text.toString())
        waitFor("the map at the place") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); Math.abs(map.binding.mapView.mapCenter.latitude - 45.75) < 0.01 }
    }

    @Test
    fun aPoiAddedAtTheCentreIsSavedAndShown() {
        val (_, map) = openMap()
        val center = map.binding.mapView.mapCenter
        map.binding.poiButton.performClick()
        var dialog: android.app.Dialog? = null
        // The dialog may open later, so the wait keeps taking the latest dialog until it has the
        // create button.
        waitFor("the POI dialog") { dialog = ShadowDialog.getLatestDialog(); dialog?.findViewById<View>(R.id.btn_poi_create) != null }
        // The POI name goes into the field with id et_private_poi_limit.
        dialog!!.findViewById<EditText>(R.id.et_private_poi_limit).setText("Well")
        dialog!!.findViewById<View>(R.id.btn_poi_create).performClick()
        val hub = StorageHub.getInstance()
        waitFor("the POI saved") { runBlocking { hub.mapStore.getAllGroups() }.flatMap { it.points }.any { it.name == "Well" } }
        val poi = runBlocking { hub.mapStore.getAllGroups() }.flatMap { it.points }.first { it.name == "Well" }
        // The POI is placed at the map centre read before the dialog opened, within 1e-6 degrees.
        assertEquals(center.latitude, poi.latitude, 1e-6)
        assertEquals(center.longitude, poi.longitude, 1e-6)
        // Its marker id is "POI_" followed by the POI's secId.
        waitFor("its marker") { map.binding.mapView.overlays.any { it is HitRadiusMarker && it.id == "POI_${poi.secId}" } }
    }

    @Test
    fun theCentreButtonFollowsMyPosition() {
        val (_, map) = mapWithMe(45.5, 6.5)
        // Moves the map away and leaves tracking, so the centre button has something to restore.
        map.binding.mapView.controller.setCenter(org.osmdroid.util.GeoPoint(10.0, 10.0))
        map.trackingMode = TrackingMode.FreeNav
        map.binding.centerButton.performClick()
        assertEquals(TrackingMode.TrackingUser, map.trackingMode)
        // While tracking the user, the indicator names the device's ticker.
        assertEquals("Tracking ${map.deviceDetails!!.ticker}", map.binding.modeIndicator.text.toString())
        waitFor("the map on me") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); Math.abs(map.binding.mapView.mapCenter.latitude - 45.5) < 0.001 }
    }

    @Test
    fun sharingOffersTheFormatsAndCopyingPutsTheCentreOnTheClipboard() {
        val (main, map) = mapWithMe()
        val c = map.binding.mapView.mapCenter
        // Six decimals in Locale.US, so the decimal sign is a point whatever the default locale;
        // the previews are compared against these strings.
        val (lat, lon) = "%.6f".format(java.util.Locale.US, c.latitude) to "%.6f".format(java.util.Locale.US, c.longitude)
        map.binding.vizButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val preview = dialog.findViewById<TextView>(R.id.txtPreview)
        assertEquals("https://maps.google.com/?q=$lat,$lon", preview.text.toString())
        // Each radio button changes the preview at once; in order the options give a web map link,
        // an app link, plain decimal degrees and formatCoordinate's form.
        dialog.findViewById<RadioButton>(R.id.rbOsgb36).isChecked = true
        assertEquals("https://links.example/xopoz/poz?lat=$lat&lon=$lon", preview.text.toString())
        dialog.findViewById<RadioButton>(R.id.rbUtm).isChecked = true
        assertEquals("My location:\nLatitude=$lat\nLongitude=$lon", preview.text.toString())
        dialog.findViewById<RadioButton>(R.id.rbHexGcs).isChecked = true
        assertEquals("My location:\n" + MapFragment.formatCoordinate(c.latitude, true) + "\n" + MapFragment.formatCoordinate(c.longitude, false), preview.text.toString())
        dialog.findViewById<View>(R.id.btnSendCoordinates).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Sending goes through a chooser whose wrapped intent carries the preview text plus a
        // fixed suffix.
        assertEquals(preview.text.toString() + "\n\nShared from Xopoz", send.getStringExtra(Intent.EXTRA_TEXT))

        map.binding.copyFeedback.performClick()
        val clip = (main.getSystemService(ClipboardManager::class.java)).primaryClip!!
        // Copying puts the centre on the clipboard with five decimals.
        assertEquals("Lat: %.5f\nLon: %.5f".format(c.latitude, c.longitude), clip.getItemAt(0).text.toString())
    }

    @Test
    fun theGridButtonShowsTheGridAndRemembersIt() {
        val (_, map) = mapWithMe()
        map.binding.gridFab.performClick()
        assertTrue(map.binding.mapView.overlays.any { it is ScaleOverlay })
        assertEquals(View.VISIBLE, map.binding.scaleLabel.visibility)
        assertTrue(map.binding.scaleLabel.text.startsWith("Grid "))
        val grid = map.binding.mapView.overlays.filterIsInstance<ScaleOverlay>().single()
        val before = map.binding.scaleLabel.text.toString()
        // Zooming out four levels changes the grid, so the label must follow the overlay's own
        // label after a redraw.
        map.binding.mapView.controller.setZoom(map.binding.mapView.zoomLevelDouble - 4)
        waitFor("the label at the new zoom") { draw(map); ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); map.binding.scaleLabel.text.toString() == "Grid ${grid.label}" }
        assertTrue(before != map.binding.scaleLabel.text.toString())
        // The grid choice is stored under grid_overlay_enabled.
        assertTrue(map._settingsStorage.prefs.getBoolean("grid_overlay_enabled", false))
        map.binding.gridFab.performClick()
        assertTrue(map.binding.mapView.overlays.none { it is ScaleOverlay })
        // Read with a default of true, so a false value proves that one was written.
        assertEquals(false, map._settingsStorage.prefs.getBoolean("grid_overlay_enabled", true))
    }

    @Test
    fun myMarkerHasItsAccuracyCircle() {
        val (_, map) = mapWithMe(accuracy = 80f)
        val circle = map.binding.mapView.overlays.filterIsInstance<Polygon>().single { it.id == "main_user_accuracy_circle" }
        // Passes only if the accuracy circle has at least 10 points.
        assertEquals(10, circle.actualPoints.size.coerceAtMost(10))
        // Holds only if the snippet starts with "Battery: ".
        assertEquals("Battery: ${myMarker(map)!!.snippet.removePrefix("Battery: ")}", myMarker(map)!!.snippet)
        assertEquals(View.VISIBLE, map.binding.mapView.visibility)
        assertEquals("Gps: On", map.binding.gpsStatusText.text.toString())
    }

    /** The texts the map draws (labels of the overlays), as a canvas records them. */
    private fun drawnTexts(map: MapFragment): List<String> {
        val texts = ArrayList<String>()
        val view = map.binding.mapView
        // A canvas that records each text passed to drawText instead of drawing it; the view must
        // be laid out, because the bitmap size comes from the view.
        val canvas = object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: android.graphics.Paint) { texts.add(text) }
        }
        view.draw(canvas)
        return texts
    }

    private fun touch(map: MapFragment, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Each event uses the current uptime as both its down time and its event time.
        map.binding.mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun theTrailButtonDrawsMyTrail() {
        val (_, map, service) = mapWithMe(48.0, 2.0, 30f)
        Thread.sleep(1000)  // stored positions are keyed by their second
        service.fix(48.0005, 2.0, 20f)
        // The first and the second fix give two stored positions.
        waitFor("two positions in my history") { map.cachedHistory?.positions?.size == 2 }
        map.binding.trailFab.performClick()
        // The trail button starts the trail; its polyline's id contains the device's ticker.
        assertTrue(map.isRunning)
        val ticker = map.deviceDetails!!.ticker
        waitFor("my trail on the map") { map.binding.mapView.overlays.any { it is org.osmdroid.views.overlay.Polyline && it.id?.contains(ticker) == true } }
        // my next position leaves the trail's position circles on the map
        Thread.sleep(1000)
        service.fix(48.001, 2.0, 10f)  // within the GPS period: a better accuracy
        // The marker has followed the new fix once its latitude passes 48.0009.
        waitFor("my marker moved") { (myMarker(map)?.position?.latitude ?: 0.0) > 48.0009 }
        // Position circles are markers whose ids start with POSITION_, the ticker and an
        // underscore.
        assertTrue(map.binding.mapView.overlays.any { it is org.osmdroid.views.overlay.Marker && it.id?.startsWith("POSITION_${ticker}_") == true })
        map.binding.trailFab.performClick()
        // A second click removes the trail's polyline.
        assertTrue(map.binding.mapView.overlays.none { it is org.osmdroid.views.overlay.Polyline && it.id?.contains(ticker) == true })
    }

    @Test
    fun measuringShowsTheDistanceBetweenTwoTaps() {
        val (_, map) = mapWithMe()
        map.binding.measureButton.performClick()
        assertEquals(TrackingMode.Measurement, map.trackingMode)
        assertEquals("Measure", map.binding.modeIndicator.text.toString())
        val view = map.binding.mapView
        // Two taps in view pixels: down and up at 100,100, then at 200,300.
        touch(map, android.view.MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(map, android.view.MotionEvent.ACTION_UP, 100f, 100f)
        touch(map, android.view.MotionEvent.ACTION_DOWN, 200f, 300f)
        touch(map, android.view.MotionEvent.ACTION_UP, 200f, 300f)
        val a = view.projection.fromPixels(100, 100) as org.osmdroid.util.GeoPoint
        val b = view.projection.fromPixels(200, 300) as org.osmdroid.util.GeoPoint
        val meters = a.distanceToAsDouble(b)
        // From 1000 m on, the label is in km with one decimal, below that in whole metres: 1534.2
        // m gives "1.5 km", and 850.7 m gives "850 m" because toInt truncates.
        val expected = if (meters >= 1000) "%.1f km".format(meters / 1000) else "%d m".format(meters.toInt())
        assertTrue(drawnTexts(map).toString(), drawnTexts(map).contains(expected))
        // After four idle seconds the label is no longer drawn.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertTrue(drawnTexts(map).none { it == expected })
        map.binding.measureButton.performClick()
        // Leaving measure mode returns to tracking the user.
        assertEquals(TrackingMode.TrackingUser, map.trackingMode)
    }

    @Test
    fun poisShowByZoomAndADraggedOneIsSaved() {
        val (main, old) = mapWithMe(48.0, 2.0)
        val hub = StorageHub.getInstance()
        // Two POIs in group "Wells", about 0.001° and 0.009° from the user's position.
        runBlocking { hub.mapStore.savePoi(48.001, 2.001, 50, "Wells", "North well"); hub.mapStore.savePoi(48.009, 2.009, 50, "Wells", "South well") }
        main.findViewById<View>(R.id.points_list).performClick()
        // Going to the points tab destroys the old map's view; coming back creates a new
        // MapFragment, which loads the POIs saved above.
        waitFor("the points tab") { old._binding == null }
        main.findViewById<View>(R.id.map_here).performClick()
        var map = old
        waitFor("the map tab again, with the POIs") {
            val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            // Reads the fragment the nav host shows now, falling back to the old one until the new
            // one is there.
            map = (host.childFragmentManager.primaryNavigationFragment as? MapFragment) ?: old
            map._binding != null && map.poiGroups.isNotEmpty()
        }
        val view = map.binding.mapView
        // Ids of the POI markers currently on the map, grouped or single.
        fun ids() = view.overlays.filterIsInstance<org.osmdroid.views.overlay.Marker>().mapNotNull { it.id }.filter { it.startsWith("POI_") }
        view.controller.setZoom(10.0)
        // At zoom 10 the group shows as one marker, with its name drawn.
        waitFor("the group marker") { ids() == listOf("POI_GROUP_Wells") }
        assertTrue(drawnTexts(map).contains("Wells"))
        view.controller.setZoom(5.0)
        // At zoom 5 no POI marker is shown.
        waitFor("no POI markers") { ids().isEmpty() }
        view.controller.setZoom(16.0)
        // At zoom 16 each POI has its own marker, with its name drawn.
        waitFor("one marker per POI") { ids().size == 2 && ids().none { it.startsWith("POI_GROUP_") } }
        assertTrue(drawnTexts(map).containsAll(listOf("North well", "South well")))

        val poi = map.poiGroups.flatMap { it.points }.first { it.name == "North well" }
        view.controller.setCenter(org.osmdroid.util.GeoPoint(48.001, 2.001))
        // Idles so that the projection reflects the new centre before the POI's pixel is read.
        ShadowLooper.idleMainLooper()
        val at = view.projection.toPixels(org.osmdroid.util.GeoPoint(poi.latitude, poi.longitude), null)
        touch(map, android.view.MotionEvent.ACTION_DOWN, at.x.toFloat(), at.y.toFloat())
        // Holds the press for a second, then moves 60 px right and down and releases there.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        touch(map, android.view.MotionEvent.ACTION_MOVE, at.x + 60f, at.y + 60f)
        touch(map, android.view.MotionEvent.ACTION_UP, at.x + 60f, at.y + 60f)
        val drop = view.projection.fromPixels(at.x + 60, at.y + 60)
        waitFor("the POI saved at its new place") {
            val moved = runBlocking { hub.mapStore.getAllGroups() }.flatMap { it.points }.first { it.secId == poi.secId }
            // The stored place must match the point under the release pixel within 1e-4 degrees.
            Math.abs(moved.latitude - drop.latitude) < 1e-4 && Math.abs(moved.longitude - drop.longitude) < 1e-4
        }
    }

    @Test
    fun theCompassAndHeadingLineFollowTheSensorsWhileFlat() {
        val sensors = shadowOf(app.getSystemService(android.hardware.SensorManager::class.java))
        val rotation = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ROTATION_VECTOR)
        val gravity = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER)
        // Both sensors are added before the map opens; the wait below checks that listeners were
        // registered.
        sensors.addSensor(rotation); sensors.addSensor(gravity)
        val (_, map) = mapWithMe()
        waitFor("the compass sensors registered") { sensors.getListeners().isNotEmpty() }
        fun send(sensor: android.hardware.Sensor, vararg values: Float) =
            sensors.sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
        // Gravity along z only, as when the phone lies flat; the heading line becomes visible.
        send(gravity, 0f, 0f, 9.81f)
        waitFor("the compass shown") { map.binding.k.visibility == View.VISIBLE }
        assertTrue(map.headingLine!!.visible)
        // a quarter turn about the vertical axis: azimuth 90°
        val s = Math.sin(Math.PI / 4).toFloat()
        // s = sin(π/4) ≈ 0.7071, so (x, y, z, w) = (0, 0, −0.7071, 0.7071) is a unit quaternion
        // for a 90° turn about the z axis.
        send(rotation, 0f, 0f, -s, s)
        waitFor("the compass turned") { Math.abs(map.binding.k.currentAzimuth - 90f) < 1f }
        assertEquals(90f, map.headingLine!!.heading, 1f)
        // Gravity along x, as when the phone stands on its side; the heading line is then hidden.
        send(gravity, 9.81f, 0f, 0f)
        waitFor("the compass hidden when tilted") { map.binding.k.visibility == View.GONE }
        assertTrue(!map.headingLine!!.visible)
    }

    @Test
    fun theSpeedIndicatorShowsMySpeedAlongMyTrail() {
        val (_, map, service) = mapWithMe(48.0, 2.0, 30f)
        // Timestamp of the position stored for the first fix; the second fix is stamped 10 s after
        // it.
        val first = map.cachedHistory!!.positions.last().timestamp!!.toTimestamp()
        service.fix(48.0009, 2.0, 20f, first + 10_000)
        waitFor("the speed shown") { map.binding.D.visibility == View.VISIBLE }
        // the speed between the stored positions (stamped when the service stored them)
        val kmh = BearingCalculator.calculateSpeed(map.cachedHistory!!.trackPositions, SpeedUnit.KMH).value.toInt()
        // The speed is shown as an integer with its group separator replaced by a space; the
        // expected value comes from BearingCalculator over the same track positions.
        assertEquals("%,d km/h".format(kmh).replace(',', ' '), map.binding.D.text.toString())
        // The text colour depends only on whether the speed is under 100 km/h.
        assertEquals(if (kmh < 100) android.graphics.Color.parseColor("#28a745") else android.graphics.Color.parseColor("#dc3545"), map.binding.D.currentTextColor)
    }

    @Test
    fun theGpsAndWebLabelsShowTheServiceState() {
        val (_, map) = openMap()
        // Before the service runs, GPS shows as initializing and the web state as off.
        assertEquals("Gps: Initializing", map.binding.gpsStatusText.text.toString())
        assertEquals("Web: Off", map.binding.connectionStatus.text.toString())
        val service = runService()
        service.fix(48.0, 2.0, 10f)
        waitFor("gps on") { map.binding.gpsStatusText.text.toString() == "Gps: On" }
        assertEquals("Web: Off", map.binding.connectionStatus.text.toString())  // no team: the position stays on the device, no ping
        map.binding.trailFab.performClick()  // with the trails shown, the team timer refreshes the members every 20 s
        // Idling past the 20 s period lets the team timer fire at least once.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS)
        waitFor("web on after the team refresh pinged the server") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); map.binding.connectionStatus.text.toString() == "Web: On" }
    }

    /**
     * Clicks the drawer menu cell tagged with id.
     */
    private fun cell(main: MainActivity, id: String) = main.binding.menuScrollView!!.findViewWithTag<View>(id).performClick()

    /** The map fragment the Map tab shows now. */
    private fun shownMap(main: MainActivity): MapFragment {
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as MapFragment
    }

    @Test
    fun theRunMeterFromTheDrawerTimesTheRunAndSavesItAsATrack() {
        val (main, _, service) = mapWithMe(48.0, 2.0, 9f)
        cell(main, "run")
        var map = shownMap(main)
        // The run cell may bring up a new map fragment, so the wait reads the shown one again on
        // each poll.
        waitFor("the run panel") { map = shownMap(main); map._binding != null && map.binding.runPanel.visibility == View.VISIBLE }
        for (i in 1..10) {  // a track needs 10 fixes; the trail keeps one a second, 15 m and more apart
            Thread.sleep(1000)
            // Each fix is 0.0002° further north, about 22 m (0.0002 × about 111 km per degree),
            // which is above the 15 m spacing; accuracies go from 7.9 down to 7.0.
            service.fix(48.0 + i * 0.0002, 2.0, 8f - i * 0.1f)
            // The stored history holds the initial fix plus the i fixes sent so far.
            waitFor("fix $i stored") { map.cachedHistory?.positions?.size == i + 1 }
        }
        // An elapsed time other than zero shows that the run was timed.
        assertTrue(map.binding.tvElapsedTime.text.toString(), map.binding.tvElapsedTime.text.toString() != "00:00:00")
        // A second click on the run cell ends the run; it is saved as a track whose name starts
        // with "Run ".
        cell(main, "run")
        val hub = StorageHub.getInstance()
        waitFor("the run saved as a track") { runBlocking { hub.database.trackDao().getAll() }.any { it.name.startsWith("Run ") } }
        map = shownMap(main)
        // After 61 idle seconds the run panel is hidden.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals(View.GONE, map.binding.runPanel.visibility)
    }

    @Test
    fun theXscaleAndRealityPanelsSetTheTileScaleAndTheOverlayAlpha() {
        val (main, map) = mapWithMe()
        cell(main, "xscale")
        var xscale: app.map.team.XScalePanelFragment? = null
        waitFor("the xScale panel") { xscale = main.supportFragmentManager.findFragmentByTag("XScalePanel") as? app.map.team.XScalePanelFragment; xscale?.binding != null }
        // Progress 75 gives a tile scale of 1.5, labelled "1.50x" and stored as 150.
        xscale!!.binding.seekBar.progress = 75
        assertEquals("1.50x", xscale!!.binding.label.text.toString())
        assertEquals(1.5f, map.binding.mapView.tilesScaleFactor, 0.001f)
        assertEquals(150, map._settingsStorage.prefs.getInt("map_xscale", 0))
        cell(main, "reality")
        var reality: app.map.team.RealityPanelFragment? = null
        waitFor("the reality panel") { reality = main.supportFragmentManager.findFragmentByTag("RealityPanel") as? app.map.team.RealityPanelFragment; reality?.binding != null }
        // Progress 20 is labelled "20%" and stored as 20, and the drag marker's alpha becomes 204.
        reality!!.binding.seekBar.progress = 20
        assertEquals("20%", reality!!.binding.label.text.toString())
        assertEquals(204, map.dragMarker!!.alpha)
        assertEquals(20, map._settingsStorage.prefs.getInt("map_reality", 0))
    }

    /** An MBTiles file as a map maker writes it: metadata and one tile. */
    private fun mbtiles(name: String, format: String): File {
        val file = File(app.filesDir, name)
        // Writes an SQLite file with the two MBTiles tables: metadata as name and value rows, and
        // tiles keyed by zoom, column and row.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            // Bounds are west, south, east, north; the offline test expects the map centred on
            // their middle, 45.5, 6.5.
            for ((k, v) in listOf("name" to "Valley", "format" to format, "minzoom" to "10", "maxzoom" to "14", "bounds" to "6.0,45.0,7.0,46.0"))
                db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf(k, v))
            // A blank 256 × 256 PNG serves as the one tile's data.
            val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            // MBTiles rows count from the south (TMS), so row 2630 at zoom 12 is map row 4095 −
            // 2630 = 1465, the index the offline test looks up.
            db.execSQL("INSERT INTO tiles VALUES (12, 2116, 2630, ?)", arrayOf<Any>(png))
        }
        return file
    }

    /** The device's document picker: the file the user picks, with its name and path. */
    class Documents : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers any query with one row: the display name from the URI's last path segment and
         * _data from its path query parameter.
         */
        override fun query(uri: android.net.Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            android.database.MatrixCursor(arrayOf("_display_name", "_data")).apply { addRow(arrayOf(uri.lastPathSegment, uri.getQueryParameter("path"))) }
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private fun pickFile(main: MainActivity, file: File) {
        cell(main, "open_map_file")
        // Clicking the open_map_file cell starts a document picker that waits for a result.
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The content URI names the file and carries its absolute path, which Documents returns as
        // _data.
        val uri = android.net.Uri.parse("content://docs.test/document/${file.name}?path=${file.absolutePath}")
        // Delivers the picked URI as a successful result to the pending picker request.
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun anOfflineMbtilesFileShowsAsTheMapAndAVectorOneIsRefused() {
        // Registers Documents under the docs.test authority that pickFile's URIs use.
        Robolectric.buildContentProvider(Documents::class.java).create("docs.test")
        val (main, map) = mapWithMe()
        val view = map.binding.mapView
        pickFile(main, mbtiles("vector.mbtiles", "pbf"))
        // The refusal text may appear in any visible TextView, so the whole window is searched.
        waitFor("the refusal") { drawnViewTexts(main).any { it.startsWith("Vector tiles (PBF format) are not supported") } }
        assertFalse(ShadowToast.showedToast("Offline map loaded: vector.mbtiles"))
        // After the refusal, the map keeps its online tile source.
        assertEquals("Tiritix#europe-basic", view.tileProvider.tileSource.name())

        pickFile(main, mbtiles("valley.mbtiles", "png"))
        // The PNG file then replaces the tile source.
        waitFor("the offline map") { view.tileProvider.tileSource.name() == "OfflineMBTiles" }
        assertEquals("Offline map loaded: valley.mbtiles", ShadowToast.getTextOfLatestToast())
        // The map is centred on the middle of the file's bounds, at zoom 12.
        assertEquals(45.5, view.mapCenter.latitude, 0.01)
        assertEquals(6.5, view.mapCenter.longitude, 0.01)
        assertEquals(12.0, view.zoomLevelDouble, 0.01)
        // Column 2116, row 1465 at zoom 12 is the file's one tile, counted in map rows.
        waitFor("the file's tile on the map") { draw(map); view.tileProvider.getMapTile(MapTileIndex.getTileIndex(12, 2116, 1465)) != null }
    }

    private fun drawnViewTexts(main: MainActivity): List<String> {
        val out = ArrayList<String>()
        // Collects the text of each TextView that is shown, walking the view tree depth first.
        fun walk(v: View) { if (v is TextView && v.isShown) out.add(v.text.toString()); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(main.window.decorView)
        return out
    }
}
