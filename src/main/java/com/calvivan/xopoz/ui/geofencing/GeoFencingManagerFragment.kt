/*
 * Shows geofence rule requests and geofence monitor entries in two tabs, and sends encrypted
 * geofence messages about them. onViewCreated binds the views and storage, then opens the requests
 * tab, whose collectMonitors coroutine loads rules, monitors, team devices and POIs and redraws
 * both lists. Each row is marked IN or OUT by comparing a distance to the zone centre against the
 * zone radius. Row buttons hand the rule or monitor to GeoFenceRuleClickListener or
 * ClickDispatcher, and the class exposes its stores and send steps publicly for them. Both send
 * paths turn a GeoFenceParam into JSON, encrypt it with the team key, Base64 it, store it as an
 * outgoing MsgSec and then trigger sending.
 */
package com.calvivan.xopoz.ui.geofencing

import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.dto.GeoFenceMonitorDto
import com.calvivan.xopoz.dto.GeoFenceRequestDto
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.GeoZone
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.ui.components.XopozStyledButton
import messaging.MessageDispatch
import app.core.MemoryLogger
import app.core.SenderNames
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import app.location.LocationServiceControl
import app.location.SecureKeyStore
import logging.AppLogger
import app.storage.GeoFenceMonitorStorage
import app.storage.GeoFenceRequestStorage
import app.storage.MsgSecStorage
import app.storage.StorageHub
import app.storage.StorageHubProvider
import app.auth.ClickDispatcher
import geofencing.GeoFenceRuleClickListener

/**
 * Fragment for geo-fence rule management UI.
 * Handles rule list display, enable/disable toggles, and deletion.
 */
class GeoFencingManagerFragment : Fragment() {

    /**
     * Only used here to encode GeoFenceParam; ignoreUnknownKeys affects decoding only, so it
     * changes nothing for the messages built in this class.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * These view fields are bound in onViewCreated; any method that touches them before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var textActiveCount: TextView
    private lateinit var textInactiveCount: TextView
    private lateinit var linearLayoutRules: LinearLayout
    private lateinit var layoutEmptyState: LinearLayout
    private lateinit var buttonCreateNew: XopozStyledButton
    private lateinit var buttonCreateFirst: XopozStyledButton
    private lateinit var tabRequests: TextView
    private lateinit var tabMonitor: TextView
    private lateinit var layoutRequestsTab: LinearLayout
    private lateinit var layoutMonitorTab: LinearLayout
    private lateinit var linearLayoutMonitors: LinearLayout
    private lateinit var layoutMonitorEmpty: LinearLayout

    /**
     * Supplies this device's own id and the per-team encryption keys used by both send paths; it
     * is created in onViewCreated.
     */
    private lateinit var envData: SecureKeyStore

    /**
     * Assigned once from the hub in onViewCreated; onResume only replaces storageHub itself, so
     * these three keep the stores taken at view creation.
     */
    private lateinit var dataSource: GeoFenceRequestStorage
    private lateinit var dataStore: GeoFenceMonitorStorage
    private lateinit var msgSecStorage: MsgSecStorage
    private lateinit var storageHub: StorageHub

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_geo_fence_manager, container, false)
    }

    override fun onPause() {
        MemoryLogger.logMemory("GeoFencingManagerFragment.onPause", "")
        super.onPause()
    }
    override fun onResume() {
        MemoryLogger.logMemory("GeoFencingManagerFragment.onResume", "")
        super.onResume()
        // Refreshes the hub reference on every resume; the team-device and POI stores read in
        // collectMonitors and the render methods come through this field.
        storageHub = StorageHubProvider.get()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textActiveCount = view.findViewById(R.id.textActiveCount)
        textInactiveCount = view.findViewById(R.id.textInactiveCount)
        linearLayoutRules = view.findViewById(R.id.linearLayoutRules)
        layoutEmptyState = view.findViewById(R.id.layoutEmptyState)
        buttonCreateNew = view.findViewById(R.id.buttonCreateNew)
        buttonCreateFirst = view.findViewById(R.id.buttonCreateFirst)
        tabRequests = view.findViewById(R.id.tab_requests)
        tabMonitor = view.findViewById(R.id.tab_monitor)
        layoutRequestsTab = view.findViewById(R.id.layout_requests_tab)
        layoutMonitorTab = view.findViewById(R.id.layout_monitor_tab)
        linearLayoutMonitors = view.findViewById(R.id.linearLayoutMonitors)
        layoutMonitorEmpty = view.findViewById(R.id.layoutMonitorEmpty)

        // A new SecureKeyStore is built for each view creation and tied to the fragment's current
        // context.
        envData = SecureKeyStore(requireContext())

        // Storage must be assigned before showRequestsTab below, because that call starts
        // collectMonitors, which reads dataSource and dataStore.
        storageHub = StorageHubProvider.get()
        dataSource = storageHub.positionStore
        dataStore = storageHub.alertStore
        msgSecStorage = storageHub.geoFenceStore

        // Both create buttons, in the filled list and in the empty-state panel, lead to the same
        // navigation.
        buttonCreateNew.setOnClickListener {
            navigateToGeoFencing()
        }

        buttonCreateFirst.setOnClickListener {
            navigateToGeoFencing()
        }

        tabRequests.setOnClickListener {
            showRequestsTab()
        }

        tabMonitor.setOnClickListener {
            showMonitorTab()
        }

        // Opens on the requests tab; this call also starts the first data load for both lists.
        showRequestsTab()
    }

    /**
     * Swaps this screen for the geofence editor in drawer_container. commit only schedules the
     * transaction, so the swap happens on a later main-thread pass. Any exception is logged and
     * swallowed, so a failed navigation leaves the current screen in place.
     */
    fun navigateToGeoFencing() {
        try {
            val fragment = GeoFencingFragment()
            val transaction = parentFragmentManager.beginTransaction()
            transaction.replace(R.id.drawer_container, fragment)
            transaction.commit()

            // Update MainActivity's drawerFragment reference
            val mainActivity = activity as? MainActivity
            // Skipped when the host activity is not a MainActivity; in that case drawerFragment
            // keeps its old value.
            mainActivity?.drawerFragment = fragment

            AppLogger.logger.d(
                "[NAV] Replaced with GeoFencing fragment from GeoFencingManager"
            )
        } catch (e: Exception) {
            AppLogger.logger.error(
                "[NAV] Failed to navigate to GeoFencing fragment",
                emptyArray<Any?>(),
                e
            )
        }
    }

    /**
     * Loads rules, monitors, team devices and POIs in sequence inside lifecycleScope, then redraws
     * the counts and both lists. The coroutine is cancelled with the fragment's lifecycle. Both
     * lists are rebuilt whichever tab is visible, so showMonitorTab can simply reveal a list that
     * is already filled.
     */
    fun collectMonitors() {
        lifecycleScope.launch {
            val rules = dataSource.getAll()
            val monitors = dataStore.getAll()
            val devices = storageHub.teamDeviceStore.getAll()
            val pois = storageHub.poiStore.getAll()
            updateCounts(rules)
            // The same devices and POI lists feed every row, so each row is matched in memory
            // without extra store reads.
            renderRules(rules, devices, pois)
            renderMonitors(monitors, pois)
        }
    }

    /**
     * Rebuilds the rules list from scratch, so a repeated call never duplicates rows. An empty
     * input switches to the empty-state panel and stops.
     */
    private fun renderRules(
        rules: List<GeoFenceRequestDto>,
        devices: List<TeamDeviceCore>,
        pois: List<Poi>
    ) {
        linearLayoutRules.removeAllViews()
        if (rules.isEmpty()) {
            showEmptyState()
            return
        }
        layoutEmptyState.visibility = View.GONE
        linearLayoutRules.visibility = View.VISIBLE

        for (rule in rules) {
            val itemView = LayoutInflater.from(requireContext()).inflate(R.layout.item_geofence_rule, null)
            val center = PozCore(rule.latitude, rule.longitude, 0.0f)

            // Devices covered by the rule: the monitored device, or the whole team
            val targets = if (rule.monitoredDeviceId != null) {
                devices.filter { it.deviceSecId == rule.monitoredDeviceId }
            } else {
                devices.filter { it.teamSecId == rule.teamSecId }
            }
            // IN when at least one target has a known latest position within the radius. With no
            // matching devices, or only null positions, any returns false and the row shows OUT.
            val inside = targets.any { device ->
                val position = device.latestPosition
                position != null && position.distanceTo(center).average <= rule.radius
            }
            if (inside) {
                itemView.setBackgroundColor(Color.parseColor("#662E7D32"))
            }

            val textName = itemView.findViewById<TextView>(R.id.textRuleName)
            val textDetails = itemView.findViewById<TextView>(R.id.textRuleDetails)
            val textStatus = itemView.findViewById<TextView>(R.id.textRuleStatus)
            val textInOut = itemView.findViewById<TextView>(R.id.textRuleInOut)
            val buttonToggle = itemView.findViewById<XopozStyledButton>(R.id.buttonToggle)
            val buttonDelete = itemView.findViewById<XopozStyledButton>(R.id.buttonDelete)

            textInOut.text = if (inside) "IN" else "OUT"
            textInOut.setTextColor(Color.parseColor(if (inside) "#00E676" else "#FF1744"))

            // Falls back to the raw device id when no device matches or its owner name is null or
            // blank; team-wide rules get a fixed label instead.
            val ownerLabel = if (rule.monitoredDeviceId != null) {
                val owner = devices.firstOrNull { it.deviceSecId == rule.monitoredDeviceId }?.ownerDisplayName
                if (owner.isNullOrBlank()) "Device: ${rule.monitoredDeviceId}" else owner
            } else {
                "Whole team"
            }

            val zone = GeoZone(rule.latitude, rule.longitude, rule.radius)
            // Uses the name of a stored POI that matches the zone; when none matches, the zone's
            // own label is used.
            val placeName = storageHub.poiStore.findMatchingPoi(pois, zone)?.name ?: zone.toLabel()

            textName.text = "GeoFence Rule"
            textDetails.text = "Member: " + ownerLabel + "\n" + placeName
            textStatus.text = if (rule.isActive) "\uD83D\uDFE2 Active" else "\uD83D\uDD34 Inactive"
            buttonDelete.text = "Delete"
            buttonToggle.text = if (rule.isActive) "Disable" else "Enable"

            // The toggle and delete buttons use two GeoFenceRuleClickListener constructors with
            // the rule and fragment in opposite order; swapping the arguments would change which
            // one is called.
            buttonToggle.setOnClickListener(GeoFenceRuleClickListener(rule, this))
            buttonDelete.setOnClickListener(GeoFenceRuleClickListener(this, rule))

            linearLayoutRules.addView(itemView)
        }
    }

    /**
     * Rebuilds the monitor list the same way as renderRules, with the empty panel shown for an
     * empty input. Each monitor is measured against this device's own last location instead of a
     * team device.
     */
    private fun renderMonitors(monitors: List<GeoFenceMonitorDto>, pois: List<Poi>) {
        linearLayoutMonitors.removeAllViews()
        if (monitors.isEmpty()) {
            showEmptyMonitors()
            return
        }
        layoutMonitorEmpty.visibility = View.GONE
        linearLayoutMonitors.visibility = View.VISIBLE

        // Read once for the whole list; when it is null, every row shows OUT and an unknown
        // distance.
        val currentPosition = LocationServiceControl.getLastLocation()

        for (monitor in monitors) {
            val itemView = LayoutInflater.from(requireContext()).inflate(R.layout.item_geofence_monitor, null)
            val textRequester = itemView.findViewById<TextView>(R.id.textMonitorRequester)
            val textDetails = itemView.findViewById<TextView>(R.id.textMonitorDetails)
            val textInOut = itemView.findViewById<TextView>(R.id.textMonitorInOut)
            val buttonDelete = itemView.findViewById<XopozStyledButton>(R.id.buttonDeleteMonitor)

            textRequester.text = "Monitored by: " + SenderNames.displayName(monitor.requesterDeviceSecId)
            // Delete is handed to ClickDispatcher along with the monitor; the fragment is passed
            // so the handler can call back into it.
            buttonDelete.setOnClickListener(ClickDispatcher(this, 2, monitor))
            // Built from teamSecId and requesterDeviceSecId only to label the debug log on row
            // taps.
            val monitorKey = monitor.teamSecId + "-" + monitor.requesterDeviceSecId
            itemView.setOnClickListener {
                AppLogger.logger.d("Monitor selected key=$monitorKey geofenceId=${monitor.geofenceId}")
            }

            val center = PozCore(monitor.latitude, monitor.longitude, 0.0f)
            val inside = currentPosition != null &&
                currentPosition.distanceTo(center).average <= monitor.radius
            if (inside) {
                itemView.setBackgroundColor(Color.parseColor("#662E7D32"))
            }
            textInOut.text = if (inside) "IN" else "OUT"
            textInOut.setTextColor(Color.parseColor(if (inside) "#00E676" else "#FF1744"))

            // Distances below 1000 are truncated to whole metres; larger ones are shown in
            // kilometres with one decimal. For example, 999.7 shows "999 m" and 1234.0 shows "1.2
            // km". String.format uses the default locale, so the decimal separator can be a comma.
            val distanceText = if (currentPosition == null) {
                "Distance: unknown (no position yet)"
            } else {
                val distance = currentPosition.distanceTo(center).average
                "Distance: " + (if (distance < 1000.0) {
                    "${distance.toInt()} m"
                } else {
                    "%.1f".format(distance / 1000.0) + " km"
                })
            }

            val zone = GeoZone(monitor.latitude, monitor.longitude, monitor.radius)
            val placeName = storageHub.poiStore.findMatchingPoi(pois, zone)?.name ?: zone.toLabel()

            val radius = monitor.radius
            // Known trigger codes get readable labels; any other value, including an empty string,
            // is shown as stored.
            val triggerLabel = when (monitor.triggerType) {
                "ENTER" -> "Enter"
                "LEAVE" -> "Leave"
                "ENTER_OR_LEAVE" -> "Enter or Leave"
                else -> monitor.triggerType
            }
            textDetails.text = placeName + "\n" + distanceText + "\nRadius: " + radius + " m\nTrigger: " + triggerLabel

            linearLayoutMonitors.addView(itemView)
        }
    }

    /**
     * Tells the monitor's requester that this device denies the geofence, using the same encode,
     * encrypt and queue steps as sendRuleMessage. It is addressed to requesterDeviceSecId and
     * carries no isActive value.
     */
    private suspend fun sendDenyNotification(rule: GeoFenceMonitorDto) {
        // Without this device's own id, nothing is built, stored or logged, and the call returns
        // quietly.
        val ownDeviceSecId = envData.getDeviceSecId() ?: return

        val param = GeoFenceParam(
            geofenceId = rule.geofenceId,
            geoZone = GeoZone(rule.latitude, rule.longitude, rule.radius),
            timestamp = DateTime.now()
        )
        val plaintext = json.encodeToString(GeoFenceParam.serializer(), param)

        // The key is looked up per team, so the payload is encrypted for the monitor's team rather
        // than a fixed key.
        val teamKey = envData.getTeamKey(rule.teamSecId)
        // NO_WRAP keeps the Base64 text on a single line with no inserted line breaks.
        val ciphertextB64 = Base64.encodeToString(
            Krypto.encryptMessage(plaintext.toByteArray(Charsets.UTF_8), teamKey),
            Base64.NO_WRAP
        )

        val msgSec = MsgSec(
            secId = MsgSec.createId(ownDeviceSecId),
            secIdFrom = ownDeviceSecId,
            secIdTo = rule.requesterDeviceSecId,
            teamSecId = rule.teamSecId,
            msgType = MsgType.GEOFENCE_NOTIFY_DENY,
            b64Payload = ciphertextB64,
            timestamp = DateTime.now(),
        )
        // The message is first stored as outgoing, and sending is triggered after that; delivery
        // is left to MessageDispatch.
        msgSecStorage.saveTxMessage(msgSec)

        MessageDispatch.triggerMessageSending(requireContext())
        AppLogger.logger.d(
            "Sent GEOFENCE_NOTIFY_DENY geofenceId=${rule.geofenceId} to=${rule.requesterDeviceSecId}"
        )
    }

    /**
     * Sends a rule change of the given msgType to the rule's monitored device, carrying active as
     * the isActive flag. It is public so that row handlers can reach it through
     * sendRequestNotification. Like the deny path, it returns without doing anything when this
     * device has no id.
     */
    suspend fun sendRuleMessage(rule: GeoFenceRequestDto, msgType: MsgType, active: Boolean) {
        val ownDeviceSecId = envData.getDeviceSecId() ?: return

        val param = GeoFenceParam(
            geofenceId = rule.geofenceId,
            geoZone = GeoZone(rule.latitude, rule.longitude, rule.radius),
            timestamp = DateTime.now(),
            isActive = active
        )
        val plaintext = json.encodeToString(GeoFenceParam.serializer(), param)

        val teamKey = envData.getTeamKey(rule.teamSecId)
        val ciphertextB64 = Base64.encodeToString(
            Krypto.encryptMessage(plaintext.toByteArray(Charsets.UTF_8), teamKey),
            Base64.NO_WRAP
        )

        val msgSec = MsgSec(
            secId = MsgSec.createId(ownDeviceSecId),
            secIdFrom = ownDeviceSecId,
            secIdTo = rule.monitoredDeviceId,
            teamSecId = rule.teamSecId,
            msgType = msgType,
            b64Payload = ciphertextB64,
            timestamp = DateTime.now(),
        )
        msgSecStorage.saveTxMessage(msgSec)

        MessageDispatch.triggerMessageSending(requireContext())
        // A rule without a monitored device is sent to the whole team
        val target = rule.monitoredDeviceId ?: "whole-team fanout"
        AppLogger.logger.d("Sent $msgType geofenceId=${rule.geofenceId} to=$target")
    }

    /**
     * Every rule falls into exactly one of the two counts, so together they always equal
     * rules.size.
     */
    private fun updateCounts(rules: List<GeoFenceRequestDto>) {
        val activeCount = rules.count { it.isActive }
        val inactiveCount = rules.count { !it.isActive }
        textActiveCount.text = "\uD83D\uDFE2 Active: $activeCount"
        textInactiveCount.text = "\uD83D\uDD34 Inactive: $inactiveCount"
    }

    /**
     * Public so that code outside the fragment can switch to the empty panel directly; renderRules
     * also calls it when the list is empty.
     */
    fun showEmptyState() {
        layoutEmptyState.visibility = View.VISIBLE
        linearLayoutRules.visibility = View.GONE
    }

    // ========================================================================
    // TAB MANAGEMENT
    // ========================================================================



    fun showRequestsTab() {
        // Update tab button states
        tabRequests.setBackgroundResource(R.drawable.bg_button_rounded)
        tabRequests.setTextColor(resources.getColor(android.R.color.white, null))
        tabMonitor.setBackgroundColor(resources.getColor(R.color.border_light, null))
        tabMonitor.setTextColor(resources.getColor(R.color.text_secondary, null))

        // Show/hide content
        layoutRequestsTab.visibility = View.VISIBLE
        layoutMonitorTab.visibility = View.GONE

        collectMonitors()
    }

    /**
     * Only swaps styling and visibility; it does no reload and shows the monitor rows built by the
     * last collectMonitors.
     */
    private fun showMonitorTab() {
        // Update tab button states
        tabMonitor.setBackgroundResource(R.drawable.bg_button_rounded)
        tabMonitor.setTextColor(resources.getColor(android.R.color.white, null))
        tabRequests.setBackgroundColor(resources.getColor(R.color.border_light, null))
        tabRequests.setTextColor(resources.getColor(R.color.text_secondary, null))

        // Show/hide content
        layoutMonitorTab.visibility = View.VISIBLE
        layoutRequestsTab.visibility = View.GONE
    }

    // ========================================================================
    // MONITOR TAB — GEOFENCE MONITOR RULES
    // ========================================================================



    fun showEmptyMonitors() {
        layoutMonitorEmpty.visibility = View.VISIBLE
        linearLayoutMonitors.visibility = View.GONE
    }

    /** The names the geofencing/ rule and monitor jobs reach this screen's stores and steps by. */
    val _geoFenceRequestStorage: GeoFenceRequestStorage get() = dataSource
    /**
     * Like the getter above, these return the fragment's current fields, so they throw if read
     * before onViewCreated or onResume has assigned them.
     */
    val _geoFenceMonitorStorage: GeoFenceMonitorStorage get() = dataStore
    val _storageHub: StorageHub get() = storageHub

    /**
     * Another public name for sendRuleMessage, with the same arguments and the same result.
     */
    suspend fun sendRequestNotification(rule: GeoFenceRequestDto, msgType: MsgType, active: Boolean) =
        sendRuleMessage(rule, msgType, active)

    /** Reloads both lists after a monitor is gone. */
    fun notifyEnvChanged() = collectMonitors()

    companion object {
        // Gives code outside the class a way to call the private deny sender on a given fragment
        // instance; it still needs that fragment's view, context and key store.
        suspend fun sendDenyNotification(fragment: GeoFencingManagerFragment, monitor: GeoFenceMonitorDto) =
            fragment.sendDenyNotification(monitor)
    }



}
