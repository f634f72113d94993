/*
 * Builds the teams screen, which holds a card for each team with a nested list of that team's
 * other devices, plus a privacy warning and a rename dialog. onCreateView must run first: it binds
 * the views, fills the lateinit storage fields and subscribes to the view model's teams data.
 * addTeamView and addDeviceViews read those fields and fill in the cards. Checkbox toggles pass
 * through TeamsViewModel, and the saved visibility is read back from VisibilityManager.
 * expandedTeamIds keeps each card's open or closed state across rebuilds, and renameInput lets the
 * QR scan result fill the open dialog's field.
 */
package com.calvivan.xopoz.ui.teams

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.PrivacyControl
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.ui.components.XopozStyledButton
import app.location.SecureKeyStore
import app.storage.StorageHub
import app.storage.LocalLocationStorage
import app.map.team.AppUtils
import app.map.team.DialogClickListener
import util.TextStyle
import kotlinx.coroutines.launch
import app.teams.ButtonEnabler
import app.teams.DeviceActionListener
import app.teams.TeamActionListener
import app.teams.TeamsMenuListener
import app.teams.loadTeamsFromCache
import barcode.BarcodeOptions
import barcode.ScanContract
import app.core.MemoryLogger
import app.core.ColorPalette
import app.auth.NavMenuSwipeListener
import navigation.TeamClickListener
import app.remote.UiUpdateLambda
import logging.AppLogger
import app.export.VisibilityManager
import androidx.lifecycle.ViewModelProvider as ViewModelFactory
import app.ui.binding.ListRowBinding
import bindings.FragmentTrackManagerBinding
import compat.FontLoader

class TeamsFragment : Fragment() {

    /**
     * Holds the view binding. It is set in onCreateView and set back to null in onDestroyView, so
     * the fragment keeps no views while it has no view.
     */
    var _binding: FragmentTrackManagerBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView. Code that
     * reads it, such as the device-row Snackbar and updatePrivacyWarning, needs the view to exist.
     */
    val binding get() = _binding!!
    /**
     * The lateinit fields are assigned only in onCreateView. Reading one earlier throws
     * UninitializedPropertyAccessException, which is why onResume checks isInitialized first.
     */
    lateinit var _teamsViewModel: TeamsViewModel
    lateinit var _locationStorage: LocalLocationStorage
    lateinit var _vizStorage: VisibilityManager
    lateinit var _envData: SecureKeyStore
    lateinit var _privacyControl: PrivacyControl
    /**
     * ID of this phone, read from SecureKeyStore. Device counts and device rows leave out any
     * device whose deviceSecId equals it. When it is null, only devices whose ID is also null are
     * left out.
     */
    var localDeviceSecId: String? = null
    /**
     * The EditText of the most recently shown rename dialog. The scan callback writes the scanned
     * ticket into it, and until showRenameDialog runs it is null, so a scan result is dropped.
     */
    var renameInput: EditText? = null
    /**
     * The instance's identity hash in hex, for example 255 becomes "0xff". It tags log lines so
     * that different fragment instances can be told apart.
     */
    val identityTag = "0x" + Integer.toString(System.identityHashCode(this), 16)
    var PermissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Secure IDs of the teams whose device list is expanded. It belongs to the fragment instance
     * rather than the view, so the expanded state survives when the cards are rebuilt.
     */
    val expandedTeamIds: MutableSet<String> = LinkedHashSet()

    /** The QR scanner (a device part, see ScanContract): a scanned team ticket goes into the join dialog's field. */
    @JvmField
    val _barcodeLauncher: ActivityResultLauncher<BarcodeOptions> =
        registerForActivityResult(ScanContract()) { ticket -> if (ticket != null) renameInput?.setText(ticket) }

    override fun onPause() {
        MemoryLogger.logMemory("TeamsFragment.onPause", "")
        super.onPause()
    }

    override fun onResume() {
        AppLogger.debug("---- TeamsFragment.onResume($identityTag)")
        MemoryLogger.logMemory("TeamsFragment.onResume", "")
        super.onResume()
        StorageHub.getInstance()

        // Check if storage is initialized before updating UI
        if (::_privacyControl.isInitialized) {
            // updatePrivacyWarning reads _privacyControl and also touches binding, so both must
            // already be set.
            updatePrivacyWarning()
        }

        // Refresh teams list when fragment resumes
        lifecycleScope.launch {
            // Runs in the fragment's lifecycleScope, so the load is cancelled when the fragment's
            // lifecycle is destroyed.
            loadTeamsFromCache(this@TeamsFragment)
        }
    }

    override fun onDestroyView() {
        AppLogger.debug("---- TeamsFragment.onDestroyView($identityTag)")
        super.onDestroyView()
        // Cleared after super so that later binding reads fail fast instead of touching views that
        // have been detached.
        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // This fragment adds no menu items of its own
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar item is passed on, and the activity's answer is returned. Any other
        // item returns false, so it stays open to other handlers.
        if (item.itemId == R.id.toolbar) {
            // Let the hosting activity handle the toolbar item
            activity?.let { return it.onOptionsItemSelected(item) }
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AppLogger.debug("---- --TeamsFragment.onCreateView($identityTag)")
        // The permission results are only logged, as one info line per permission with its granted
        // flag.
        PermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { perms ->
                perms.entries.forEach { entry -> AppLogger.info("Perm ${entry.key} granted=${entry.value}") }
            }

        // Set up the menu (legacy support)
        setHasOptionsMenu(true)

        // Initialize the ViewModel
        _teamsViewModel = ViewModelFactory(this).get(TeamsViewModel::class.java)

        // Inflate the layout and bind its views; a missing view is a fatal layout error
        val view = inflater.inflate(R.layout.fragment_teams, container, false)
        // Looks up a view in the inflated layout and throws NullPointerException if it is missing.
        // The message includes the resource name from getResourceName.
        fun <T : View> findRequiredView(id: Int): T =
            AppUtils.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        val teamsListContainer: LinearLayout = findRequiredView(R.id.teams_list_container)
        val buttonProvisionMain: XopozStyledButton = findRequiredView(R.id.button_provision_main)
        val linearLayout: LinearLayout = findRequiredView(R.id.linearLayout)
        val buttonBootStrapOther: XopozStyledButton = findRequiredView(R.id.button_boot_strap_other)
        val linearLayout2: LinearLayout = findRequiredView(R.id.linearLayout2)
        val tvPrivacyWarning: LinearLayout = findRequiredView(R.id.tv_privacy_warning)
        // The scroll view and the swipe layout are looked up only so that a layout without them
        // fails here; they are not kept in the binding.
        findRequiredView<ScrollView>(R.id.scroll_view)
        findRequiredView<SwipeRefreshLayout>(R.id.swipe_refresh_tracks)
        // Throws ClassCastException if the layout's root is not a ConstraintLayout.
        val root = view as ConstraintLayout
        // The binding is built by hand from the views found above, passed in constructor order.
        _binding = FragmentTrackManagerBinding(
            root,
            teamsListContainer,
            buttonProvisionMain,
            linearLayout,
            buttonBootStrapOther,
            linearLayout2,
            tvPrivacyWarning
        )

        // Initialize storage
        _envData = SecureKeyStore(requireContext())
        val hub = StorageHub.getInstance()
        _locationStorage = hub.locationStorage
        _vizStorage = hub.vizStorage
        _privacyControl = PrivacyControl(hub.tripStore)
        // Must be set before any team or device rows are built, or the local-device filtering
        // compares against null.
        localDeviceSecId = _envData.getDeviceSecId()

        // Subscribe to teams LiveData
        _teamsViewModel.teams.observe(viewLifecycleOwner, UiUpdateLambda(5, this))

        // Both header buttons share the TeamsMenuListener class and differ only by the integer
        // passed. The rename dialog's close button passes 2.
        binding.buttonProvisionMain.setOnClickListener(TeamsMenuListener(this, 0))

        binding.buttonBootStrapOther.setOnClickListener(TeamsMenuListener(this, 1))

        // Sets the first warning state. onResume refreshes it each time the fragment returns.
        updatePrivacyWarning()

        // Set up swipe to refresh
        val swipeRefresh = binding.root.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tracks)
        // The listener receives the layout itself along with the fragment.
        swipeRefresh.setOnRefreshListener(NavMenuSwipeListener(swipeRefresh, this))

        AppLogger.debug("TeamsFragment.onCreateView($identityTag) completed")
        return root
    }

    /**
     * Inflates one team card, shapes it by team ownership and admin rights, and appends it to the
     * container. Any exception is logged and the card is skipped. addView is the last step, so a
     * half-configured card is never added.
     */
    fun addTeamView(
        team: TeamInfo, devices: List<TeamDeviceCore>, container: LinearLayout
    ) {
        try {
            val teamView = LayoutInflater.from(requireContext())
                .inflate(R.layout.team_view_template, container, false)

            val teamNameTextView = teamView.findViewById<TextView>(R.id.team_name_textview)
            val details = teamView.findViewById<TextView>(R.id.details)
            val ckWidget = teamView.findViewById<CheckBox>(R.id.widget_checkbox)
            val addButton = teamView.findViewById<View>(R.id.circular_add_button)
            val editButton = teamView.findViewById<View>(R.id.edit_button)
            val deleteButton = teamView.findViewById<ImageButton>(R.id.delete_button)
            val Other = teamView.findViewById<View>(R.id.owner_tab)
            val devicesContainer = teamView.findViewById<ViewGroup>(R.id.devices_container)
            val team_color_dot = teamView.findViewById<View>(R.id.team_color_dot)
            val bSelectAll = teamView.findViewById<TextView>(R.id.bSelectAll)
            val team_divider = teamView.findViewById<View>(R.id.team_divider)

            teamNameTextView.text = team.teamName

            // Set team color dot
            if (team.color != 0) {
                team_color_dot.setBackgroundColor(team.color)
            } else {
                val defaultColor = android.graphics.Color.parseColor(
                    ColorPalette.defaultHex
                )
                team_color_dot.setBackgroundColor(defaultColor)
            }

            // Show device count summary - only count non-local devices (exclude this phone)
            val nonLocalDeviceCount = devices.count { it.deviceSecId != localDeviceSecId }
            details.text = if (nonLocalDeviceCount == 0) "0 devices (local only)"
            else "$nonLocalDeviceCount devices"

            // Team ownership comes from SecureKeyStore and decides which controls the card shows
            // and whether device rows are built.
            val isTeamOwner = _envData.isTeamOwner(team.secId)

            if (!isTeamOwner) {
                // Non-owner team: don't show checkboxes or device info
                bSelectAll.visibility = View.VISIBLE
                team_divider.visibility = View.VISIBLE
                team_divider.setOnClickListener(TeamActionListener(0, team, this))
                devicesContainer.isVisible = false
                details.isVisible = false // Hide device count for non-owner teams
                ckWidget.isVisible = false
                // Clear any listeners to prevent interference
                ckWidget.setOnCheckedChangeListener(null)
                addButton.visibility = View.GONE
            } else {
                // Owner or local team: show normal UI
                bSelectAll.visibility = View.GONE
                team_divider.visibility = View.GONE
                details.isVisible = true
                ckWidget.isVisible = true
                addButton.visibility = View.VISIBLE
            }

            // Set up team visibility
            val isVisible = _vizStorage.isTeamVisible(team.secId)
            if (isTeamOwner) {
                // The listener is detached before isChecked is set from storage, so that restoring
                // the box does not call updateTeamVisibility. It is attached again afterwards.
                ckWidget.setOnCheckedChangeListener(null)
                ckWidget.isChecked = isVisible
                // Each user toggle saves the new state through the view model and recolors this
                // team's device rows at once.
                ckWidget.setOnCheckedChangeListener { _, isChecked ->
                    var theTeam = team
                    _teamsViewModel.updateTeamVisibility(theTeam, isChecked)
                    // Update background when visibility changes
                    updateMemberBackgrounds(devicesContainer, isChecked)
                }
            }

            // Expand or collapse the team's devices on click
            teamView.setOnClickListener {
                // The click toggles between GONE and VISIBLE and records the result in
                // expandedTeamIds. For a non-owner card the container starts GONE and holds no
                // rows.
                val isCollapsed = devicesContainer.visibility == View.GONE
                if (isCollapsed) {
                    devicesContainer.visibility = View.VISIBLE
                    expandedTeamIds.add(team.secId)
                } else {
                    devicesContainer.visibility = View.GONE
                    expandedTeamIds.remove(team.secId)
                }
            }
            addButton.setOnClickListener(TeamActionListener(1, team, this))

            // Show edit and delete buttons for admin teams only
            val showAdminButtons = team.isAdmin
            if (showAdminButtons) {
                editButton.visibility = View.VISIBLE
                deleteButton.visibility = View.VISIBLE
                editButton.setOnClickListener(TeamActionListener(2, team, this))
                deleteButton.setOnClickListener(TeamActionListener(3, team, this))
            } else {
                editButton.visibility = View.GONE
                deleteButton.visibility = View.GONE
            }

            // The owner tab is shown on every card, and its listener gets the full device list,
            // the local device included.
            Other.visibility = View.VISIBLE
            Other.setOnClickListener(TeamClickListener(team, this, devices, 7))

            // Add devices only if user is owner
            if (isTeamOwner) {
                // addDeviceViews clears the container first, so rebuilding a card does not
                // duplicate rows.
                addDeviceViews(team, devices, devicesContainer)

                // Restore expansion state: collapsed by default, expand only if previously expanded
                val expanded = expandedTeamIds.contains(team.secId)
                // Set after the rows are added. A team not in expandedTeamIds starts collapsed.
                devicesContainer.visibility = if (expanded) View.VISIBLE else View.GONE

                // Apply background based on team visibility state
                updateMemberBackgrounds(devicesContainer, isVisible)
            }

            container.addView(teamView)
        } catch (e: Exception) {
            AppLogger.error("Error creating team view for: ${team.teamName}", arrayOfNulls<Any>(0), e)
        }
    }

    /**
     * Fills the container with one row per device other than this phone, showing owner, name,
     * battery, distance, last seen, an initials icon and a visibility checkbox. An error in one
     * row is logged and shown in a Snackbar while the other rows are still built. An error outside
     * the rows is logged only.
     */
    fun addDeviceViews(
        team: TeamInfo, devices: List<TeamDeviceCore>, container: ViewGroup
    ) {
        try {
            // Clear existing device views to prevent duplicates
            container.removeAllViews()

            // Filter out the local device from the team members list
            val nonLocalDevices = devices.filter { device ->
                device.deviceSecId != localDeviceSecId
            }

            // Logs the total and non-local counts, for example "3 total devices, 2 non-local
            // devices" when this phone is a member.
            AppLogger.info(
                "Team ${team.teamName}: ${devices.size} total devices, ${nonLocalDevices.size} non-local devices"
            )

            // Create a view for each remote device on this screen for this team
            nonLocalDevices.forEach { device ->
                try {
                    // A separate try per device keeps one bad row from stopping the rest.
                    val deviceBinding = ListRowBinding.inflate(
                        LayoutInflater.from(requireContext()), container
                    )
                    val deviceView = deviceBinding.rootLayout
                    val cb = deviceBinding.checkBox
                    val batteryTextView = deviceBinding.secText

                    deviceBinding.ownerText.text = device.ownerDisplayName

                    val batteryLevel = device.batteryLevel
                    val title = device.displayName

                    deviceBinding.quartText.text = title
                    batteryTextView.text = "Battery: $batteryLevel%"

                    // Add battery warning colors with bold text
                    val customFont =
                        FontLoader.getFont(requireContext(), R.font.droidserif)
                    // The thresholds are strict. For example 19 is red and bold, 20 through 90 use
                    // the textIcon color in normal weight, and 91 is green and bold.
                    if (batteryLevel < 20) {
                        // Red for low battery
                        batteryTextView.setTextColor(android.graphics.Color.RED)
                        batteryTextView.setTypeface(customFont, Typeface.BOLD)
                    } else if (batteryLevel > 90) {
                        // Green for high battery
                        batteryTextView.setTextColor(android.graphics.Color.GREEN)
                        batteryTextView.setTypeface(customFont, Typeface.BOLD)
                    } else {
                        // Default color for normal battery levels
                        batteryTextView.setTextColor(
                            requireContext().getColor(R.color.textIcon)
                        )
                        batteryTextView.setTypeface(customFont, Typeface.NORMAL)
                    }

                    // Always set distance - will show "Unknown" if position is not available
                    val distanceText = describeDistance(device.latestPosition)
                    deviceBinding.priText.text = distanceText

                    // Show last seen information if device is offline
                    val online = device.isOnline
                    val tertText = deviceBinding.tertText
                    // Offline rows show lastActive as relative text in red. Online rows hide the
                    // line.
                    if (!online) {
                        tertText.text = "Last seen: ${device.lastActive.timeAgo()}"
                        tertText.setTextColor(android.graphics.Color.RED)
                        tertText.visibility = View.VISIBLE
                    } else {
                        tertText.visibility = View.GONE
                    }

                    // Use initials-based icon for device
                    val deviceIcon = AppUtils.createInitialsDrawable(
                        TextStyle.STATIC,
                        device.ticker, device.color, online,
                        0f, resources, Typeface.DEFAULT_BOLD, false
                    )

                    deviceBinding.imageView2.setImageDrawable(deviceIcon)

                    // Load device visibility state
                    val isDeviceVisible =
                        _vizStorage.isDeviceVisible(team.secId, device.deviceSecId)
                    // The same detach, set and reattach order as the team checkbox, so restoring
                    // the box does not save a change.
                    cb.setOnCheckedChangeListener(null)
                    cb.isChecked = isDeviceVisible

                    // Set up device visibility listener
                    cb.setOnCheckedChangeListener { _, isChecked ->
                        var theDevice = device
                        _teamsViewModel.updateDeviceVisibility(theDevice, isChecked)
                    }

                    // Set up device menu
                    val deviceMenu = deviceBinding.deviceMenu

                    // Only show device menu for team admins
                    if (team.isAdmin) {
                        deviceMenu.visibility = View.VISIBLE
                        // Only admin teams get the menu button, wired to DeviceActionListener with
                        // code 0. A tap on the whole row uses code 1.
                        deviceMenu.setOnClickListener(DeviceActionListener(device, this, 0))
                    } else {
                        deviceMenu.visibility = View.GONE
                    }

                    // Set up device click interaction
                    deviceView.setOnClickListener(DeviceActionListener(device, this, 1))

                    container.addView(deviceView)
                } catch (e: Exception) {
                    AppLogger.error(
                        "Error creating device view for: ${device.ownerDisplayName} - ${device.displayName}",
                        arrayOfNulls<Any>(0),
                        e
                    )
                    // Uses binding.root, so it needs the fragment's view to still exist.
                    Snackbar.make(
                        binding.root,
                        "Error displaying device: ${device.displayName}",
                        Snackbar.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: Exception) {
            AppLogger.error("Error displaying devices for team: ${team.teamName}", arrayOfNulls<Any>(0), e)
        }
    }

    /**
     * Shows the rename dialog. Its text field becomes renameInput, so a later QR scan result fills
     * it. ButtonEnabler is re-run after every checkbox change and every text edit.
     */
    fun showRenameDialog() {
        // Inflate the dialog layout
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_provisioning_rename, null)

        val cbRename = dialogView.findViewById<CheckBox>(R.id.cb_rename)
        val etGpsRename = dialogView.findViewById<EditText>(R.id.et_gps_rename)
        val btnPrivLink = dialogView.findViewById<Button>(R.id.btn_privacy_priv_policy_link)
        val btnClose = dialogView.findViewById<Button>(R.id.btn_rename_close)
        renameInput = etGpsRename

        // Build the dialog with a transparent background so that your drawable is used.
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView).setCancelable(true)
            .create()
        // A transparent window background lets the layout's own background drawable show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Set up ButtonEnabler to enable the final button only when conditions are met.
        val enabler = ButtonEnabler(cbRename, etGpsRename, btnPrivLink)
        cbRename.setOnCheckedChangeListener { _, _ -> enabler.updateButtonState() }
        etGpsRename.addTextChangedListener { enabler.updateButtonState() }

        // DialogClickListener receives the text field, the button and the dialog, with code 4.
        btnPrivLink.setOnClickListener(DialogClickListener(etGpsRename, this, btnPrivLink, dialog, 4))
        // The close button goes through TeamsMenuListener with code 2, and only the fragment is
        // passed to it.
        btnClose.setOnClickListener(TeamsMenuListener(this, 2))

        dialog.show()
    }

    /**
     * Shows the warning only when pushing location to the server is not allowed. It needs both
     * binding and _privacyControl to be set.
     */
    fun updatePrivacyWarning() {
        val allow = _privacyControl.isPushLocationAllowed()
        binding.tvPrivacyWarning.visibility = if (allow) View.GONE else View.VISIBLE
        if (!allow) AppLogger.info("Privacy warning displayed: Push position to server is disabled")
    }

    /**
     * Describes the distance from the main device
     */
    fun describeDistance(core: PozCore?): String {
        if (core == null) return "Distance: Unknown" // Always return distance, even if unknown
        return try {
            val mainPos = _locationStorage.getMainPosition()
                ?: return "Distance: Unknown" // Always return distance, even if unknown
            // Takes the average field of the result of distanceTo and treats it as metres.
            val metres = mainPos.distanceTo(core).average
            // toInt truncates, so 999.9 shows "999 m". From 1000 up the value is shown in km to
            // one decimal, for example 1234 gives "1.2 km". The format uses the default locale, so
            // the decimal separator can be a comma.
            if (metres < 1000) {
                "Distance: ${metres.toInt()} m"
            } else {
                "Distance: ${"%.1f".format(metres / 1000.0)} km"
            }
        } catch (e: Exception) {
            AppLogger.error(
                "Error calculating distance to main device", arrayOfNulls<Any>(0), e
            )
            "Distance: Error"
        }
    }

    /**
     * Holds a helper that needs no fragment state, so it can be called without a TeamsFragment
     * instance.
     */
    companion object {
        /**
         * Applies the member background state to each child view of the container
         */
        fun updateMemberBackgrounds(container: ViewGroup, showBackground: Boolean) {
            try {
                for (i in 0 until container.childCount) {
                    val deviceView = container.getChildAt(i)
                    // A visible team gets the team_sel_outline_fg_ovrlay color resource on each
                    // row, and a hidden team gets a translucent gray.
                    if (showBackground) {
                        // Show highlighted background
                        deviceView.setBackgroundResource(R.color.team_sel_outline_fg_ovrlay)
                    } else {
                        // Semi-transparent gray background
                        deviceView.setBackgroundColor("#80808080".toColorInt())
                    }
                }
            } catch (e: Exception) {
                AppLogger.error(
                    "Error updating team member backgrounds", arrayOfNulls<Any>(0), e
                )
            }
        }
    }
}
