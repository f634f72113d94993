/*
 * Drives the track manager screen through the real activity, on top of DrawerJobsBase. Each test
 * goes online, signs in a new account and opens the screen from the drawer. It then acts as the
 * user would: clicking buttons, filling dialogs and answering the system document picker with
 * content streams registered for fixed Uris. Group and track work completes asynchronously, so
 * every step waits with waitFor on something visible, such as a listed row, a toast or a drawn map
 * line. It then checks the outcome in the Room database through StorageHub.
 */
package app.trackmanager

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.DashPathEffect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.storage.StorageHub
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import testsupport.DrawerJobsBase
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Timer
import kotlin.concurrent.timerTask

@RunWith(RobolectricTestRunner::class)
class TrackManagerJobsTest : DrawerJobsBase() {

    /**
     * A getter, so the hub is looked up at each use rather than when the test object is built.
     */
    private val db get() = StorageHub.getInstance().database

    /**
     * The latest alert dialog shown; the helpers rely on each step opening a new one.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Clicks one of the dialog's buttons, then calls waitFor with a condition that is always true,
     * leaving any real wait to the caller's own waitFor.
     */
    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        waitFor("the dialog's work") { true }
    }

    /**
     * Finds a group's row among the container's children by its name text; returns null when no
     * row shows that name, which callers use to wait for a group to appear.
     */
    private fun groupRow(tm: TrackManagerFragment, name: String): View? {
        val groups = tm.binding!!.groupsContainer
        return (0 until groups.childCount).map { groups.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.groupName).text == name }
    }

    /**
     * The create dialog's view is the EditText itself; after confirming, this waits for the new
     * row and returns it.
     */
    private fun newGroup(tm: TrackManagerFragment, name: String): View {
        tm.binding!!.btnCreateGroup.performClick()
        (dialog().let { shadowOf(it).view } as EditText).setText(name)
        press(dialog(), AlertDialog.BUTTON_POSITIVE)
        waitFor("group $name listed") { groupRow(tm, name) != null }
        return groupRow(tm, name)!!
    }

    /**
     * The same name always gives the same Uri, so a stream registered for it is the one the app
     * opens after the pick.
     */
    private fun document(name: String) = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2F$name")

    /** The user picks [uri] in the system's document picker that the screen started. */
    private fun pick(main: MainActivity, uri: Uri) {
        var started: Intent? = null
        // The picker is recognised by an action ending in _DOCUMENT, which both
        // ACTION_OPEN_DOCUMENT and ACTION_CREATE_DOCUMENT share.
        waitFor("the document picker") {
            started = shadowOf(main).nextStartedActivityForResult?.intent
            started?.action?.endsWith("_DOCUMENT") == true
        }
        // Answers the started request with RESULT_OK and the chosen Uri, as the picker would.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** A new document the user names in the picker; what the app writes into it. */
    private fun pickNewDocument(main: MainActivity, name: String): ByteArrayOutputStream {
        val written = ByteArrayOutputStream()
        // The output stream is registered before the pick, so whatever the app writes lands in the
        // returned buffer.
        shadowOf(main.contentResolver).registerOutputStream(document(name), written)
        pick(main, document(name))
        return written
    }

    private fun hikeGpx(): String {
        // Twelve points one minute apart, each 0.001° further north: latitude runs from 48.100 to
        // 48.111, ending on the Summit waypoint.
        val points = (0 until 12).joinToString("\n") {
            """<trkpt lat="${48.1 + it * 0.001}" lon="11.5"><ele>500</ele><time>2024-05-01T10:${"%02d".format(it)}:00Z</time></trkpt>"""
        }
        // Two waypoints and one track named hike; the import stores the waypoints as POIs.
        return """<?xml version="1.0"?><gpx version="1.1"><wpt lat="48.1" lon="11.5"><name>Start hut</name></wpt>
            <wpt lat="48.111" lon="11.5"><name>Summit</name></wpt><trk><name>hike</name><trkseg>$points</trkseg></trk></gpx>"""
    }

    /** Presses Import GPX, chooses [group] and picks a file holding [gpx], as the user does. */
    private fun startImport(main: MainActivity, tm: TrackManagerFragment, group: String, gpx: String = hikeGpx()) {
        tm.binding!!.btnImport.performClick()
        // Waits until the group chooser shows as a list dialog before reading its adapter.
        waitFor("the group chooser") { dialog()?.isShowing == true && dialog().listView != null }
        val groups = dialog().listView.adapter
        // Clicks the item equal to the group name; first throws if that group is not offered.
        shadowOf(dialog()).clickOnItem((0 until groups.count).first { groups.getItem(it) == group })
        // The input stream is registered before the pick, so the app reads the given GPX text.
        shadowOf(main.contentResolver).registerInputStream(document("hike.gpx"), gpx.byteInputStream())
        pick(main, document("hike.gpx"))
    }

    /** Imports the hike into [group] with the Import GPX button, as the user does; the track's row. */
    private fun importInto(main: MainActivity, tm: TrackManagerFragment, group: String): View {
        startImport(main, tm, group)
        // "1 track" on the group row marks the end of the import. The group header is then clicked
        // to expand the row, so its first track row can be returned.
        waitFor("the imported track listed") { groupRow(tm, group)?.findViewById<TextView>(R.id.tvTrackCount)?.text == "1 track" }
        val row = groupRow(tm, group)!!
        row.findViewById<View>(R.id.groupHeader).performClick()
        return row.findViewById<android.view.ViewGroup>(R.id.tvTracksContainer).getChildAt(0)
    }

    private fun openTracks(): Pair<MainActivity, TrackManagerFragment> {
        // Each caller gets the main activity and the open track manager screen, ready for use.
        online()
        val main = signIn(newAccount())
        return main to openFromDrawer(main, "tracks", TrackManagerFragment::class.java)
    }

    @Test
    fun trackGroupsAreCreatedRenamedAndDeleted() {
        val (_, tm) = openTracks()
        val row = newGroup(tm, "Hikes")
        row.findViewById<ImageButton>(R.id.btnGroupEdit).performClick()
        (shadowOf(dialog()).view as EditText).setText("Walks")
        press(dialog(), AlertDialog.BUTTON_POSITIVE)
        waitFor("group renamed") { groupRow(tm, "Walks") != null }
        groupRow(tm, "Walks")!!.findViewById<ImageButton>(R.id.btnGroupDelete).performClick()
        press(dialog(), AlertDialog.BUTTON_POSITIVE)
        waitFor("group deleted") { tm.binding!!.tvEmpty.visibility == View.VISIBLE }
        // After deletion, the database holds no track group at all.
        assertEquals(0, runBlocking { db.trackGroupDao().getAll() }.size)

        // a name of blanks, new or renamed, starts nothing
        newGroup(tm, "Trips").findViewById<ImageButton>(R.id.btnGroupEdit).performClick()
        (shadowOf(dialog()).view as EditText).setText("   ")
        press(dialog(), AlertDialog.BUTTON_POSITIVE)
        tm.binding!!.btnCreateGroup.performClick()
        (shadowOf(dialog()).view as EditText).setText("   ")
        press(dialog(), AlertDialog.BUTTON_POSITIVE)
        newGroup(tm, "Hikes")
        // Only the two named groups exist: the blank rename left Trips as it was, and the blank
        // create made nothing.
        assertEquals(setOf("Trips", "Hikes"), runBlocking { db.trackGroupDao().getAll() }.map { it.name }.toSet())
    }

    @Test
    fun aTruncatedGpxFileFailsToImport() {
        val (main, tm) = openTracks()
        newGroup(tm, "Imports")
        // Cutting at "</trkseg>" drops the segment's closing tag and everything after it, so no
        // complete segment is left to import.
        startImport(main, tm, "Imports", hikeGpx().substringBefore("</trkseg>"))
        waitFor("the import's failure", 10_000) { ShadowToast.getTextOfLatestToast() == "Import failed — no valid track segments found" }
        // A failed import stores no track.
        assertEquals(0, runBlocking { db.trackDao().getAll() }.size)
    }

    @Test
    fun gpxImportStoresTheTrackAndItsWaypointsAsPois() {
        val (main, tm) = openTracks()
        newGroup(tm, "Imports")
        val track = importInto(main, tm, "Imports")
        assertEquals("hike", track.findViewById<TextView>(R.id.tvTrackName).text)
        // The toast text doubles as the assertion message, so a failure shows what the toast
        // actually said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("+ 2 waypoints as POI"))
        val pois = runBlocking { StorageHub.getInstance().mapStore.getAllPois() }.map { it.name }
        assertEquals(setOf("Start hut", "Summit"), pois.toSet())
    }

    @Test
    fun aTrackIsShownHiddenZoomedToRestyledAndDeleted() {
        val (main, tm) = openTracks()
        newGroup(tm, "Imports")
        val row = importInto(main, tm, "Imports")
        val id = runBlocking { db.trackDao().getAll() }.single().id
        // The map fragment is a child of the nav host's fragment; exactly one is expected.
        val map = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.filterIsInstance<MapFragment>().single()
        // The track is drawn as a Polyline whose id is TRACK_LINE_ followed by the track's
        // database id.
        fun drawn() = map.binding.mapView.overlays.any { it is Polyline && it.id == "TRACK_LINE_$id" }
        waitFor("the imported track drawn") { drawn() }
        // Unchecking removes the line from the map; checking the box again redraws it.
        row.findViewById<CheckBox>(R.id.chkVisible).performClick()
        waitFor("the hidden track gone from the map") { !drawn() }
        row.findViewById<CheckBox>(R.id.chkVisible).performClick()
        waitFor("the shown track drawn") { drawn() }

        row.findViewById<View>(R.id.btnTrackEdit).performClick()
        val edit = shadowOf(dialog()).view
        edit.findViewById<EditText>(R.id.trackNameInput).setText("Ridge")
        // Spinner position 2 is stored as "dotted", and opacity position 1 draws at alpha 127, as
        // the assertions below expect.
        edit.findViewById<Spinner>(R.id.lineStyleSpinner).setSelection(2)
        edit.findViewById<Spinner>(R.id.opacitySpinner).setSelection(1)
        press(dialog(), AlertDialog.BUTTON_POSITIVE)
        waitFor("the track restyled") { runBlocking { db.trackDao().getAll() }.single().name == "Ridge" }
        assertEquals("dotted", runBlocking { db.trackDao().getAll() }.single().lineStyle)
        fun line() = map.binding.mapView.overlays.filterIsInstance<Polyline>().single { it.id == "TRACK_LINE_$id" }.outlinePaint
        // An alpha of 127 is half of 255 with the fraction dropped, and dotted is drawn through a
        // DashPathEffect.
        waitFor("the track drawn at 50% and dotted") { line().alpha == 127 && line().pathEffect is DashPathEffect }

        val restyled = groupRow(tm, "Imports")!!.findViewById<android.view.ViewGroup>(R.id.tvTracksContainer).getChildAt(0)
        restyled.findViewById<View>(R.id.btnTrackDelete).performClick()
        press(dialog(), AlertDialog.BUTTON_POSITIVE)
        waitFor("the track deleted") { runBlocking { db.trackDao().getAll() }.isEmpty() }

        newGroup(tm, "Again")
        // After the delete, a second import into a new group gives a row whose click zooms the map
        // to the track.
        importInto(main, tm, "Again").findViewById<View>(R.id.trackClickableArea).performClick()
        // Advances the main looper by a second so the zoom can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, main.drawerContentContainer.visibility)
        // Zooming hides the drawer content and centres on the track: 48.1055 is midway between
        // 48.100 and 48.111, checked within 0.01.
        assertEquals(48.1055, map.binding.mapView.mapCenter.latitude, 0.01)
    }

    @Test
    fun aTrackZoomedToBeforeTheFirstPositionCentresTheMap() {
        // a zoom that never returns (osmdroid spins on the main thread, deaf to interrupts) is stopped after a minute
        val test = Thread.currentThread()
        // A daemon Timer stops the test thread after 60 s; finally cancels it once the zoom
        // returns.
        val limit = Timer(true).apply { schedule(timerTask { @Suppress("DEPRECATION") test.stop() }, 60_000) }
        try { zoomBeforeTheFirstPosition() } finally { limit.cancel() }
    }

    private fun zoomBeforeTheFirstPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)  // the map waits for its first position, hidden
        val (main, tm) = openTracks()
        val map = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.filterIsInstance<MapFragment>().single()
        // Before any position arrives, the map view is GONE, so the zoom is asked for while the
        // map is hidden.
        assertEquals(View.GONE, map.binding.mapView.visibility)
        newGroup(tm, "Imports")
        importInto(main, tm, "Imports").findViewById<View>(R.id.trackClickableArea).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the first position comes as the service leaves it: stored, then announced
        runBlocking { StorageHub.getInstance().syncStore.saveLocation(PozCore(48.3, 11.7, 5f), false) }
        // This is the broadcast that tells the map a new position is stored.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("com.calvivan.xopoz.POSITION_UPDATE"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, map.binding.mapView.visibility)
        // Once shown, the map is centred on the track, not on the 48.3 fix, so the zoom asked for
        // while hidden is kept until the map appears.
        assertEquals(48.1055, map.binding.mapView.mapCenter.latitude, 0.01)
    }

    @Test
    fun aTrackIsMadeFromTheRecordedHistory() {
        val (_, tm) = openTracks()
        val trail = StorageHub.getInstance().syncStore
        // the last 12 seconds: within the dialog's default range (today from midnight) at any time of day
        val start = DateTime.now().toTimestamp() - 12_000
        // Twelve fixes one second apart, the last at the present moment, each 0.001° further
        // north.
        runBlocking { (0 until 12).forEach { trail.saveLocation(PozCore(48.2 + it * 0.001, 11.6, 5f, DateTime.fromTimestamp(start + it * 1_000L)), false) } }
        newGroup(tm, "Mine")
        tm.binding!!.btnCreateTrack.performClick()
        waitFor("the create-track dialog") { dialog()?.isShowing == true }
        val form = shadowOf(dialog()).view
        form.findViewById<EditText>(R.id.etTrackName).setText("Morning")
        // The dates are left at their defaults, so confirming with just a name must take in all
        // twelve fixes.
        form.findViewById<View>(R.id.btnConfirm).performClick()
        waitFor("the track listed") { groupRow(tm, "Mine")?.findViewById<TextView>(R.id.tvTrackCount)?.text == "1 track" }
        val track = runBlocking { db.trackDao().getAll() }.single()
        assertEquals("Morning", track.name)
        assertEquals(12, track.pointCount)
    }

    @Test
    fun aTrackIsExportedAsGpx() {
        val (main, tm) = openTracks()
        newGroup(tm, "Imports")
        importInto(main, tm, "Imports")
        tm.binding!!.btnExport.performClick()
        waitFor("the export dialog") { dialog()?.isShowing == true }
        // Confirming the export opens the create-document picker, which pickNewDocument answers.
        shadowOf(dialog()).view.findViewById<View>(R.id.btnConfirmExport).performClick()
        val out = pickNewDocument(main, "hike-export.gpx")
        // The toast gives the number of points written, and the file must hold one trkpt element
        // for each.
        waitFor("the export written") { ShadowToast.getTextOfLatestToast() == "Exported 12 points to GPX" }
        assertEquals(12, Regex("<trkpt").findAll(out.toString()).count())
    }

    @Test
    fun theHistoryIsExportedToGpxAndCsv() {
        online()
        val main = signIn(newAccount())
        val trail = StorageHub.getInstance().syncStore
        runBlocking { (0 until 3).forEach { trail.saveLocation(PozCore(48.3 + it * 0.01, 11.7, 5f), false) } }
        // Format 0 is GPX, recognised by a trkpt element; format 1 is CSV, recognised by the first
        // fix's latitude text.
        for ((format, mark) in listOf(0 to "<trkpt", 1 to "48.3")) {
            main.binding.menuScrollView!!.findViewWithTag<View>("export_trail").performClick()
            var chooser: DialogFragment? = null
            // The dialog fragment is found by its tag and waited on until its dialog shows.
            waitFor("the format chooser") { chooser = main.supportFragmentManager.findFragmentByTag("ExportTrailDialog") as? DialogFragment; chooser?.dialog?.isShowing == true }
            val form = chooser!!.requireView()
            form.findViewById<android.widget.RadioButton>(if (format == 0) R.id.exportGpxRadio else R.id.exportCsvRadio).isChecked = true
            form.findViewById<View>(R.id.exportConfirmButton).performClick()
            // Each format gets its own document name and buffer, so the second pass cannot pass on
            // the first pass's output.
            val out = pickNewDocument(main, "trail$format")
            waitFor("the history written") { out.size() > 0 }
            assertTrue(out.toString().contains(mark))
        }
    }
}
