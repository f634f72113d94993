/*
 * Shows track groups as expandable cards holding one row per track, and runs the dialogs that
 * build a track from a recorded time range, export a track as GPX and start an import.
 * onCreateView opens the database and the map store before loadTracks reads groups and tracks on
 * the IO dispatcher and rebuilds the whole list through populateGroups and addTrackRow. Which
 * groups are open is kept in expandedGroupIds, so a rebuild leaves them open. Export works in two
 * steps: the chosen track is parked in selectedTrack, then the result of the CreateDocument picker
 * writes it. Many actions go to separate listener classes chosen by an integer mode, which reach
 * back into the fragment through its internal and @JvmField members.
 */
package app.trackmanager

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.dto.TrackDto
import com.calvivan.xopoz.dto.TrackGroupDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.ui.components.XopozStyledButton
import app.core.MemoryLogger
import app.databinding.FragmentTrackManagerBinding
import app.logging.AppLogger
import app.storage.PoiRepository
import app.storage.StorageHub
import app.storage.TrackStatsRepository
import app.location.SecureKeyStore
import app.auth.ClickDispatcher
import app.points.coroutines.ConfirmDialogListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TrackManagerFragment : Fragment() {

    companion object

    /**
     * Set in onCreateView and cleared in onDestroyView. The !! reads here assume a live view, so
     * populateGroups and bindButtons must only run between those two calls.
     */
    internal var binding: FragmentTrackManagerBinding? = null
    /**
     * Assigned in onCreateView. Any use before that throws UninitializedPropertyAccessException.
     */
    internal lateinit var database: XopozDatabase
    internal lateinit var tracks: PoiRepository

    /**
     * Ids of the groups whose track list is open. populateGroups reads this set rather than the
     * old views, so a reload keeps the same groups expanded.
     */
    internal val expandedGroupIds = mutableSetOf<Int>()

    private var selectedGroupId = -1

    /**
     * The track waiting for the export file picker. showExportTrackDialog sets it before launching
     * the picker, and the picker callback reads it when the result arrives.
     */
    @JvmField var selectedTrack: TrackDto? = null

    // Opacity label to alpha value
    @JvmField val opacityOptions = listOf("20%" to 51, "50%" to 127, "70%" to 178, "100%" to 255)

    /**
     * Kept parallel to lineStyleLabels: index i of one list belongs to index i of the other, so
     * both must keep the same order and length.
     */
    private val lineStyleKeys = listOf("solid", "dashed", "dotted")

    private val lineStyleLabels = listOf("Solid", "Dashed", "Dotted")

    // The names the Java listeners use for these lists, for the group picked before the GPX picker
    // opens, and for the database and the POI store.
    @JvmField val styleValues = lineStyleKeys
    @JvmField val styleLabels = lineStyleLabels
    /**
     * Starts at -1, before any group has been picked.
     */
    @JvmField var selectedIndex = -1
    internal val _database get() = database
    internal val _poiLocalRepo get() = tracks
    // The names the map's merged dialog listener (app.map.team.DialogClickListener kind 7) uses for
    // the track to export and its file picker.
    var trackToExport: TrackDto?
        get() = selectedTrack
        set(value) { selectedTrack = value }
    val exportLauncher get() = filePickerLauncher

    /**
     * The GPX file picker of the import: the picked document goes to the group in selectedIndex
     * (UriResultCallback mode 0).
     */
    @JvmField val permissionLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument(), UriResultCallback(this, 0))

    /**
     * The picker hands back a null uri when the user cancels, and then nothing is written. The
     * track is read from selectedTrack when the result arrives, not captured at launch.
     */
    private val filePickerLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/gpx+xml")) { uri ->
        val track = selectedTrack
        if (uri != null && track != null) {
            exportTrack(track, uri)
        }
    }

    /**
     * Drops every card and rebuilds the list from the given data. An empty group list only shows
     * tvEmpty. If one card fails to inflate or bind, the error is logged and that group is skipped
     * while the others are still shown.
     */
    internal fun populateGroups(groups: List<TrackGroupDto>, tracksByGroup: Map<Int, List<TrackDto>>) {
        val container = binding!!.groupsContainer
        container.removeAllViews()
        if (groups.isEmpty()) {
            binding!!.tvEmpty.visibility = View.VISIBLE
            return
        }
        binding!!.tvEmpty.visibility = View.GONE
        for (group in groups) {
            // A group with no entry in the map gets an empty list and shows "0 tracks". Names sort
            // by plain String order, which is case-sensitive.
            val groupTracks = (tracksByGroup[group.id] ?: emptyList()).sortedBy { it.name }
            try {
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_track_group, container, false)
                val header = view.findViewById<View>(R.id.groupHeader)
                val expandIcon = view.findViewById<ImageView>(R.id.ivGroupExpand)
                val groupName = view.findViewById<TextView>(R.id.groupName)
                val trackCount = view.findViewById<TextView>(R.id.tvTrackCount)
                val tracksContainer = view.findViewById<LinearLayout>(R.id.tvTracksContainer)
                val edit = view.findViewById<ImageButton>(R.id.btnGroupEdit)
                val delete = view.findViewById<ImageButton>(R.id.btnGroupDelete)

                groupName.text = group.name
                // For example, 1 gives "1 track", while 0 or 2 give "0 tracks" or "2 tracks".
                trackCount.text = "${groupTracks.size} ${if (groupTracks.size == 1) "track" else "tracks"}"
                val expanded = expandedGroupIds.contains(group.id)
                tracksContainer.visibility = if (expanded) View.VISIBLE else View.GONE
                expandIcon.rotation = if (expanded) 180f else 0f

                header.setOnClickListener {
                    // Toggles the group's membership in the set and updates only this card's
                    // views, without reloading from the database.
                    val nowExpanded = !expandedGroupIds.contains(group.id)
                    if (nowExpanded) expandedGroupIds.add(group.id) else expandedGroupIds.remove(group.id)
                    tracksContainer.visibility = if (nowExpanded) View.VISIBLE else View.GONE
                    expandIcon.rotation = if (nowExpanded) 180f else 0f
                }
                edit.setOnClickListener { editGroup(group) }
                // groupTracks is captured here so the confirm message can state how many tracks
                // will go.
                delete.setOnClickListener { deleteGroup(group, groupTracks) }
                tracksContainer.removeAllViews()
                for (track in groupTracks) {
                    addTrackRow(track, tracksContainer)
                }
                container.addView(view)
            } catch (e: Exception) {
                AppLogger.logger.error("TrackManagerFragment.createGroupView() error for group '${group.name}'", throwable = e)
            }
        }
    }

    /**
     * countVisits gets the start and end as DateTime values and returns the new track id, or null
     * when the range holds no trail data. CancellationException is rethrown so that a cancelled
     * scope stops quietly instead of showing the error toast.
     */
    private suspend fun performCreateMyTrack(name: String, groupId: Int, startMillis: Long, endMillis: Long) {
        try {
            val from = DateTime.fromTimestamp(startMillis)
            val to = DateTime.fromTimestamp(endMillis)
            val trackId = TrackStatsRepository.countVisits(name, groupId, from, to, true)
            if (trackId == null) {
                Toast.makeText(requireContext(), "No trail data in selected time range", Toast.LENGTH_SHORT).show()
                return
            }
            // The list is rebuilt first and the map is refreshed after it, so both show the new
            // track.
            loadTracks()
            (activity as? MainActivity)?.refreshTrackVisibility()
            Toast.makeText(requireContext(), "Track created", Toast.LENGTH_SHORT).show()
            AppLogger.logger.info("TrackManagerFragment.performCreateMyTrack: '$name' created (track $trackId)")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.logger.error("TrackManagerFragment.performCreateMyTrack() error", throwable = e)
            Toast.makeText(requireContext(), "Error creating track: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns early when there are no groups, because the Create button takes the group by its
     * index in the spinner and needs at least one entry.
     */
    private suspend fun showCreateMyTrackDialog() {
        try {
            val groups = withContext(Dispatchers.IO) { database.trackGroupDao().getAll() }
            if (groups.isEmpty()) {
                Toast.makeText(requireContext(), "Create a group first before creating a track", Toast.LENGTH_SHORT).show()
                return
            }
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_create_my_track, null)
            val trackName = view.findViewById<EditText>(R.id.etTrackName)
            val groupSpinner = view.findViewById<Spinner>(R.id.spinnerGroup)
            val btnStart = view.findViewById<XopozStyledButton>(R.id.btnStartTime)
            val tvStart = view.findViewById<TextView>(R.id.tvStartTime)
            val btnEnd = view.findViewById<XopozStyledButton>(R.id.btnEndTime)
            val tvEnd = view.findViewById<TextView>(R.id.tvEndTime)
            val btnCancel = view.findViewById<XopozStyledButton>(R.id.btnCancel)
            val btnCreate = view.findViewById<XopozStyledButton>(R.id.btnConfirm)

            val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, groups.map { it.name })
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            groupSpinner.adapter = adapter

            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            // Range defaults to today from midnight until now
            val startCalendar = Calendar.getInstance()
            // Example: opened at 14:30, the range starts at 00:00 that day and ends at 14:30.
            startCalendar.set(Calendar.HOUR_OF_DAY, 0)
            startCalendar.set(Calendar.MINUTE, 0)
            startCalendar.set(Calendar.SECOND, 0)
            startCalendar.set(Calendar.MILLISECOND, 0)
            val endCalendar = Calendar.getInstance()
            tvStart.text = format.format(startCalendar.time)
            tvEnd.text = format.format(endCalendar.time)

            val dialog = AlertDialog.Builder(requireContext()).setView(view).setCancelable(true).create()

            // Picks the date first and then, inside the date callback, the time. The Calendar is
            // changed in place, so Create reads the latest choice. Seconds and milliseconds keep
            // their earlier values, and the month stays 0-based, as DatePickerDialog expects.
            fun pickDateTime(target: TextView, calendar: Calendar) {
                DatePickerDialog(requireContext(), { _, year, month, day ->
                    calendar.set(year, month, day)
                    TimePickerDialog(requireContext(), { _, hour, minute ->
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, minute)
                        target.text = format.format(calendar.time)
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
            }

            btnStart.setOnClickListener { pickDateTime(tvStart, startCalendar) }
            btnEnd.setOnClickListener { pickDateTime(tvEnd, endCalendar) }
            btnCancel.setOnClickListener { dialog.dismiss() }
            // An empty or blank name puts an error on the field and leaves the dialog open.
            btnCreate.setOnClickListener {
                val name = trackName.text.toString().trim()
                if (name.isEmpty()) {
                    trackName.error = "Track name is required"
                    return@setOnClickListener
                }
                val group = groups[groupSpinner.selectedItemPosition]
                dialog.dismiss()
                // Runs in the view's scope, so destroying the view cancels the work.
                // performCreateMyTrack rethrows that cancellation.
                viewLifecycleOwner.lifecycleScope.launch {
                    performCreateMyTrack(name, group.id, startCalendar.timeInMillis, endCalendar.timeInMillis)
                }
            }
            dialog.show()
        } catch (e: Exception) {
            AppLogger.logger.error("TrackManagerFragment.showCreateMyTrackDialog() error", throwable = e)
        }
    }

    /**
     * Builds a two-level picker, first a group and then one of its tracks, and hands the chosen
     * track to the CreateDocument launcher.
     */
    private suspend fun showExportTrackDialog() {
        try {
            val groups = withContext(Dispatchers.IO) { database.trackGroupDao().getAll() }
            val allTracks = withContext(Dispatchers.IO) { database.trackDao().getAll() }
            // Tracks are grouped by groupId once, so changing the group needs no further database
            // reads.
            val tracksByGroup = allTracks.groupBy { it.groupId }
            if (groups.isEmpty()) {
                Toast.makeText(requireContext(), "No groups to export from", Toast.LENGTH_SHORT).show()
                return
            }
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_export_track, null)
            val groupSpinner = view.findViewById<Spinner>(R.id.spinnerGroup)
            val trackSpinner = view.findViewById<Spinner>(R.id.spinnerTrack)
            val btnCancel = view.findViewById<XopozStyledButton>(R.id.btnCancelExport)
            val btnExport = view.findViewById<XopozStyledButton>(R.id.btnConfirmExport)

            val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, groups.map { it.name })
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            groupSpinner.adapter = adapter

            // Reassigned each time the group changes. The Export click reads the current value,
            // which matches what the track spinner shows.
            var groupTracks: List<TrackDto> = emptyList()
            // Fills the track spinner with the tracks of the selected group
            val updateTrackSpinner = {
                val group = groups[groupSpinner.selectedItemPosition]
                groupTracks = tracksByGroup[group.id] ?: emptyList()
                val trackAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, groupTracks.map { it.name })
                trackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                trackSpinner.adapter = trackAdapter
                btnExport.isEnabled = groupTracks.isNotEmpty()
            }
            // Fills the track spinner for the first group before any selection event. If the
            // spinner fires onItemSelected again, the adapter is only rebuilt.
            updateTrackSpinner()
            groupSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    updateTrackSpinner()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

            val dialog = AlertDialog.Builder(requireContext()).setView(view).setCancelable(true).create()
            btnCancel.setOnClickListener { dialog.dismiss() }
            btnExport.setOnClickListener {
                // getOrNull returns null when no item is selected (position -1), and the click
                // then does nothing.
                val track = groupTracks.getOrNull(trackSpinner.selectedItemPosition) ?: return@setOnClickListener
                selectedTrack = track
                dialog.dismiss()
                // Suggests the track name plus ".gpx" as the file name, for example "Morning
                // walk.gpx".
                filePickerLauncher.launch("${track.name}.gpx")
            }
            dialog.show()
        } catch (e: Exception) {
            AppLogger.logger.error("TrackManagerFragment.showExportTrackDialog() error", throwable = e)
        }
    }

    /**
     * Example: 120 points over 2345.6 m gives "120 pts · 2.3km", and 999.9 m gives "999m" because
     * toInt truncates. String.format uses the default locale, so the decimal separator can be a
     * comma.
     */
    private fun track_formatTrackSummary(dto: TrackDto): String {
        val points = "${dto.pointCount} pts"
        val distance = if (dto.distance >= 1000.0) {
            String.format("%.1f", dto.distance / 1000) + "km"
        } else {
            "${dto.distance.toInt()}m"
        }
        return "$points \u00b7 $distance"
    }

    /**
     * Example: 3725 s is 1 h, 2 min and 5 s, which gives "+01:02:05". 125 s gives "+02:05". Hours
     * are not capped at two digits.
     */
    private fun track_formatDuration(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60
        if (hours > 0L) {
            return String.format("+%02d:%02d:%02d", hours, minutes, secs)
        }
        return String.format("+%02d:%02d", minutes, secs)
    }

    /**
     * Order matters: the binding comes first, then the database (opened with the key directory
     * from SecureKeyStore), then the map store, and only then are the buttons bound and the tracks
     * loaded. Any exception is logged and the fallback layout is returned instead.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        try {
            binding = FragmentTrackManagerBinding.inflate(inflater, container, false)
            val keyStore = SecureKeyStore(requireContext())
            database = XopozDatabase.getDatabase(requireContext(), keyStore.getKeyDirectory())
            tracks = StorageHub.getInstance().mapStore
            bindButtons()
            loadTracks()
            return binding!!.root
        } catch (e: Exception) {
            AppLogger.logger.error("TrackManagerFragment.onCreateView() error", throwable = e)
            return inflater.inflate(R.layout.fragment_fallback, container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed views.
        binding = null
    }

    override fun onPause() {
        MemoryLogger.logMemory("TrackManagerFragment.onPause", "")
        super.onPause()
    }

    override fun onResume() {
        MemoryLogger.logMemory("TrackManagerFragment.onResume", "")
        super.onResume()
        StorageHub.getInstance()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The argument is removed before the import is launched, so that a recreated view with the
        // same arguments bundle does not import the file again.
        val importUri = arguments?.getString("import_uri")
        if (importUri != null) {
            arguments?.remove("import_uri")
            val uri = Uri.parse(importUri)
            viewLifecycleOwner.lifecycleScope.launch { importGpx(uri) }
        }
    }

    /**
     * Builds one track row: a colour dot, the name, a summary, an optional duration and a
     * visibility checkbox. Failures are logged per track, so one bad row does not stop the rest.
     */
    internal fun addTrackRow(dto: TrackDto, container: LinearLayout) {
        try {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_track, container, false)
            val chkVisible = view.findViewById<CheckBox>(R.id.chkVisible)
            val colorDot = view.findViewById<View>(R.id.trackColorOval)
            val name = view.findViewById<TextView>(R.id.tvTrackName)
            val details = view.findViewById<TextView>(R.id.tvTrackDetails)
            val duration = view.findViewById<TextView>(R.id.tvTrackDuration)
            val listener = view.findViewById<LinearLayout>(R.id.trackClickableArea)
            val edit = view.findViewById<ImageButton>(R.id.btnTrackEdit)
            val delete = view.findViewById<ImageButton>(R.id.btnTrackDelete)

            // The colour dot is an oval filled with the track's colour and has a 2 px gray
            // outline.
            val bg = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(dto.color)
                setStroke(2, Color.GRAY)
            }
            colorDot.background = bg
            name.text = dto.name
            details.text = track_formatTrackSummary(dto)
            // A null duration counts as 0 and hides the field. The !! below only runs once the
            // value has been found positive.
            if ((dto.durationSec ?: 0L) > 0) {
                duration.text = track_formatDuration(dto.durationSec!!)
                duration.visibility = View.VISIBLE
            } else duration.visibility = View.GONE
            // The checked state is set before the listener is attached, so filling in the initial
            // value does not write to the database.
            chkVisible.isChecked = dto.isVisible

            chkVisible.setOnCheckedChangeListener { _, checked ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Only the database and the map are updated. The row's dto keeps its old
                    // isVisible value until the next loadTracks.
                    withContext(Dispatchers.IO) { database.trackDao().updateVisible(dto.id, checked) }
                    (activity as? MainActivity)?.refreshTrackVisibility()
                }
            }
            listener.setOnClickListener { zoomToTrackBounds(dto) }
            edit.setOnClickListener { editTrack(dto) }
            delete.setOnClickListener { deleteTrack(dto) }
            container.addView(view)
        } catch (e: Exception) {
            AppLogger.logger.error("TrackManagerFragment.createTrackView() error for track '${dto.name}'", throwable = e)
        }
    }

    /**
     * Reads groups and tracks in two separate IO calls, groups the tracks by groupId, then
     * rebuilds the list back on the main dispatcher.
     */
    internal fun loadTracks() {
        viewLifecycleOwner.lifecycleScope.launch {
            val groups = withContext(Dispatchers.IO) { database.trackGroupDao().getAll() }
            val allTracks = withContext(Dispatchers.IO) { database.trackDao().getAll() }
            val tracksByGroup = allTracks.groupBy { it.groupId }
            populateGroups(groups, tracksByGroup)
        }
    }

    private fun bindButtons() {
        // The two dialog functions are suspend functions, so each click launches them in the
        // view's scope.
        binding!!.btnCreateTrack.setOnClickListener { viewLifecycleOwner.lifecycleScope.launch { showCreateMyTrackDialog() } }
        binding!!.btnExport.setOnClickListener { viewLifecycleOwner.lifecycleScope.launch { showExportTrackDialog() } }
        binding!!.btnImport.setOnClickListener { openGpxImport() }
        binding!!.btnCreateGroup.setOnClickListener { showCreateTrackGroupDialog() }
    }

    private fun exportTrack(track: TrackDto, uri: Uri) {
        // Runs exportTrackGpx in the view's scope, so the export is cancelled together with the
        // view.
        viewLifecycleOwner.lifecycleScope.launch { exportTrackGpx(this@TrackManagerFragment, track, uri) }
    }

    private fun editGroup(group: TrackGroupDto) = ClickDispatcher(group, 11, this).onClick(null)

    private fun deleteGroup(group: TrackGroupDto, groupTracks: List<TrackDto>) {
        // Only the Delete button acts: it passes the group to ConfirmDialogListener in mode 2.
        // Cancel just closes the dialog.
        AlertDialog.Builder(requireContext()).setTitle("Delete Group")
            .setMessage("Delete group '${group.name}' and its ${groupTracks.size} tracks?")
            .setPositiveButton("Delete", ConfirmDialogListener(this, 2, group))
            .setNegativeButton("Cancel", null).show()
    }

    /**
     * Each of these three helpers builds a TrackItemClickListener for the track with its own mode
     * (0, 1 or 2) and fires it at once with a null view.
     */
    private fun zoomToTrackBounds(dto: TrackDto) = TrackItemClickListener(dto, this, 0).onClick(null)

    private fun editTrack(dto: TrackDto) = TrackItemClickListener(dto, this, 1).onClick(null)

    private fun deleteTrack(dto: TrackDto) = TrackItemClickListener(dto, this, 2).onClick(null)

    private fun openGpxImport() {
        // ShowImportGroupDialog is invoked as a suspend function, so it runs inside this
        // coroutine.
        viewLifecycleOwner.lifecycleScope.launch { ShowImportGroupDialog(this@TrackManagerFragment)() }
    }

    private fun showCreateTrackGroupDialog() = TrackManagerActionListener(this, 0).onClick(null)

    private suspend fun importGpx(uri: Uri) = ShowImportGroupDialogForUri(this, uri)()

    /**
     * Internal entry points that let the listener classes reach the private dialog and create
     * functions.
     */
    internal suspend fun showExportDialog() = showExportTrackDialog()

    internal suspend fun showCreateTrackDialog() = showCreateMyTrackDialog()

    internal suspend fun createTrack(name: String, groupId: Int, startMillis: Long, endMillis: Long) =
        performCreateMyTrack(name, groupId, startMillis, endMillis)
}
