/*
 * Runs each job of the Points tab the way a user would under Robolectric: clicking views, filling
 * dialogs and file pickers, then checking the outcome in the remote API, in the local map store
 * from StorageHub, and in the tab's rows and toasts. Tab fragments are found inside the nav host's
 * child fragment manager. Folder and shared-group rows are found by the "name (" prefix of their
 * label, and dialogs by the latest showing dialog that holds a given view. The setup helpers seed
 * local storage, open the tab so its start sync pushes the data, and wait until the server holds
 * it before a test acts. Every effect that lands asynchronously is awaited through waitFor instead
 * of being asserted straight after the click.
 */
package com.calvivan.xopoz.ui.points

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ColorPalette
import app.remote.ApiClientProvider
import app.storage.StorageHub
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.ui.map.MapFragment
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.TeamsSteps

/** The Points tab's jobs, each as a user runs it against the stand-in server (issue 15). */
@RunWith(RobolectricTestRunner::class)
class PointsJobsTest : TeamsSteps() {

    /**
     * Clicks the bottom-nav item, then polls the nav host's child fragments for the first one of
     * type F. Requiring a non-null view keeps a fragment that is still being created from being
     * returned before its binding can be used.
     */
    private inline fun <reified F : Fragment> tab(main: MainActivity, item: Int): F {
        main.binding.navView.findViewById<View>(item).performClick()
        var shown: F? = null
        waitFor("the tab ${F::class.simpleName}") {
            // The result is stored outside the lambda so the found fragment outlives the wait; a
            // null anywhere in the chain yields null and the check runs again.
            shown = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.fragments
                ?.filterIsInstance<F>()?.firstOrNull()?.takeIf { it.view != null }
            shown != null
        }
        return shown!!
    }

    /**
     * R.id.points_list is the bottom-nav item that opens PointsFragment.
     */
    private fun pointsTab(main: MainActivity) = tab<PointsFragment>(main, R.id.points_list)

    /**
     * Reads the groups directly through the API client rather than the app's store, so assertions
     * see what actually reached the server; runBlocking lets the suspend call run inside a waitFor
     * check.
     */
    private fun serverGroups(): List<PoiGroup> = runBlocking { ApiClientProvider.instance!!.getPoiRoot().ok().groups }

    /**
     * The local counterpart of serverGroups, read from the map store that the tab lists.
     */
    private fun localGroups(): List<PoiGroup> = runBlocking { StorageHub.get().mapStore.getAllGroups() }

    /** The folder row of the private list whose name starts with [name]. */
    private fun folder(points: PointsFragment, name: String): View? {
        // Each child of privateContainer is one folder row whose folderName label includes a
        // count.
        val list = points.binding.privateContainer
        // Matching "$name (" rather than the bare name skips the count, so "Huts" matches a label
        // "Huts (1)" but not "Huts2 (0)"; the result is null until the row is built, which lets
        // callers poll it.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.folderName).text.startsWith("$name (") }
    }

    /**
     * Waits for the row, clicks its header, and returns folderContent, whose children the callers
     * read as POI rows.
     */
    private fun openFolder(points: PointsFragment, name: String): LinearLayout {
        waitFor("the folder $name") { folder(points, name) != null }
        val row = folder(points, name)!!
        row.findViewById<View>(R.id.folderHeader).performClick()
        return row.findViewById(R.id.folderContent)
    }

    private fun dialog(what: String, id: Int): Dialog {
        // The dialog must both be showing and contain the given view id, so an earlier dialog that
        // ShadowDialog still reports as latest does not satisfy the wait.
        waitFor(what) { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * There is no wait here: callers click a delete button first, and this assumes its
     * confirmation is already the latest dialog and is an AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** Signed in with a private POI "Upper hut" in the folder "Huts", which the tab's start sync pushed. */
    private fun signedInWithPoi(vararg folders: String): Pair<MainActivity, PointsFragment> {
        // A fresh account each time keeps the server and local groups of one test apart from
        // another's.
        val main = signIn(newAccount())
        runBlocking {
            // Saved straight into local storage, not through the UI, so only the tab's start sync
            // can put it on the server.
            StorageHub.get().mapStore.savePoi(45.5, 7.25, 30, "Huts", "Upper hut")
            // Extra folders named by the caller get the palette's default colour and hold no POI.
            for (name in folders) StorageHub.get().mapStore.insertGroup(name, ColorPalette.defaultHex)
        }
        val points = pointsTab(main)
        // Waiting on the server first means later edits act on a POI that already has its server
        // copy.
        waitFor("the POI on the server") { serverGroups().any { g -> g.name == "Huts" && g.points.any { it.name == "Upper hut" } } }
        waitFor("the folder listed") { folder(points, "Huts") != null }
        // The activity is returned too, for tests that go on to use the map tab or the file
        // picker.
        return main to points
    }

    /** The file picker's request that the screen started (the activity's other requests are passed by). */
    private fun picker(main: MainActivity, action: String): Intent {
        var request: Intent? = null
        // Robolectric hands out each started-for-result intent once, so requests with another
        // action are consumed and skipped until one with the wanted action appears.
        waitFor("the file picker") { request = shadowOf(main).nextStartedActivityForResult?.intent; request?.action == action }
        return request!!
    }

    /** The list pulled down: the drag starts the spinner; the layout's refresh listener is called as at the end of its animation (not run here). */
    private fun pull(swipe: SwipeRefreshLayout) {
        // Every event uses time 0 and the horizontal centre of the layout; only the y position
        // changes.
        fun touch(action: Int, y: Int) = swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, swipe.width / 2f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 10)
        // Fifty moves of 20 px each carry the drag from y=10 down to y=1000, far past the distance
        // that starts a refresh.
        for (y in 20..1000 step 20) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, 1000)
        // The spinner state shows that the gesture itself was recognised as a pull.
        assertTrue("the pull starts a refresh", swipe.isRefreshing)
        // The private mListener field is read by reflection and onRefresh is called directly,
        // because the listener is normally called only after the release animation, which is not
        // run here.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Signed in, in team "Alpha" (made on the Teams tab), with its shared group "Meeting points" holding "Gate", pushed; the shared tab open. */
    private fun signedInWithSharedPoi(): PointsFragment {
        val main = signIn(newAccount())
        // The team is made through the Teams tab, so it is the only team stored, which the next
        // line relies on.
        openTeams(main).create("Alpha")
        val team = StorageHub.get().prefStore.loadTeams()!!.single()
        // Saving under the team's secId is what makes "Meeting points" a shared group of that team
        // rather than a private folder.
        runBlocking { StorageHub.get().mapStore.savePoi(45.5, 7.25, 30, "Meeting points", "Gate", false, team.secId) }
        val points = pointsTab(main)
        // The server group is matched by teamSecId, not by name, so a private group of the same
        // name cannot satisfy this wait.
        waitFor("the shared POI on the server") { serverGroups().any { g -> g.teamSecId == team.secId && g.points.any { it.name == "Gate" } } }
        points.binding.tabShared.performClick()
        waitFor("the shared group") { sharedGroup(points, "Meeting points") != null }
        return points
    }

    /** The row of the team's shared group whose name starts with [name]. */
    private fun sharedGroup(points: PointsFragment, name: String): View? {
        // Only the first card of sharedContainer is read, which holds while the account is in one
        // team; null until the card or its group list exists, so waits retry.
        val groups = points.binding.sharedContainer.getChildAt(0)?.findViewById<LinearLayout>(R.id.teamCardGroups) ?: return null
        return (0 until groups.childCount).map { groups.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.folderName).text.startsWith("$name (") }
    }

    @Test
    fun theTabsShowTheFoldersTheTeamsGroupsAndTheEmptyState() {
        val main = signIn(newAccount())
        var points = pointsTab(main)
        // A new account has no POIs, so the private tab opens on the empty state.
        waitFor("the empty state") { points.binding.emptyState.visibility == View.VISIBLE }
        assertTrue(points.binding.emptyState.text.startsWith("No points yet"))
        points.binding.tabShared.performClick()
        // The same emptyState view serves both tabs; on the shared tab it reports that there are
        // no teams.
        waitFor("no teams") { points.binding.emptyState.text == "No teams yet" && points.binding.emptyState.visibility == View.VISIBLE }
        runBlocking { StorageHub.get().mapStore.savePoi(45.5, 7.25, 30, "Huts", "Upper hut") } // as the map's add does
        // Runs a private load to its end while the shared tab is in front: the assertions below
        // require it to leave the shared tab's empty text and visibility untouched.
        runBlocking { points.displayPointsByFolder() }  // a private load that ends while the shared tab is open
        assertEquals("No teams yet", points.binding.emptyState.text.toString())
        assertEquals(View.VISIBLE, points.binding.emptyState.visibility)
        // Back on the private tab, the POI saved above appears as a folder with a count of 1 and
        // the empty state is hidden.
        points.binding.tabPrivate.performClick()
        waitFor("the folder with its POI") { folder(points, "Huts") != null }
        assertEquals("Huts (1)", folder(points, "Huts")!!.findViewById<TextView>(R.id.folderName).text.toString())
        assertEquals(View.GONE, points.binding.emptyState.visibility)

        // A private folder with the same name as the shared group created below; the checks
        // further on show the two names do not clash.
        runBlocking { StorageHub.get().mapStore.savePoi(45.5, 7.25, 30, "Meeting points", "Bench") } // a private folder of the shared group's name
        openTeams(main).create("Alpha")
        // The tab is looked up again after the Teams tab was shown in between.
        points = pointsTab(main)
        points.binding.tabShared.performClick()
        val shared = points.binding.sharedContainer
        waitFor("the team's card") { shared.childCount == 1 }
        // The add button above the shared list opens the same editGroupName and btnCreate dialog
        // as a private folder.
        points.binding.addTeamGroup.performClick()
        val add = dialog("the new group dialog", R.id.editGroupName)
        add.findViewById<EditText>(R.id.editGroupName).setText("Meeting points")
        add.findViewById<View>(R.id.btnCreate).performClick()
        waitFor("the shared group in the team's card") {
            shared.getChildAt(0)?.findViewById<LinearLayout>(R.id.teamCardGroups)?.childCount == 1
        }
        // The card title counts groups, so one group reads "Alpha (1 groups)".
        assertEquals("Alpha (1 groups)", shared.getChildAt(0).findViewById<TextView>(R.id.teamCardTitle).text.toString())
        // Only a non-private group counts here, which tells the shared group apart from the
        // private folder "Meeting points".
        waitFor("the shared group on the server") { serverGroups().any { !it.isPrivate && it.name == "Meeting points" } }
    }

    @Test
    fun aPoiAddedOnTheMapIsListedInItsFolder() {
        val main = signIn(newAccount())
        val points = pointsTab(main)
        points.binding.addFolder.performClick()
        dialog("the new folder dialog", R.id.editGroupName).apply {
            findViewById<EditText>(R.id.editGroupName).setText("Huts")
            findViewById<View>(R.id.btnCreate).performClick()
        }
        waitFor("the folder") { folder(points, "Huts") != null }
        val map = tab<MapFragment>(main, R.id.map_here)
        map.binding.b.performClick()
        val add = dialog("the POI dialog", R.id.et_private_poi_limit)
        add.findViewById<EditText>(R.id.et_private_poi_limit).setText("Upper hut")
        val groups = add.findViewById<Spinner>(R.id.spinner_private_group)
        // Picks the spinner position whose item is "Huts"; first throws if the folder made above
        // is not offered.
        groups.setSelection((0 until groups.count).first { groups.getItemAtPosition(it) == "Huts" })
        add.findViewById<View>(R.id.btn_poi_create).performClick()
        waitFor("the POI on the server") { serverGroups().any { g -> g.name == "Huts" && g.points.any { it.name == "Upper hut" } } }
        // The tab is looked up again because the map tab was shown in between.
        val content = openFolder(pointsTab(main), "Huts")
        waitFor("the POI row") { content.childCount == 1 }
        assertEquals("Upper hut", content.getChildAt(0).findViewById<TextView>(R.id.pointName).text.toString())
    }

    @Test
    fun aPoiIsEdited() {
        val (_, points) = signedInWithPoi()
        openFolder(points, "Huts").getChildAt(0).findViewById<View>(R.id.pointEdit).performClick()
        // The edit dialog is recognised by its title field; it also holds the description, the
        // radius and the folder spinner.
        val edit = dialog("the edit dialog", R.id.point_title_edit)
        edit.findViewById<EditText>(R.id.point_title_edit).setText("Lower hut")
        edit.findViewById<EditText>(R.id.point_content_edit).setText("by the lake")
        edit.findViewById<EditText>(R.id.point_radius_edit).setText("80")
        edit.findViewById<View>(R.id.save_button).performClick()
        // All three edited fields must have reached the server together: name, description and
        // radius 80.
        waitFor("the edit on the server") {
            serverGroups().single().points.single().let { it.name == "Lower hut" && it.description == "by the lake" && it.radius == 80 }
        }
        assertEquals("Point updated", ShadowToast.getTextOfLatestToast())
        waitFor("the row renamed") { folder(points, "Huts")?.findViewById<LinearLayout>(R.id.folderContent)?.getChildAt(0)
            ?.findViewById<TextView>(R.id.pointName)?.text?.toString() == "Lower hut" }
    }

    @Test
    fun aPoiIsDeleted() {
        val (_, points) = signedInWithPoi()
        openFolder(points, "Huts").getChildAt(0).findViewById<View>(R.id.pointDelete).performClick()
        confirm()
        waitFor("the POI gone from the server") { serverGroups().single().points.isEmpty() }
        // Once the server shows the delete, the local store must already hold no POI in the folder
        // as well.
        assertTrue(localGroups().single().points.isEmpty())
        // The folder itself stays, now labelled with a count of 0.
        waitFor("the folder shows no POI") { folder(points, "Huts")?.findViewById<TextView>(R.id.folderName)?.text == "Huts (0)" }
    }

    @Test
    fun aFolderIsCreated() {
        val main = signIn(newAccount())
        val points = pointsTab(main)
        points.binding.addFolder.performClick()
        val add = dialog("the new folder dialog", R.id.editGroupName)
        add.findViewById<EditText>(R.id.editGroupName).setText("Huts")
        // Spinner position 2 must yield ColorPalette.hexColors[2] on the server, so the colour
        // spinner lists the palette in its own order.
        add.findViewById<Spinner>(R.id.spinnerColor).setSelection(2)
        add.findViewById<View>(R.id.btnCreate).performClick()
        waitFor("the folder listed") { folder(points, "Huts") != null }
        waitFor("the folder on the server") { serverGroups().any { it.name == "Huts" && it.isPrivate } }
        assertEquals(ColorPalette.hexColors[2], serverGroups().single().htmlColor)
    }

    @Test
    fun aFolderIsRenamed() {
        val (_, points) = signedInWithPoi()
        // Renaming goes through the folder row's edit button, whose dialog uses folderNameInput
        // and btnEdit.
        folder(points, "Huts")!!.findViewById<View>(R.id.folderEdit).performClick()
        val edit = dialog("the folder dialog", R.id.folderNameInput)
        edit.findViewById<EditText>(R.id.folderNameInput).setText("Cabins")
        edit.findViewById<View>(R.id.btnEdit).performClick()
        waitFor("the folder renamed on the server") { serverGroups().single().name == "Cabins" }
        waitFor("the folder renamed in the list") { folder(points, "Cabins") != null }
        // The rename is checked on three sides: server, list label and local store.
        assertEquals("Cabins", localGroups().single().name)
    }

    @Test
    fun aFolderIsRecoloured() {
        val (_, points) = signedInWithPoi()
        val before = serverGroups().single().htmlColor
        // The first palette entry whose hex differs from the current colour, compared ignoring
        // case, so the selection is a real change.
        val other = ColorPalette.hexColors.indexOfFirst { !(it as String).equals(before, ignoreCase = true) }
        folder(points, "Huts")!!.findViewById<View>(R.id.folderEdit).performClick()
        val edit = dialog("the folder dialog", R.id.folderColorSpinner)
        edit.findViewById<Spinner>(R.id.folderColorSpinner).setSelection(other)
        edit.findViewById<View>(R.id.btnEdit).performClick()
        waitFor("the new colour on the server") { serverGroups().single().htmlColor == ColorPalette.hexColors[other] }
        // The toast is read right after the server shows the colour; the local store must hold the
        // same hex.
        assertEquals("Group color updated", ShadowToast.getTextOfLatestToast())
        assertEquals(ColorPalette.hexColors[other], localGroups().single().htmlColor)
    }

    @Test
    fun aFolderIsDeletedWithItsPois() {
        val (_, points) = signedInWithPoi()
        folder(points, "Huts")!!.findViewById<View>(R.id.folderDelete).performClick()
        confirm()
        // Deleting the folder removes its POI as well: the server and the local store both end
        // with no groups, and the tab shows its empty state.
        waitFor("the folder gone from the server") { serverGroups().isEmpty() }
        assertTrue(localGroups().isEmpty())
        waitFor("the empty state") { points.binding.emptyState.visibility == View.VISIBLE }
    }

    @Test
    fun aPoiIsMovedToAnotherFolder() {
        // "Cabins" is added as an empty second folder to move the POI into.
        val (_, points) = signedInWithPoi("Cabins")
        // Both folders must be on the server before the move, or the target would have no server
        // group yet.
        waitFor("both folders on the server") { serverGroups().size == 2 }
        openFolder(points, "Huts").getChildAt(0).findViewById<View>(R.id.pointEdit).performClick()
        val edit = dialog("the edit dialog", R.id.group_name_spinner)
        val folders = edit.findViewById<Spinner>(R.id.group_name_spinner)
        folders.setSelection((0 until folders.count).first { folders.getItemAtPosition(it) == "Cabins" })
        edit.findViewById<View>(R.id.save_button).performClick()
        waitFor("the POI in the other folder on the server") {
            // The POI counts as moved only when it is in "Cabins" and gone from "Huts" on the
            // server.
            serverGroups().let { gs -> gs.single { it.name == "Cabins" }.points.size == 1 && gs.single { it.name == "Huts" }.points.isEmpty() }
        }
        assertEquals("Point updated and moved to Cabins", ShadowToast.getTextOfLatestToast())
        waitFor("the list") { folder(points, "Cabins")?.findViewById<TextView>(R.id.folderName)?.text == "Cabins (1)" }
    }

    @Test
    fun aPoiIsShownOnTheMap() {
        val (main, points) = signedInWithPoi()
        // A click on the POI row itself, not on its buttons, opens the map tab.
        openFolder(points, "Huts").getChildAt(0).performClick()
        var map: MapFragment? = null
        waitFor("the map tab") {
            map = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.fragments
                ?.filterIsInstance<MapFragment>()?.firstOrNull()?.takeIf { it.view != null }
            map != null
        }
        waitFor("the map centred on the POI") {
            // Advancing the main looper by 100 ms on each check lets the map's move to the POI
            // make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The centre must lie within 1e-4 degrees of the POI's 45.5, 7.25 in both latitude and
            // longitude.
            map!!.binding.mapView.mapCenter.let { Math.abs(it.latitude - 45.5) < 1e-4 && Math.abs(it.longitude - 7.25) < 1e-4 }
        }
    }

    @Test
    fun syncPushesLocalPoisAndPullsTheServersOnSwipe() {
        val (_, points) = signedInWithPoi()
        // A moment later (the server stamps changes by the second), another device of the same user
        // adds a POI to the folder on the server.
        val huts = serverGroups().single()
        // 1100 ms gives the server's second-resolution stamp a later value than the first push.
        Thread.sleep(1100)
        runBlocking {
            // A copy of the existing point with a new secId and name, so the server holds a second
            // POI that this device has never seen.
            ApiClientProvider.instance!!.createPoi(huts.secId, huts.points.single().copy(secId = "other-device-poi", name = "Spring")).ok()
        }
        pull(points.binding.privateRefresh)
        // The label goes from "Huts (1)" to "Huts (2)" only once the pull has brought in the new
        // POI.
        waitFor("the pulled POI in the list") { folder(points, "Huts")?.findViewById<TextView>(R.id.folderName)?.text == "Huts (2)" }
        assertTrue(localGroups().single().points.any { it.name == "Spring" })
        // The spinner has to be turned off once the sync ends.
        waitFor("the refresh indicator off") { !points.binding.privateRefresh.isRefreshing }
    }

    @Test
    fun aBackupIsExportedAsJson() {
        val (main, points) = signedInWithPoi()
        points.binding.exportButton.performClick()
        // The export asks for a place to create a document; the test answers with a file in the
        // cache folder.
        val request = picker(main, Intent.ACTION_CREATE_DOCUMENT)
        val file = File(main.cacheDir, "backup.json")
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("the backup written") { file.exists() && file.length() > 0 }
        // The name appears quoted, as a JSON string value.
        assertTrue(file.readText().contains("\"Upper hut\""))
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == "Points backup exported successfully" }
    }

    @Test
    fun aBackupIsRestoredFromJson() {
        val (main, points) = signedInWithPoi()
        val backup = File(main.cacheDir, "backup.json")
        // The backup is written from the local store while it still holds the POI, before the
        // delete below.
        backup.writeText(kotlinx.serialization.json.Json.encodeToString(
            com.calvivan.xopoz.model.PoiRoot.serializer(), runBlocking { StorageHub.get().mapStore.getPoiRoot() }))
        openFolder(points, "Huts").getChildAt(0).findViewById<View>(R.id.pointDelete).performClick()
        confirm()
        // Waiting for the delete toast makes sure the POI is gone before the import starts.
        waitFor("the POI deleted") { ShadowToast.getTextOfLatestToast() == "Point deleted" }
        points.binding.importButton.performClick()
        dialog("the import dialog", R.id.btnChooseFile).findViewById<View>(R.id.btnChooseFile).performClick()
        val request = picker(main, Intent.ACTION_OPEN_DOCUMENT)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(backup)))
        // The import restores into the local store first; the folder label and the server are then
        // checked separately.
        waitFor("the restored POI") { localGroups().single().points.any { it.name == "Upper hut" } }
        waitFor("the folder lists it") { folder(points, "Huts")?.findViewById<TextView>(R.id.folderName)?.text == "Huts (1)" }
        waitFor("the import's counts") { ShadowToast.getTextOfLatestToast() == "Imported 1 points, updated 0, skipped 0" }  // a refresh may list the POI first
        // The restored POI has to be pushed back to the server too.
        waitFor("the restored POI on the server") { serverGroups().single().points.any { it.name == "Upper hut" } }
    }

    @Test
    fun aTeamsSharedGroupIsEditedAndDeleted() {
        val points = signedInWithSharedPoi()
        // A palette index different from the shared group's current colour, as in the private
        // recolour test.
        val other = ColorPalette.hexColors.indexOfFirst { !(it as String).equals(serverGroups().single().htmlColor, ignoreCase = true) }
        sharedGroup(points, "Meeting points")!!.findViewById<View>(R.id.folderEdit).performClick()
        // Editing a shared group reuses the creation dialog's editGroupName, spinnerColor and
        // btnCreate.
        val edit = dialog("the group dialog", R.id.editGroupName)
        edit.findViewById<EditText>(R.id.editGroupName).setText("Gathering")
        edit.findViewById<Spinner>(R.id.spinnerColor).setSelection(other)
        edit.findViewById<View>(R.id.btnCreate).performClick()
        // The rename and the new colour must both arrive in the same server group.
        waitFor("the group renamed and recoloured on the server") {
            serverGroups().single().let { it.name == "Gathering" && it.htmlColor == ColorPalette.hexColors[other] }
        }
        waitFor("the group renamed in the list") { sharedGroup(points, "Gathering") != null }
        sharedGroup(points, "Gathering")!!.findViewById<View>(R.id.folderDelete).performClick()
        confirm()
        waitFor("the group gone from the server") { serverGroups().isEmpty() }
        // Deleting the shared group on the server leaves nothing in the local store either.
        assertTrue(localGroups().isEmpty())
    }

    @Test
    fun aTeamsSharedPoiIsEditedAndDeleted() {
        val points = signedInWithSharedPoi()
        val group = sharedGroup(points, "Meeting points")!!
        // The group is opened by its header like a private folder before its first POI row is
        // used.
        group.findViewById<View>(R.id.folderHeader).performClick()
        group.findViewById<LinearLayout>(R.id.folderContent).getChildAt(0).findViewById<View>(R.id.pointEdit).performClick()
        // Shared points have their own edit dialog, with editTextName and buttonSave.
        val edit = dialog("the shared point dialog", R.id.editTextName)
        edit.findViewById<EditText>(R.id.editTextName).setText("North gate")
        edit.findViewById<View>(R.id.buttonSave).performClick()
        waitFor("the edit on the server") { serverGroups().single().points.single().name == "North gate" }
        var row: View? = null
        // The row is kept so the delete below acts on the renamed row that was found.
        waitFor("the row renamed") {
            row = sharedGroup(points, "Meeting points")?.findViewById<LinearLayout>(R.id.folderContent)?.getChildAt(0)
            row?.findViewById<TextView>(R.id.pointName)?.text?.toString() == "North gate"
        }
        row!!.findViewById<View>(R.id.pointDelete).performClick()
        confirm()
        waitFor("the POI gone from the server") { serverGroups().single().points.isEmpty() }
        assertEquals("Shared point deleted", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anEmptyExportADuplicateFolderAndABadBackupAreRefused() {
        val main = signIn(newAccount())
        val points = pointsTab(main)
        points.binding.exportButton.performClick()
        // With no points at all, export stops before any file picker opens.
        waitFor("the export refused") { ShadowToast.getTextOfLatestToast() == "No points to export" }
        repeat(2) {
            // The toast count taken before each attempt lets the wait see this attempt's toast
            // rather than an older one.
            val toasts = ShadowToast.shownToastCount()
            points.binding.addFolder.performClick()
            dialog("the new folder dialog", R.id.editGroupName).apply {
                findViewById<EditText>(R.id.editGroupName).setText("Huts")
                findViewById<View>(R.id.btnCreate).performClick()
            }
            waitFor("the answer") { ShadowToast.shownToastCount() > toasts }
        }
        // The first attempt creates the folder; the second, with the same name, is refused.
        assertEquals("Group name already exists", ShadowToast.getTextOfLatestToast())
        // The refused duplicate leaves exactly one local group.
        assertEquals(1, localGroups().size)
        // A plain text file that is not a backup's JSON.
        val bad = File(main.cacheDir, "notes.txt").apply { writeText("not a backup") }
        points.binding.importButton.performClick()
        dialog("the import dialog", R.id.btnChooseFile).findViewById<View>(R.id.btnChooseFile).performClick()
        shadowOf(main).receiveResult(picker(main, Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_OK, Intent().setData(Uri.fromFile(bad)))
        // Only the prefix is fixed, as the toast text may carry more after it.
        waitFor("the import refused") { ShadowToast.getTextOfLatestToast().startsWith("Error importing backup") }
        // The failed import leaves the single folder as it was.
        assertEquals(1, localGroups().size)
    }
}
