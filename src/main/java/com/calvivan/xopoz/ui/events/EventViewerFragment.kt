/*
 * Shows the stored secure messages as a scrollable list of event rows, with an optional filter by
 * message type. Each row's payload is decrypted with its team key, decoded according to the
 * message type, and turned into sender and detail text. A row is also coloured when the message is
 * unacknowledged. Every load goes through restartEventJob: it cancels any running load and starts
 * loadEvents on lifecycleScope. loadEvents refreshes the shared devices and pois lists before any
 * row is built, because findDevice and the POI lookups read them, and then applies pendingFilter.
 * onResume registers a local broadcast receiver and reloads; onPause unregisters the same
 * receiver, so registrations stay paired.
 */
package com.calvivan.xopoz.ui.events

import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calvivan.xopoz.MainActivity
import com.calvivan.xopoz.R
import com.calvivan.xopoz.dto.MsgSecDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.AlarmParam
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.PozSec
import com.calvivan.xopoz.model.StringParam
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.ui.components.XopozStyledButton
import app.core.MemoryLogger
import app.events.BulkEventClickListener
import app.events.EventItemClickListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlinx.serialization.json.Json
import kotlin.jvm.internal.Ref
import app.auth.DrawerOrEventItemListener
import app.constraints.EventBroadcastReceiver
import app.location.SecureKeyStore
import app.storage.MsgSecStorage
import app.storage.PoiRepository
import app.storage.StorageHub
import app.storage.SyncRepository
import java.util.Base64
import timber.log.Timber

class EventViewerFragment : Fragment() {

    /**
     * Supplies the key directory for the database, the per-team decryption keys and the active
     * device id used to label "Me".
     */
    private lateinit var _envData: SecureKeyStore
    private lateinit var eventRepo: MsgSecStorage
    private lateinit var deviceCache: SyncRepository
    private lateinit var _poiLocalRepo: PoiRepository
    /**
     * The coroutine of the load in progress, if any; restartEventJob cancels it before starting a
     * new one.
     */
    private var eventJob: Job? = null

    // UI components
    private lateinit var _spinnerMsgType: Spinner
    private lateinit var _textEventCount: TextView
    private lateinit var _linearLayoutEvents: LinearLayout
    private lateinit var _layoutEmptyState: LinearLayout
    private lateinit var _buttonDeleteAll: XopozStyledButton
    private lateinit var _buttonAckAll: XopozStyledButton
    /**
     * Public JVM field read by loadEvents at the start of each load; null shows every message,
     * otherwise only messages whose msgType equals it exactly.
     */
    @JvmField var pendingFilter: String? = null

    /**
     * Snapshots refreshed by each loadEvents call; both stay empty until the first load runs, so
     * rows built earlier would find no device or POI.
     */
    private var devices = listOf<TeamDeviceCore>()
    private var pois = listOf<Poi>()

    /**
     * Ignoring unknown keys lets payloads with extra JSON fields still decode into the parameter
     * classes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private val eventReceiver = EventBroadcastReceiver(3, this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_event_viewer, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize UI components
        _spinnerMsgType = view.findViewById(R.id.spinnerMsgType)
        _textEventCount = view.findViewById(R.id.textEventCount)
        _linearLayoutEvents = view.findViewById(R.id.linearLayoutEvents)
        _layoutEmptyState = view.findViewById(R.id.layoutEmptyState)
        _buttonDeleteAll = view.findViewById(R.id.buttonDeleteAll)
        _buttonAckAll = view.findViewById(R.id.buttonAckAll)

        // Bulk action button handlers
        _buttonDeleteAll.setOnClickListener(BulkEventClickListener(this, 0))
        _buttonAckAll.setOnClickListener(BulkEventClickListener(this, 1))

        // Set up data sources
        _envData = SecureKeyStore(requireContext())
        eventRepo =
            MsgSecStorage(_envData, XopozDatabase.getDatabase(requireContext(), _envData.getKeyDirectory()))
        val storageHub = StorageHub.getInstance()
        deviceCache = storageHub.memberStore
        _poiLocalRepo = storageHub.mapStore

        // Message type filter
        val eventTypes = listOf(
            MsgType.EMERGENCY_ALERT,
            MsgType.RING,
            MsgType.CHAT,
            MsgType.GEOFENCE_REQUEST_CREATE,
            MsgType.GEOFENCE_REQUEST_DELETE,
            MsgType.GEOFENCE_REQUEST_UPDATE,
            MsgType.GEOFENCE_NOTIFY_ENTER,
            MsgType.GEOFENCE_NOTIFY_LEAVE,
            MsgType.GEOFENCE_NOTIFY_ERROR,
            MsgType.GEOFENCE_NOTIFY_DENY
        )

        // Spinner position 0 is the unfiltered entry, so each entry of eventTypes sits one
        // position later in the spinner than in the list handed to the listener.
        val initialItems = listOf("All Events")
        val typeStrings = eventTypes.map { eventType -> eventType.name }
        val spinnerItems = initialItems + typeStrings

        val activity = requireContext()
        val msgTypeAdapter = ArrayAdapter(
            activity,
            android.R.layout.simple_spinner_item,
            spinnerItems
        )
        msgTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        _spinnerMsgType.adapter = msgTypeAdapter
        _spinnerMsgType.onItemSelectedListener = DrawerOrEventItemListener(this, eventTypes)

        // Load events
        restartEventJob()
    }

    override fun onResume() {
        val tag = "EventViewerFragment.onResume"
        MemoryLogger.logMemory(tag, "")
        super.onResume()
        StorageHub.getInstance()

        // Register broadcast receiver for live event updates
        val filter = IntentFilter().apply {
            addAction("com.calvivan.xopoz.GEOFENCE_NOTIFIED")
            addAction("com.calvivan.xopoz.EMERGENCY_ALERT_RECEIVED")
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this process; the matching
        // unregister is in onPause.
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(eventReceiver, filter)

        // Ensure events are loaded/reloaded with current filter
        restartEventJob()
    }

    override fun onPause() {
        val tag = "EventViewerFragment.onPause"
        MemoryLogger.logMemory(tag, "")
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(eventReceiver)
    }

    private suspend fun loadEvents() {
        // The spinner's type filter (null = all events); the team devices and POIs name senders and places.
        devices = deviceCache.getAllDevices()
        pois = _poiLocalRepo.getAllPois()
        // Copied to a local so the whole filter pass uses one value even if pendingFilter changes
        // while the load is suspended.
        val filter = pendingFilter
        populateEvents(eventRepo.loadAll().filter { filter == null || it.msgType == filter })
    }

    private suspend fun populateEvents(events: List<MsgSecDto>) {
        // Clearing first keeps a restarted load from adding its rows after those of a cancelled
        // one.
        _linearLayoutEvents.removeAllViews()
        // The count is the number of filtered messages, so it includes any message whose row
        // buildEventView fails to build and drops.
        updateEventCount(events.size)

        if (events.isEmpty()) {
            showEmptyState()
            return
        }

        // Hide empty state and show events list
        _layoutEmptyState.visibility = View.GONE
        _linearLayoutEvents.visibility = View.VISIBLE

        // Create views in batches of 10, yielding between batches
        val batchSize = 10
        val batch = ArrayList<View>(batchSize)

        for (msgSecDto in events) {
            val eventView = buildEventView(msgSecDto)
            eventView?.let { batch.add(it) }

            // Add batch to layout and yield
            if (batch.size >= batchSize) {
                for (view in batch) {
                    _linearLayoutEvents.addView(view)
                }
                batch.clear()

                yield()
            }
        }

        // Add any remaining views that didn't make a full batch
        for (view in batch) {
            _linearLayoutEvents.addView(view)
        }
    }

    private fun buildEventView(msgSecDto: MsgSecDto): View? {
        val msgId = msgSecDto.secId
        val msgTypeRaw = msgSecDto.msgType
        // The padded type is used only in the debug log line, to line up the columns.
        val msgType = msgTypeRaw.padEnd(27, ' ')
        val eventTimeStamp = msgSecDto.timestamp

        Timber.d("[EVT-POP] msgId=$msgId type=$msgType timestamp=$eventTimeStamp")

        try {
            // Inflate the layout
            val eventView: View =
                LayoutInflater.from(requireContext()).inflate(R.layout.layout_event_message, null)

            // Find views
            val textTypeLabel: TextView = eventView.findViewById(R.id.tvTypeLabel)
            val textTypeValue: TextView = eventView.findViewById(R.id.tvTypeValue)
            val textDetailLabel: TextView = eventView.findViewById(R.id.tvDetailLabel)
            val textDetailValue: TextView = eventView.findViewById(R.id.tvDetailValue)
            val textTimestamp: TextView = eventView.findViewById(R.id.tvTimestamp)

            // Decrypt payload
            val key = _envData.teamKey(msgSecDto.teamSecId)
            // An empty payload becomes an empty string, which a JSON decode below will fail on; a
            // Base64 or decryption error is caught by the outer catch and the row is dropped.
            val payloadBytes =
                if (msgSecDto.b64Payload.isNotEmpty()) {
                    val base64Decoded = Base64.getDecoder().decode(msgSecDto.b64Payload)
                    val decrypted = Krypto.decryptMessage(base64Decoded, key)
                    String(decrypted, Charsets.UTF_8)
                } else ""

            textTypeLabel.text = msgSecDto.msgType
            // These three values are filled in per type and handed to the click listener;
            // ownerDeviceSecId is non-null only for enter and leave notifications.
            var geoZoneLatLon: PozCore? = null
            var senderDevice: TeamDeviceCore? = null
            var ownerDeviceSecId: String? = null

            // Configure view based on message type
            when (msgSecDto.msgType) {
                "EMERGENCY_ALERT" -> {
                    // Errors here are caught inside the branch, so an alert that fails to decode
                    // still shows a row with the sender label and an empty detail.
                    try {
                        val alarm = json.decodeFromString(AlarmParam.serializer(), payloadBytes)
                        geoZoneLatLon = Krypto.decrypt(alarm.pozSec, key)

                        // Find the sender device
                        senderDevice = findDevice(msgSecDto.secIdFrom)
                        textDetailLabel.text = describeSender(msgSecDto.secIdFrom, senderDevice)

                        // Prepend device info to message if device is known
                        val displayMessage = if (senderDevice != null) {
                            "${senderDevice.displayName}-${senderDevice.ticker}: ${alarm.message}"
                        } else {
                            alarm.message
                        }
                        textDetailValue.text = displayMessage
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to decrypt alarm payload")

                        textDetailLabel.text = describeSender(msgSecDto.secIdFrom, null)
                        textDetailValue.text = ""
                    }
                }

                "RING" -> {
                    senderDevice = findDevice(msgSecDto.secIdFrom)
                    textDetailLabel.text = describeSender(msgSecDto.secIdFrom, senderDevice)
                    geoZoneLatLon = null
                    // Coordinates are printed to five decimals, so a latitude of 48.8566123 is
                    // shown as "48.85661".
                    if (payloadBytes.isNotEmpty()) {
                        try {
                            val pozSec  = json.decodeFromString(PozSec.serializer(), payloadBytes)
                            val decrypted = Krypto.decrypt(pozSec, key)
                            geoZoneLatLon = decrypted
                            val latitude = decrypted.latitude
                            val longitude = decrypted.longitude
                            textDetailValue.text = String.format("Lat: %.5f, Long: %.5f", latitude, longitude)
                        } catch (exception: Exception) {
                            Timber.e(exception, "Failed to decode ring position")

                            textDetailValue.text = ""
                        }
                    } else {
                        textDetailValue.text= ""
                    }
                }

                "CHAT" -> {
                    senderDevice = findDevice(msgSecDto.secIdFrom)
                    textDetailLabel.text = describeSender(msgSecDto.secIdFrom, senderDevice)
                    // Unlike the alert and ring branches, a decode failure here and in the
                    // geofence branches is not caught locally, so the whole row is skipped.
                    val chatParam = json.decodeFromString(StringParam.serializer(), payloadBytes)
                    geoZoneLatLon = null
                    textDetailValue.text = "Content: ${chatParam.value}"
                }

                "GEOFENCE_REQUEST_CREATE" -> {
                    val geoDto = json.decodeFromString(GeoFenceParam.serializer(), payloadBytes)
                    senderDevice = findDevice(msgSecDto.secIdFrom)
                    textDetailLabel.text = describeSender(msgSecDto.secIdFrom, senderDevice)
                    geoZoneLatLon = PozCore(geoDto.geoZone.latitude, geoDto.geoZone.longitude, 0f)
                    // A zone at exactly 0.0, 0.0 is treated as having no position, and null is
                    // passed to the listener.
                    geoZoneLatLon = if (geoZoneLatLon.latitude == 0.0 && geoZoneLatLon.longitude == 0.0) null else geoZoneLatLon
                    val latitude = geoDto.geoZone.latitude
                    val longitude = geoDto.geoZone.longitude
                    val radius = geoDto.geoZone.radius
                    textDetailValue.text = String.format("Lat: %.5f, Long=%.5f\nRadius=%d m", latitude, longitude, radius)
                }

                "GEOFENCE_REQUEST_UPDATE" -> {
                    val geoDto = json.decodeFromString(GeoFenceParam.serializer(), payloadBytes)
                    senderDevice = findDevice(msgSecDto.secIdFrom)
                    textDetailLabel.text = describeSender(msgSecDto.secIdFrom, senderDevice)
                    geoZoneLatLon = PozCore(geoDto.geoZone.latitude, geoDto.geoZone.longitude, 0f)
                    geoZoneLatLon = if (geoZoneLatLon.latitude == 0.0 && geoZoneLatLon.longitude == 0.0) null else geoZoneLatLon
                    // A POI matching the zone gives its name; otherwise the zone's own label is
                    // shown, for example "Enabled monitoring Home".
                    val poi = _poiLocalRepo.findPoiAtLocation(pois, geoDto.geoZone)
                    val poiName = poi?.name
                    val label: String = poiName ?: geoDto.geoZone.toLabel()
                    textDetailValue.text = (if (geoDto.isActive) "Enabled monitoring" else "Disabled monitoring") + " " + label
                }

                "GEOFENCE_REQUEST_DELETE" -> {
                    senderDevice = findDevice(msgSecDto.secIdFrom)
                    textDetailLabel.text = describeSender(msgSecDto.secIdFrom, senderDevice)
                    geoZoneLatLon = null
                    ownerDeviceSecId = null
                    textDetailValue.text = "Removed geofence monitoring"
                }

                "GEOFENCE_NOTIFY_ENTER", "GEOFENCE_NOTIFY_LEAVE" -> {
                    val geoFenceDto = json.decodeFromString(GeoFenceParam.serializer(), payloadBytes)

                    senderDevice = findDevice(msgSecDto.secIdFrom)
                    textDetailLabel.text = describeSender(msgSecDto.secIdFrom, senderDevice)
                    // Combines team and sender ids, so team "T1" and sender "D7" give "T1-D7".
                    ownerDeviceSecId = msgSecDto.teamSecId + "-" + msgSecDto.secIdFrom
                    geoZoneLatLon = null
                    val matchedPoi = _poiLocalRepo.findPoiAtLocation(pois, geoFenceDto.geoZone)

                    // Use POI name if found, otherwise use location label
                    val placeName = matchedPoi?.name ?: geoFenceDto.geoZone.toLabel()
                    val action = if (msgSecDto.msgType == "GEOFENCE_NOTIFY_ENTER") "entered" else "left"

                    // Format: "<device>-<ticker> entered <place>" when the device is known, else just the place
                    val deviceLabel = if (senderDevice != null) "${senderDevice.displayName}-${senderDevice.ticker}" else null
                    // With a known device this reads like "Alpha-ABC entered Home"; when the
                    // device is unknown only the place name is shown.
                    textDetailValue.text = if (deviceLabel != null) "$deviceLabel $action $placeName" else placeName
                }

                else -> {
                    // Covers the notify-error and notify-deny types and any msgType not listed
                    // above; the detail is "displayName-ticker" or empty when the sender is
                    // unknown.
                    senderDevice = findDevice(msgSecDto.secIdFrom)

                    textDetailLabel.text = describeSender(msgSecDto.secIdFrom, senderDevice)
                    val label = senderDevice?.let {
                        "${it.displayName}-${it.ticker}"
                    }.orEmpty()
                    geoZoneLatLon = null
                    textDetailValue.text = label
                }
            }

            // Set timestamp (formatted for readability)
            textTimestamp.text = formatTimestamp(DateTime.fromIsoString(eventTimeStamp))

            // Track original colors
            val textTypeColor = textTypeLabel.currentTextColor
            val textDetailColor = textDetailValue.currentTextColor

            // Apply unacknowledged styling if needed
            if (!msgSecDto.isAcked) {
                eventView.setBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.unack_bg_light)
                )
                textTypeLabel.setTextColor(Color.WHITE)
                textTypeValue.setTextColor(Color.WHITE)
                textDetailLabel.setTextColor(Color.WHITE)
                textDetailValue.setTextColor(Color.WHITE)
                textTimestamp.setTextColor(Color.WHITE)
            }

            // Set click listener
            val activity = this.activity as? MainActivity
            // A mutable box shared with the listener, so the row's acknowledged state can change
            // after it is built without rebuilding the row.
            val ackState = Ref.BooleanRef()
            ackState.element = msgSecDto.isAcked  // Sync initial state
            eventView.setOnClickListener(
                EventItemClickListener(
                    msgSecDto,
                    ackState,
                    eventView,
                    this,
                    textTypeLabel,
                    textTypeValue,
                    textDetailLabel,
                    textDetailValue,
                    textTimestamp,
                    textTypeColor,
                    textDetailColor,
                    activity,
                    ownerDeviceSecId,
                    geoZoneLatLon,
                    senderDevice
                )
            )

            return eventView
        } catch (e: Exception) {
            Timber.e(e, "Failed to create event view for message $msgId")
            return null
        }
    }

    /**
     * The checks run in order: your own device is always "Me", even when an owner name is known.
     * Next comes a non-blank owner name, then "Unknown" for a blank id, else for example "Device:
     * D7".
     */
    private fun describeSender(secId: String, device: TeamDeviceCore?): String {
        val ownerDisplayName = device?.ownerDisplayName
        val me = _envData.getActiveDevSecId()
        return when {
            secId == me -> "Me"
            !ownerDisplayName.isNullOrBlank() -> ownerDisplayName
            secId.isBlank() -> "Unknown"
            else -> "Device: $secId"
        }
    }

    private fun updateEventCount(count: Int) {
        // Only a count of exactly 1 uses the singular; 0 and every other count read "<n> events".
        _textEventCount.text = when (count) {
            0 -> "0 events"
            1 -> "1 event"
            else -> "$count events"
        }
    }

    private fun showEmptyState() {
        _layoutEmptyState.visibility = View.VISIBLE
        _linearLayoutEvents.visibility = View.GONE
    }

    /**
     * Linear search over the last loaded device list; the first device with a matching id wins.
     */
    private fun findDevice(secId: String): TeamDeviceCore? =
        devices.firstOrNull { it.deviceSecId == secId }

    /**
     * Public so other classes can trigger a reload. Cancelling first keeps two loads from filling
     * the same layout at once, and lifecycleScope cancels the job when the fragment's lifecycle is
     * destroyed.
     */
    fun restartEventJob() {
        val job = eventJob
        job?.cancel()
        eventJob = lifecycleScope.launch {
            loadEvents()
        }
    }

    companion object {
        /**
         * Format timestamp for display in event list.
         *
         * @param eventDateTime The event's timestamp
         * @return Only the time for events from today, otherwise the date as DD/MM/YYYY and the time on a second line
         */
        private fun formatTimestamp(eventDateTime: DateTime): String {
            return try {
                // "Today" means the ISO date strings of now and the event are equal.
                val now = DateTime.now()

                // If event is from today, show just the time
                if (eventDateTime.toIsoDate() == now.toIsoDate()) {
                    eventDateTime.toShortTime()
                } else {
                    // If event is from another day, show date and time on separate lines
                    // Format as DD/MM/YYYY
                    val isoDateTime = eventDateTime.toHumanReadable()
                    val datePart = isoDateTime.substring(0, 10)
                    val timePart = isoDateTime.substring(11)
                    val dateParts = datePart.split("-")
                    val monthDay = "${dateParts[2]}/${dateParts[1]}/${dateParts[0]}"
                    "$monthDay\n$timePart"  // Two lines with newline
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to format timestamp")
                "Unknown time"
            }
        }
    }

}
