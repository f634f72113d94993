/*
 * onCreateView builds the binding, takes the stores from StorageHub, wires each control to a
 * listener told apart by an integer kind, shows the saved tab and starts the start-up sync.
 * Reloads go through refreshFragment to loadPrivateData or loadSharedData, each launched on
 * lifecycleScope. displayPointsByFolder and addTeamCard read groups on Dispatchers.IO and rebuild
 * their container. The listeners and jobs share currentTab, expandedFolders and _binding. Jobs can
 * finish after onDestroyView, so the display code rechecks _binding after its reads.
 */
package com.calvivan.xopoz.ui.points

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import adapter.ColorSpinnerAdapter
import api.RemoteApiClient
import app.auth.CheckedChangeListener
import app.auth.ClickDispatcher
import app.export.VisibilityManager
import app.location.SecureKeyStore
import app.map.team.DialogClickListener
import app.points.coroutines.ActivityResultListener
import app.points.coroutines.DialogDismissListener
import app.points.coroutines.PoiClickListener
import app.points.coroutines.PointsMenuClickListener
import app.points.coroutines.RefreshListener
import app.points.coroutines.SharedGroupClickListener
import app.points.coroutines.TeamDialogConfirmListener
import app.points.coroutines.TrackGroupDialogListener
import app.points.coroutines.loadAndShowPoints
import app.points.coroutines.loadSharedTeams
import app.points.coroutines.poiSyncCoroutine
import app.points.coroutines.shareGroupUpdate
import app.points.coroutines.syncPointsOnStartTask
import app.remote.ApiClientProvider
import app.storage.PoiRepository
import app.storage.StorageHub
import app.storage.TeamCache
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Points tab: the private POIs by folder and the teams' shared groups, each with its edit,
 * move, delete and visibility controls, the sync with the server and the JSON backup. The jobs
 * are the app.points.coroutines functions and listeners; this fragment shows their results.
 */
class PointsFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. binding throws NullPointerException while
     * it is null, so code that may run without a view reads _binding and returns.
     */
    var _binding: FragmentPointsBinding? = null
    val binding get() = _binding!!
    /**
     * These lateinit handles are assigned in onCreateView; a listener or job touching one before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var _envData: SecureKeyStore
    lateinit var _poiLocalRepo: PoiRepository
    lateinit var _apiService: RemoteApiClient
    lateinit var _teamInfoCache: TeamCache
    lateinit var vizStorage: VisibilityManager

    /** "private" or "shared". */
    @JvmField
    var currentTab = "private"

    /** Keys of the folders and groups the user opened; they stay open when the list is rebuilt. */
    val expandedFolders: MutableSet<String> = LinkedHashSet()

    /** The backup file pickers: the export writes to the created file, the import reads the opened one. */
    val jsonFilePicker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/json"), ActivityResultListener(this, 0))

    /**
     * Both launchers are registered in property initializers, during construction, because
     * registerForActivityResult throws once the fragment is past creation. Listener kind 0 serves
     * the created file, kind 1 the opened one.
     */
    @JvmField
    val documentLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument(), ActivityResultListener(this, 1))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPointsBinding.inflate(inflater, container)
        _envData = SecureKeyStore(requireContext())
        // POIs, teams and visibility come from one StorageHub; only the API client is built per
        // view, from the key store.
        val hub = StorageHub.getInstance()
        _poiLocalRepo = hub.mapStore
        _apiService = ApiClientProvider.create(_envData)
        _teamInfoCache = hub.prefStore
        vizStorage = hub.vizStorage

        // The integer picks the action inside the shared listener class, so each number here must
        // stay tied to its button: 0 and 1 the tabs, 2 add folder, 3 import, 4 export, 5 add team
        // group.
        binding.tabPrivate.setOnClickListener(PointsMenuClickListener(this, 0))
        binding.tabShared.setOnClickListener(PointsMenuClickListener(this, 1))
        binding.addFolder.setOnClickListener(PointsMenuClickListener(this, 2))
        binding.importButton.setOnClickListener(PointsMenuClickListener(this, 3))
        binding.exportButton.setOnClickListener(PointsMenuClickListener(this, 4))
        binding.addTeamGroup.setOnClickListener(PointsMenuClickListener(this, 5))
        // Refresh kinds run the other way round: 0 is the shared list, 1 the private one.
        binding.sharedRefresh.setOnRefreshListener(RefreshListener(binding.sharedRefresh, this, 0))
        binding.privateRefresh.setOnRefreshListener(RefreshListener(binding.privateRefresh, this, 1))

        // reload is false, so this only sets visibility and loads nothing. currentTab keeps its
        // value across view rebuilds, so the last tab opens again.
        switchTab(currentTab, false)
        // lifecycleScope belongs to the fragment, not its view, so this job can still run after
        // onDestroyView; that is why the display methods check _binding.
        lifecycleScope.launch { syncPointsOnStartTask(this@PointsFragment) }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun switchTab(tab: String, reload: Boolean) {
        currentTab = tab
        // currentTab is stored before the null check, so a tab switch without a view still takes
        // effect when the view is next built.
        val b = _binding ?: return
        // Any other string counts as the shared tab.
        val isPrivate = tab == "private"
        b.privateRefresh.visibility = if (isPrivate) View.VISIBLE else View.GONE
        b.sharedRefresh.visibility = if (isPrivate) View.GONE else View.VISIBLE
        b.addFolder.visibility = if (isPrivate) View.VISIBLE else View.GONE
        b.addTeamGroup.visibility = if (isPrivate) View.GONE else View.VISIBLE
        // The open tab's button is the greyed one.
        b.tabPrivate.isEnabled = !isPrivate
        b.tabShared.isEnabled = isPrivate
        // Hidden on every switch; a load that finds nothing shows it again through showEmptyState.
        b.emptyState.visibility = View.GONE
        if (reload) refreshFragment()
    }

    /** Shows the current tab again from the local store. */
    fun refreshFragment() {
        // Which load runs depends only on currentTab, e.g. "shared" launches loadSharedData.
        if (currentTab == "private") loadPrivateData() else loadSharedData()
    }

    fun loadPrivateData() {
        lifecycleScope.launch { loadAndShowPoints(this@PointsFragment) }
    }

    fun loadSharedData() {
        lifecycleScope.launch { loadSharedTeams(this@PointsFragment) }
    }

    /** The team list of the shared tab, from the fresh team cache or the server. */
    suspend fun syncSharedTeams() = loadSharedTeams(this)

    /** Pulls the server's POIs, merges them with the local ones, pushes what is newer here, and shows the result. */
    suspend fun syncPrivateData() {
        // The refresh starts only after poiSyncCoroutine returns, so the list is reread after the
        // merge.
        poiSyncCoroutine(this)
        refreshFragment()
    }

    /**
     * Syncs without the refresh that syncPrivateData adds.
     */
    suspend fun ensurePoiSyncedWithServer() = poiSyncCoroutine(this)

    /**
     * Calls refreshFragment and nothing else, so it reloads whichever tab is open.
     */
    fun ensurePoiSyncedWithDevice() = refreshFragment()

    fun showEmptyState() {
        val b = _binding ?: return
        b.emptyState.text = if (currentTab == "private") "No points yet: add them on the map or create a folder" else "No teams yet"
        b.emptyState.visibility = View.VISIBLE
    }

    /** The private folders with their POIs. */
    suspend fun displayPointsByFolder() {
        // Groups are read on IO and filtered after switching back, so the view work below runs on
        // the caller's dispatcher. Only private groups are kept.
        val groups = withContext(Dispatchers.IO) { _poiLocalRepo.getAllGroups() }.filter { it.isPrivate }
        // The view may be gone after the IO read, so _binding is checked again here.
        val container = _binding?.privateContainer ?: return
        container.removeAllViews()
        if (groups.isEmpty()) {
            // emptyState is shared by both tabs, so it is touched only while the private tab is
            // open; the same kind of check guards the shared list below.
            if (currentTab == "private") showEmptyState()
            return
        }
        if (currentTab == "private") binding.emptyState.visibility = View.GONE
        // Sorted by lowercased name, e.g. "alpha" before "Beta". The name is also the expanded
        // key, so two folders with the same name open and close together.
        for (group in groups.sortedBy { it.name.lowercase() }) {
            container.addView(groupView(group, group.name, true, container))
        }
    }

    /** One card for each team, with the team's shared groups. */
    suspend fun displaySharedTeams(teams: List<TeamInfo>) {
        val container = _binding?.sharedContainer ?: return
        container.removeAllViews()
        if (teams.isEmpty()) {
            if (currentTab != "private") showEmptyState()
            return
        }
        if (currentTab != "private") binding.emptyState.visibility = View.GONE
        // Cards are added one by one, and each addTeamCard reads all groups again, so n teams mean
        // n repository reads.
        for (team in teams) addTeamCard(team, container)
    }

    suspend fun addTeamCard(teamInfo: TeamInfo, container: LinearLayout) {
        // Only shared groups of this team are kept: not private, and with teamSecId equal to the
        // team's secId.
        val groups = withContext(Dispatchers.IO) { _poiLocalRepo.getAllGroups() }
            .filter { !it.isPrivate && it.teamSecId == teamInfo.secId }
        if (_binding == null) return
        val card = layoutInflater.inflate(R.layout.item_points_team, container, false)
        // E.g. team "North" with 3 groups gives "North (3 groups)".
        card.findViewById<TextView>(R.id.teamCardTitle).text = "${teamInfo.teamName} (${groups.size} groups)"
        val groupsLayout = card.findViewById<LinearLayout>(R.id.teamCardGroups)
        for (group in groups.sortedBy { it.name.lowercase() }) {
            // Shared keys are "teamSecId/groupSecId", unlike the plain names used for private
            // folders, so a shared group's open state is tracked per team.
            groupsLayout.addView(groupView(group, "${teamInfo.secId}/${group.secId}", false, groupsLayout))
        }
        container.addView(card)
    }

    /** A folder (private) or shared group: its header, and its POIs while it is open. */
    private fun groupView(group: PoiGroup, key: String, isPrivate: Boolean, parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.item_points_folder, parent, false)
        val content = view.findViewById<LinearLayout>(R.id.folderContent)
        view.findViewById<TextView>(R.id.folderName).text = "${group.name} (${group.points.size})"
        try {
            // parseColor throws IllegalArgumentException for a colour string it cannot read; the
            // strip then turns grey.
            view.findViewById<View>(R.id.folderColor).setBackgroundColor(Color.parseColor(group.htmlColor))
        } catch (e: IllegalArgumentException) {
            view.findViewById<View>(R.id.folderColor).setBackgroundColor(Color.GRAY)
        }
        val visible = view.findViewById<CheckBox>(R.id.folderVisible)
        // The checkbox is set before its listener is attached, so this initial state does not fire
        // the listener.
        visible.isChecked = vizStorage.isPoiGroupVisible(group.secId)
        visible.setOnCheckedChangeListener(CheckedChangeListener(group, 3, this))
        // Open state comes from expandedFolders, so folders opened before a rebuild stay open.
        content.visibility = if (expandedFolders.contains(key)) View.VISIBLE else View.GONE
        val header = view.findViewById<View>(R.id.folderHeader)
        val edit = view.findViewById<ImageButton>(R.id.folderEdit)
        val delete = view.findViewById<ImageButton>(R.id.folderDelete)
        if (isPrivate) {
            header.setOnClickListener {
                // Toggles the folder: remove returns true when the key was present, so an open
                // folder closes. Otherwise the key is added and the folder opens.
                if (expandedFolders.remove(key)) content.visibility = View.GONE
                else expandedFolders.add(key).also { content.visibility = View.VISIBLE }
            }
            edit.setOnClickListener(ClickDispatcher(group.name, 6, this))
            // The dialog's listener gets the name and point list as they were when this view was
            // built.
            delete.setOnClickListener {
                AlertDialog.Builder(requireContext())
                    .setTitle("Delete Folder")
                    .setMessage("Delete folder '${group.name}' and its ${group.points.size} points?")
                    .setPositiveButton("Delete", TrackGroupDialogListener(this, group.name, group.points, 0))
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        } else {
            // Shared groups hand key and content to DialogClickListener instead of toggling here.
            // Edit and delete use SharedGroupClickListener kinds 0 and 1.
            header.setOnClickListener(DialogClickListener(group, this, key, content, 1))
            edit.setOnClickListener(SharedGroupClickListener(group, this, 0))
            delete.setOnClickListener(SharedGroupClickListener(group, this, 1))
        }
        // Own POIs take the listener kinds 0-2, shared ones 3-5: show on the map, edit, delete.
        val kind = if (isPrivate) 0 else 3
        // Rows are built for every POI even while the folder is closed; opening only changes
        // visibility.
        for (poi in group.points.sortedBy { it.name.lowercase() }) {
            val row = layoutInflater.inflate(R.layout.item_point, content, false)
            row.findViewById<TextView>(R.id.pointName).text = poi.name
            row.findViewById<TextView>(R.id.pointDescription).text = poi.description
            // E.g. a shared POI gets kind 3 on the row, 4 on edit and 5 on delete.
            row.setOnClickListener(PoiClickListener(kind, poi, this))
            row.findViewById<ImageButton>(R.id.pointEdit).setOnClickListener(PoiClickListener(kind + 1, poi, this))
            row.findViewById<ImageButton>(R.id.pointDelete).setOnClickListener(PoiClickListener(kind + 2, poi, this))
            content.addView(row)
        }
        return view
    }

    /** The name of the folder that holds the POI, or "" when none does. */
    suspend fun findFolderForPoint(secId: String): String =
        withContext(Dispatchers.IO) { _poiLocalRepo.getAllGroups() }
            .firstOrNull { group -> group.points.any { it.secId == secId } }?.name ?: ""

    /** A shared group's new name and colour, saved and pushed. */
    suspend fun updateGroup(group: PoiGroup, name: String, color: String) = shareGroupUpdate(this, group, name, color)

    /** The dialog that creates a private folder, or a group shared with one of the teams. */
    fun showGroupDialog(isPrivate: Boolean) {
        val view = layoutInflater.inflate(R.layout.points_add, null)
        val nameInput = view.findViewById<EditText>(R.id.editGroupName)
        val colorSpinner = view.findViewById<Spinner>(R.id.spinnerColor)
        val teamSpinner = view.findViewById<Spinner>(R.id.spinnerTeam)
        view.findViewById<TextView>(R.id.textTitle).text = if (isPrivate) "New Folder" else "New Team Group"
        val colorAdapter = ColorSpinnerAdapter(requireContext())
        colorSpinner.adapter = colorAdapter
        // The holder is handed to TeamDialogConfirmListener, so it reads the same list the spinner
        // was built from, and spinner positions match list indices.
        val teams = Ref.ObjectRef<List<TeamInfo>>()
        // A private folder needs no team, so the list stays empty; a null from loadTeams also
        // becomes an empty list.
        teams.element = if (isPrivate) emptyList() else _teamInfoCache.loadTeams() ?: emptyList()
        teamSpinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, teams.element.map { it.teamName })
        teamSpinner.visibility = if (isPrivate) View.GONE else View.VISIBLE
        val dialog = AlertDialog.Builder(requireContext()).setView(view).create()
        // The window is made transparent so only the layout's own background shows.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Cancel only needs the dialog; kind 1 selects its action in DialogDismissListener.
        view.findViewById<Button>(R.id.btnCancel).setOnClickListener(DialogDismissListener(dialog, 1))
        view.findViewById<Button>(R.id.btnCreate).setOnClickListener(
            TeamDialogConfirmListener(nameInput, colorAdapter, colorSpinner, isPrivate, this, teamSpinner, teams, dialog)
        )
        dialog.show()
    }

    /** Shows the POI on the map tab. */
    fun navigateToMap(poi: Poi) {
        (activity as? MainActivity)?.navigateToLocation(PozCore.create(poi.latitude, poi.longitude, poi.radius.toFloat()))
    }
}
