/*
 * Lets the user build geofence alerts: they tick team devices and POIs from the team's shared POI
 * groups and pick an Enter or Leave event. Each tick updates selection sets, which drive the send
 * button's enabled state and a recap sentence. On send, every selected POI is paired with every
 * recipient, and each pair is saved as a geofence config. The request is then JSON-encoded,
 * encrypted with the team key, Base64-wrapped into a MsgSec and stored as an outgoing message
 * before dispatch is triggered. Team devices and POI groups load in coroutines after the view is
 * inflated.
 */
package com.calvivan.xopoz.ui.geofencing

import databinding.GeoFencingBinding
import logging.AppLogger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.GeoZone
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import app.nav.menu.DeviceIdGenerator
import app.core.MemoryLogger
import messaging.MessageDispatch
import app.location.SecureKeyStore
import app.storage.GeoFenceRequestStorage
import app.storage.MsgSecStorage
import app.storage.PoiRepository
import app.storage.StorageHub
import app.storage.StorageHubProvider
import app.storage.SyncRepository
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.util.Base64

class GeoFencingFragment : Fragment() {

    // --- Views
    private var binding: GeoFencingBinding? = null

    // --- Storage and crypto
    private lateinit var services: StorageHub
    /**
     * These four stores are taken from the hub once in onCreateView and are not refreshed when
     * onResume replaces services.
     */
    private lateinit var poiStore: PoiRepository
    private lateinit var groupStore: GeoFenceRequestStorage
    private lateinit var _msgSecStorage: MsgSecStorage
    private lateinit var rosterStore: SyncRepository
    /**
     * Supplies the sender's active device id and the per-team encryption key used when sealing
     * requests.
     */
    lateinit var _envData: SecureKeyStore
    /**
     * While true, every checkbox listener returns early, so code can set isChecked without
     * changing the selection sets or the recap.
     */
    @JvmField var suppressChecks = false


    // --- JSON instance
    private val json: Json = Json { ignoreUnknownKeys = true }


    // --- Selection state
    @JvmField val selectedGroupIds = mutableSetOf<String>()
    /**
     * Ids have the form "<sectionType>_<poi name>", for example "external_1_Cafe"; the send loop
     * rebuilds the same form to match them.
     */
    @JvmField val selectedPoiIds = mutableSetOf<String>()
    /**
     * Holds only "Enter" or "Leave". It is upper-cased into a GeoFenceEvent name when sending, so
     * any new value needs a matching enum constant.
     */
    @JvmField var triggerEvent = "Enter" // Default event

    // --- SELECTIONS FOR SEND
    @JvmField val selectedMemberIds = mutableSetOf<String>()
    /**
     * The first value of each pair is compared with a group id by removeGroupPois to find the
     * entries that belong to that group.
     */
    val selectedPoiEntries = mutableMapOf<String, Pair<String, String?>>()
    /**
     * Keyed by the group's position in the loaded list as a string, and holds only non-private
     * groups; the send loop walks this map.
     */
    val pendingPoiGroups = mutableMapOf<String, PoiGroup>()
    /**
     * Maps a ticked device id to the label shown on its checkbox, which the recap reads.
     */
    private val groupNames = mutableMapOf<String, String>()
    /**
     * Maps a selected POI id to its display name for the recap sentence.
     */
    private val poiNames = mutableMapOf<String, String>()
    private val memberNames = mutableMapOf<String, String>()

    // --- POI region expansion state
    private val expandedGroupIds = mutableSetOf<String>()
    /**
     * Section keys whose POI checkboxes are shown; renderPoiGroups clears it, so a freshly
     * rendered section starts collapsed.
     */
    private val expandedSections = mutableSetOf<String>()
    private val groupPoiViews = mutableMapOf<String, List<CheckBox>>()
    /**
     * Section key to the POI checkboxes of that section, used to show or hide them on expand and
     * to untick them in bulk.
     */
    private val checkBoxesByGroup = mutableMapOf<String, MutableList<CheckBox>>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated first and then bound, so the binding and the returned view are
        // the same hierarchy.
        val view = inflater.inflate(R.layout.geo_fencing, container, false)
        binding = GeoFencingBinding.bind(view)

        // Initialize env data store
        _envData = SecureKeyStore(requireContext())

        // Acquire new storage aggregator
        val hub = StorageHubProvider.get()
        services = hub
        poiStore = services.mapStore
        groupStore = services.positionStore
        _msgSecStorage = services.geoFenceStore
        rosterStore = services.memberStore

        // --- Event Type Listener
        binding!!.scopeGroup.setOnCheckedChangeListener { _, checkedId ->
            triggerEvent = when (checkedId) {
                // Any other id falls back to "Enter", so triggerEvent always stays one of the two
                // values that map to an enum constant.
                R.id.eventEnter -> "Enter"
                R.id.eventExit -> "Leave"
                else -> "Enter"
            }
            // Refreshed here so the recap names the newly chosen event.
            updateRecapSentence()
        }

        // --- Send Button Listener
        binding!!.sendButton.setOnClickListener {
            lifecycleScope.launch {
                // The send does nothing, and shows nothing, when there is no current team or
                // active device id.
                val teamId = services.currentTeamId() ?: return@launch
                val senderDeviceId = _envData.getActiveDevSecId() ?: return@launch
                // "Enter" becomes ENTER and "Leave" becomes LEAVE.
                val event = GeoFenceEvent.valueOf(triggerEvent.uppercase())
                // null recipient means whole-team fanout
                val recipients: List<String?> =
                    if (selectedMemberIds.isNotEmpty()) listOf(null) else selectedGroupIds.toList()
                // Each selected POI is sent once per recipient, so two ticked POIs and three
                // ticked devices produce six saved configs and six messages, sent one after
                // another inside this coroutine.
                pendingPoiGroups.forEach { (index, group) ->
                    group.points.filter { selectedPoiIds.contains("external_${index}_${it.name}") }
                        .forEach { poi ->
                            recipients.forEach { toDeviceId ->
                                sendGeofenceRequest(
                                    geofenceId = groupStore.saveConfig(event, GeoZone(poi.latitude, poi.longitude, poi.radius), toDeviceId, senderDeviceId, teamId),
                                    toDeviceId = toDeviceId,
                                    teamId = teamId,
                                    senderDeviceId = senderDeviceId,
                                    fence = GeoZone(poi.latitude, poi.longitude, poi.radius),
                                    event = event
                                )
                            }
                        }
                }
            }
        }

        // --- Update recap sentence
        updateRecapSentence()

        // --- Load team members
        try {
            // The view lifecycle scope cancels this load when the view is destroyed, which matters
            // because the loop adds views through binding.
            viewLifecycleOwner.lifecycleScope.launch {
                services.currentTeamId()?.let { teamId ->
                    val devices = services.loadTeamDevices(teamId)
                    // Add a checkbox per team member
                    devices.forEach { device ->
                        val deviceId = device.deviceSecId
                        // Devices without a display name show their device id instead.
                        val displayName = device.displayName ?: deviceId
                        val checkBox = CheckBox(requireContext()).apply {
                            text = displayName
                            // isChecked is set before the listener is attached, so restoring an
                            // earlier selection fires no callback.
                            isChecked = selectedGroupIds.contains(deviceId)
                            setOnCheckedChangeListener { _, isChecked ->
                                if (suppressChecks) return@setOnCheckedChangeListener
                                if (isChecked) {
                                    selectedGroupIds.add(deviceId)
                                    groupNames[deviceId] = displayName
                                } else {
                                    selectedGroupIds.remove(deviceId)
                                    groupNames.remove(deviceId)
                                }
                                updateSendButton()
                                updateRecapSentence()
                            }
                        }
                        // One checkbox per device is added in the order loadTeamDevices returns
                        // them.
                        binding!!.memberContainer.addView(checkBox)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logger.error("Error loading team members for geofencing", arrayOf(), e)
        }

        lifecycleScope.launch {
            services.currentTeamId()?.let { teamId ->
                // Read cache
                val locs = services.loadPoiGroups(teamId)
                // Render UI
                renderPoiGroups(locs)
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding and the stored checkboxes releases the old view tree; both are
        // rebuilt in the next onCreateView.
        binding = null
        checkBoxesByGroup.clear()
    }

    override fun onPause() {
        MemoryLogger.logMemory("GeoFencingFragment.onPause", "")
        super.onPause()
    }

    override fun onResume() {
        MemoryLogger.logMemory("GeoFencingFragment.onResume", "")
        super.onResume()
        // Only the hub reference is replaced here; poiStore, groupStore, _msgSecStorage and
        // rosterStore keep their earlier instances.
        services = StorageHubProvider.get()
    }

    private fun renderPoiGroups(groups: List<PoiGroup>) {
        expandedSections.clear()
        // The snapshot is iterated instead of the live set because removeGroupPois removes from
        // selectedGroupIds while the loop runs.
        val selectedGroupIds = this.selectedGroupIds.toSet()
        selectedGroupIds.forEach { removeGroupPois(it) }
        groups.forEachIndexed { index, poi ->
            if (!poi.isPrivate) {
                // The key is the index in the full list, so skipped private groups leave gaps;
                // with [private A, B], B is stored under "1" and rendered as "external_1".
                pendingPoiGroups[index.toString()] = poi
                addPoiGroupSection(poi, "external_$index")
            }
        }
    }

    private fun addPoiGroupSection(
        group: PoiGroup,
        sectionType: String
    ) {
        try {
            val groupContainer = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(16, 8, 0, 8)
            }

            val groupLabel = TextView(requireContext()).apply {
                // For example, "Parks (3 POIs)".
                text = "${group.name} (${group.points.size} POIs)"
                textSize = 14f
                setTextColor(resources.getColor(android.R.color.holo_blue_dark, null))
            }

            // For example, "external_1_Parks". Only the checkbox-list key includes the group name;
            // the POI ids built in addPoi use sectionType alone.
            val sectionKey = "${sectionType}_${group.name}"
            val isExpanded = expandedSections.contains(sectionKey)
            val expandArrow = TextView(requireContext()).apply {
                text = if (isExpanded) "▼" else "▶"
                textSize = 14f
                setTextColor(resources.getColor(android.R.color.holo_blue_dark, null))
                setPadding(8, 0, 0, 0)
            }

            groupContainer.addView(groupLabel)
            groupContainer.addView(expandArrow)

            // Click to expand/collapse
            groupContainer.setOnClickListener {
                // The click handler checks the set at click time rather than the captured
                // isExpanded, so repeated clicks keep toggling.
                if (expandedSections.contains(sectionKey)) {
                    expandedSections.remove(sectionKey)
                    // hide when collapsed
                    checkBoxesByGroup[sectionKey]?.forEach { it.isVisible = false }
                    expandArrow.text = "▶"
                } else {
                    expandedSections.add(sectionKey)
                    // show when expanded
                    checkBoxesByGroup[sectionKey]?.forEach { it.isVisible = true }
                    expandArrow.text = "▼"
                }
            }

            binding!!.poiGroupContainer.addView(groupContainer)

            val subContainer = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(48, 0, 0, 0)
            }

            group.points.forEach { poi ->
                CheckBox(requireContext()).apply {
                    text = poi.name
                    textSize = 14f
                    setPadding(0, 4, 0, 4)
                    // Every POI checkbox is registered under its section so the expand handler and
                    // removeGroupPois can reach it later.
                    checkBoxesByGroup.getOrPut(sectionKey) { mutableListOf() }.add(this)

                    // --- Manage the selection
                    setOnCheckedChangeListener { _, isChecked ->
                        if (suppressChecks) return@setOnCheckedChangeListener
                        // The POI id is built from sectionType, such as "external_1", matching the
                        // "external_${index}" pattern the send loop filters by.
                        if (isChecked) addPoi(poi, groupId = sectionType) else removePoi(poi, groupId = sectionType)
                        updateSendButton()
                        updateRecapSentence()
                    }
                    subContainer.addView(this)
                }
            }
            // Applied after all checkboxes exist, so a newly rendered section with isExpanded
            // false starts with every POI hidden and the ▶ arrow shown.
            checkBoxesByGroup[sectionKey]?.forEach { it.isVisible = isExpanded }
            // Add to UI
            binding!!.poiGroupContainer.addView(subContainer)

        } catch (e: Exception) {
            AppLogger.logger.error("Error creating POI group section for ${group.name}", arrayOf(), e)
        }
    }


    // --- Update button state
    fun updateSendButton() {
        // A recipient can come from either selectedMemberIds or selectedGroupIds, but at least one
        // POI is always required.
        val hasMembers = selectedMemberIds.isNotEmpty() || selectedGroupIds.isNotEmpty()
        val hasPois = selectedPoiIds.isNotEmpty()
        binding!!.sendButton.isEnabled = hasMembers && hasPois
        // The alpha dims the button to half opacity whenever it is disabled.
        binding!!.sendButton.alpha = if (hasMembers && hasPois) 1.0f else 0.5f
    }

    // --- Remove all selections belonging to a specific group
    fun removeGroupPois(groupId: String) {
        // Matches entries whose pair's first value equals groupId; the keys are copied to a list
        // before the loop below removes from the map.
        val poisToRemove = selectedPoiEntries
            .filterValues { it.first == groupId }

        poisToRemove.keys.toList().forEach { poiId ->
            selectedGroupIds.remove(poiId)
            groupNames.remove(poiId)
            selectedPoiEntries.remove(poiId)
        }

        // Untick UI checkboxes (won't retrigger because of suppressChecks)
        suppressChecks = true
        // suppressChecks is raised around the untick so each listener skips its selection and
        // recap updates.
        checkBoxesByGroup[groupId]?.forEach { it.isChecked = false }
        suppressChecks = false
    }

    /**
     * Function to update recap sentence (method and event)
     */
    fun updateRecapSentence() {
        try {
            val teamSelected = selectedMemberIds.isNotEmpty() || selectedGroupIds.isNotEmpty()
            val poiSelected = selectedPoiIds.isNotEmpty()

            // The branches check for no recipient and no POI, then recipients only, then POIs
            // only, and build the full sentence only when both exist.
            val baseText = if (!teamSelected && !poiSelected) {
                "Select team members, POIs and action to see confirmation"
            } else if (!teamSelected) {
                "Select team members to continue"
            } else if (!poiSelected) {
                "Select POIs to continue"
            } else {
                val parts = mutableListOf<String>()

                if (selectedMemberIds.isNotEmpty()) {
                    // Member ids without a stored name are shown as the raw id.
                    val summaryNames = selectedMemberIds.map { memberNames[it] ?: it }
                    parts.add("whole team ${summaryNames.joinToString(", ")}")
                }
                if (selectedGroupIds.isNotEmpty()) {
                    // mapNotNull drops ids that have no stored name. For example, with device
                    // "Tablet" and POIs Cafe and Park on Enter, the text reads "Tablet will
                    // trigger alert when Enter 2 POIs (Cafe, Park)".
                    val groupDisplay = selectedGroupIds.mapNotNull { groupNames[it] }
                    parts.add(groupDisplay.joinToString(", "))
                }
                val teamText = parts.joinToString(" + ")

                val poiDisplay = when (selectedPoiIds.size) {
                    // With exactly one selected POI, the name shown is the first value in
                    // poiNames.
                    1 -> poiNames.values.first()
                    else -> {
                        val poiNameDisplay = selectedPoiIds.mapNotNull { poiNames[it] }
                        "${selectedPoiIds.size} POIs (${poiNameDisplay.joinToString(", ")})"
                    }
                }

                "$teamText will trigger alert when $triggerEvent $poiDisplay"
            }

            binding!!.recapText.text = baseText

        } catch (e: Exception) {
            AppLogger.logger.error("Error updating recap sentence", arrayOf(), e)
        }
    }

    /**
     * Send a GeoFence request (whole team fanout when no recipient is given, otherwise single recipient).
     */
    private suspend fun sendGeofenceRequest(
        geofenceId: String,
        toDeviceId: String?,
        teamId: String,
        senderDeviceId: String,
        fence: GeoZone,
        event: GeoFenceEvent
    ) {
        // Every request is created as GEOFENCE_REQUEST_CREATE; the event type travels inside the
        // encrypted payload.
        val msgType = MsgType.GEOFENCE_REQUEST_CREATE
        val dateTime = DateTime.now()

        // Request to send
        val req: GeoFenceParam = GeoFenceParam(
            geofenceId = geofenceId,
            geoZone = fence,
            timestamp = dateTime,
            triggerType = event
        )

        // team key lookup
        val key = _envData.getTeamKey(teamId)
        // The parameters are serialized to JSON, encrypted as UTF-8 bytes with the team key, and
        // Base64-encoded so the sealed bytes fit the message's string payload field.
        val payloadJson = json.encodeToString(GeoFenceParam.serializer(), req)
        val sealed = Krypto.encryptMessage(payloadJson.toByteArray(Charsets.UTF_8), key)
        val sealedB64 = Base64.getEncoder().encodeToString(sealed)

        // Build message
        val sec = MsgSec(
            secId = MsgSec.createId(senderDeviceId),
            secIdFrom = senderDeviceId,
            secIdTo = toDeviceId,
            teamSecId = teamId,
            msgType = msgType,
            b64Payload = sealedB64,
            timestamp = DateTime.now()
        )

        // Save message (persist before notify)
        val newMsgId = _msgSecStorage.saveTxMessage(sec)

        // Dispatch is triggered only after saveTxMessage returns, so the sender can find the
        // stored message.
        MessageDispatch.triggerMessageSending(requireContext())
        AppLogger.logger.info("Created $msgType $newMsgId geofenceId=$geofenceId to=${toDeviceId ?: "whole-team fanout"}")
    }

    private fun addPoi(poi: Poi, groupId: String) {
        val poiId = "${groupId}_${poi.name}"
        // The name is recorded only when the id is new; a null name yields an id ending in "null"
        // and the label "Unnamed POI".
        if (selectedPoiIds.add(poiId)) {
            poiNames[poiId] = poi.name ?: "Unnamed POI"
        }
    }

    private fun removePoi(poi: Poi, groupId: String) {
        val poiId = "${groupId}_${poi.name}"
        // Removing an id that is not selected leaves both collections unchanged.
        selectedPoiIds.remove(poiId)
        poiNames.remove(poiId)
    }

    /** The names GeoFenceSaver reads the stores by. */
    val _teamLocationCache: SyncRepository get() = rosterStore
    val _geoFenceRequestStorage: GeoFenceRequestStorage get() = groupStore

    /**
     * Delegates to the given fragment's private sendGeofenceRequest, so that fragment must already
     * have its stores and _envData set up in onCreateView.
     */
    companion object {
        /** GeoFenceSaver's static form of [sendGeofenceRequest]. */
        suspend fun sendGeoFenceRequest(
            fragment: GeoFencingFragment, geofenceId: String, toDeviceId: String?, teamId: String,
            senderDeviceId: String, fence: GeoZone, event: GeoFenceEvent
        ) = fragment.sendGeofenceRequest(geofenceId, toDeviceId, teamId, senderDeviceId, fence, event)
    }
}
