/*
 * Shows a list of geofence enter and exit events gathered from the messages of every team in the
 * team store, and refreshes it when a local broadcast announces a new event. onViewCreated binds
 * the views and builds EnvData and the database-backed Repository. loadEvents then reads each
 * team's messages, keeps the two geofence message types and hands them to showEvents. showEvents
 * decrypts each payload with that team's key, parses it as a GeoFenceEvent and inflates one row
 * per message. A failure while loading falls back to the empty state, while a failure on one
 * message skips only its row. The receiver is registered only while the fragment is resumed, and
 * onResume reloads so that events missed while paused still appear.
 */
package com.calvivan.xopoz.ui.geofencing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calvivan.xopoz.R
import com.calvivan.xopoz.dto.MsgSecDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.TeamDeviceCore
import N3.c_2
import env.EnvData
import remote.TeamRepositoryFactory
import store.AppContainer
import store.Repository
import teamsync.Failure
import teamsync.Success
import trace.TraceLog
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class GeoFenceHistoryFragment : Fragment() {
    
    private lateinit var titleText: TextView
    private lateinit var eventsLayout: LinearLayout
    private lateinit var emptyStateLayout: LinearLayout
    
    /**
     * Unknown keys in a decrypted payload are ignored rather than failing the parse, so payloads
     * carrying extra fields still display.
     */
    private val json = Json { ignoreUnknownKeys = true }
    
    /**
     * Listens only between onResume and onPause, and every matching broadcast triggers a full
     * reload rather than appending the single new event.
     */
    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reload events to show the new event
            loadEvents()
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_geofence_history, container, false)
    }
    
    override fun onResume() {
        super.onResume()
        TraceLog.log("GeoFenceHistoryFragment.onResume", "")
        
        // Register broadcast receiver
        val filter = IntentFilter("com.calvivan.xopoz.GEOFENCE_EVENT_RECEIVED")
        // Local broadcasts stay inside the app process, and only intents with exactly this action
        // reach the receiver.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(eventReceiver, filter)
        
        // Reloading here picks up any events that arrived while the fragment was paused and the
        // receiver was unregistered.
        loadEvents()
    }
    
    override fun onPause() {
        super.onPause()
        TraceLog.log("GeoFenceHistoryFragment.onPause", "")
        
        // Unregister broadcast receiver
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(eventReceiver)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        titleText = view.findViewById(R.id.titleText)
        eventsLayout = view.findViewById(R.id.eventsLayout)
        emptyStateLayout = view.findViewById(R.id.emptyStateLayout)
        
        // Initialize repositories
        val context = requireContext()
        // envData and repository must be set here before loadEvents or showEvents run, since both
        // read these lateinit fields.
        envData = EnvData(context)
        // The database is opened with the key supplied by EnvData.
        val db = XopozDatabase.getDatabase(context, envData.getDatabaseKey())
        repository = Repository(envData, db)
        
        loadEvents()
    }
    
    private fun loadEvents() {
        // Runs in the fragment's lifecycleScope, so the work is cancelled with the fragment's
        // lifecycle and the view updates happen on the main thread.
        lifecycleScope.launch {
            try {
                val teams = AppContainer.getInstance().teamStore.getTeams()
                // A null team list and a set of teams with no geofence messages both end in the
                // empty state.
                if (teams != null) {
                    // Gather all geofence events from all teams
                    val allEvents = mutableListOf<MsgSecDto>()
                    
                    for (team in teams) {
                        // Events are not sorted, so they appear grouped by team in the store's
                        // team order, each group in the order getMessages returns it.
                        val geofenceEvents = repository.getMessages(team.secId).filter { msg: MsgSecDto ->
                            msg.msgType == "GEOFENCE_ENTERED" ||
                                    msg.msgType == "GEOFENCE_EXITED"
                        }
                        allEvents.addAll(geofenceEvents)
                    }
                    
                    if (allEvents.isEmpty()) {
                        showEmptyState()
                    } else {
                        showEvents(allEvents)
                    }
                    
                } else {
                    showEmptyState()
                }
                
            } catch (e: Exception) {
                // Any exception while reading teams or messages switches to the empty state
                // instead of leaving the previous list showing.
                c_2.a.c("Error loading geo-fence events", emptyArray(), e)
                showEmptyState()
            }
        }
    }
    
    private fun showEvents(events: List<MsgSecDto>) {
        // Clearing first keeps repeated reloads from stacking duplicate rows.
        eventsLayout.removeAllViews()
        
        // loadEvents never passes an empty list, so this guard only matters for other callers.
        if (events.isEmpty()) {
            showEmptyState()
            return
        }
        
        emptyStateLayout.visibility = View.GONE
        eventsLayout.visibility = View.VISIBLE
        
        events.forEach { msg: MsgSecDto ->
            val createdView: View? = try {
                // Each message is built inside its own try, so a row that fails to decode,
                // decrypt, parse or format is skipped and the rest still show. If every message
                // fails, the list stays visible but empty.
                val eventView = LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_geofence_event, null)
                
                val eventTypeText = eventView.findViewById<TextView>(R.id.eventTypeText)
                val deviceText = eventView.findViewById<TextView>(R.id.deviceText)
                val geoFenceNameText = eventView.findViewById<TextView>(R.id.geoFenceNameText)
                val timestampText = eventView.findViewById<TextView>(R.id.timestampText)
                
                // Decrypt the payload
                val secKey = envData.getTeamKey(msg.teamSecId)
                // The payload is standard Base64 and is decrypted with the key of the message's
                // own team, then read as UTF-8 JSON.
                val encryptedBytes = java.util.Base64.getDecoder().decode(msg.b64Payload)
                val decryptedBytes = Krypto.decryptMessage(encryptedBytes, secKey)
                val payloadJson = String(decryptedBytes, Charsets.UTF_8)
                
                val event = json.decodeFromString(GeoFenceEvent.serializer(), payloadJson)
                
                // Set event type with emoji
                eventTypeText.text = when (msg.msgType) {
                    "GEOFENCE_ENTERED" -> "\uD83D\uDCE5 ENTERED"
                    "GEOFENCE_EXITED" -> "\uD83D\uDCE4 EXITED"
                    else -> "\uD83D\uDCCD ${msg.msgType}"
                }
                deviceText.text = event.deviceName
                geoFenceNameText.text = event.geofenceName
                // The shown time comes from the message timestamp, not from any field of the
                // decrypted event.
                timestampText.text = formatEventTime(DateTime.fromIsoString(msg.timestamp))
                
                // The listener captures this row's already parsed event, so a click needs no
                // second decrypt.
                eventView.setOnClickListener {
                    showEventDetails(event)
                }
                
                eventView
            } catch (e: Exception) {
                c_2.a.c("Failed to create event view for message ${msg.secId}", emptyArray(), e)
                null
            }
            
            if (createdView != null) {
                eventsLayout.addView(createdView)
            }
        }
    }
    
    private fun showEmptyState() {
        // Only visibility changes here, so rows already in eventsLayout stay until the next
        // showEvents clears them.
        emptyStateLayout.visibility = View.VISIBLE
        eventsLayout.visibility = View.GONE
    }
    
    private fun showEventDetails(event: GeoFenceEvent) {
        lifecycleScope.launch {
            // Try to find the device that reported the event
            findDeviceBySecId(event.deviceId)
        }
    }
    
    /**
     * Asks the remote team repository for each team's devices in turn and returns the first device
     * whose deviceSecId matches. A team whose request fails is skipped, and the result is null
     * when there are no teams, no match or any exception.
     */
    private suspend fun findDeviceBySecId(deviceSecId: String): TeamDeviceCore? {
        return try {
            // Try to find the device in all teams
            val teams = AppContainer.getInstance().teamStore.getTeams() ?: return null
            // A new remote repository is created on every lookup, separate from the local
            // Repository field.
            val repository = TeamRepositoryFactory.create(envData)
            val poisResource = AppContainer.getInstance().deviceStore

            for (team in teams) {
                when (val result = repository.getTeamDevices(team.secId, null)) {
                    is Success -> {
                        // The remote device data is converted through deviceStore before IDs are
                        // compared.
                        val devices = poisResource.toTeamDeviceCores(result.data)
                        val device = devices.find { device: TeamDeviceCore ->
                            device.deviceSecId == deviceSecId
                        }
                        if (device != null) {
                            return device
                        }
                    }
                    is Failure -> {
                        c_2.a.h("Failed to get team devices for team ${team.secId}: ${result.error}")
                    }
                }
            }
            null
        } catch (e: Exception) {
            c_2.a.c("Error finding device by deviceSecId: $deviceSecId", emptyArray(), e)
            null
        }
    }
    
    private fun formatEventTime(timestamp: DateTime): String {
        return try {
            val now = DateTime.now()
            // Equal ISO date strings mean the event happened today, so only the short time is
            // shown.
            val eventDate = timestamp.toIsoDate()
            
            if (eventDate == now.toIsoDate()) {
                // Today - show just time
                timestamp.toShortTime()
            } else {
                // Different day - show date and time
                val humanReadable = timestamp.toHumanReadable()
                // Takes the first ten characters as a date of three dash-separated parts and
                // everything from index 11 as the time. For example, a value shaped like
                // YYYY-MM-DD hh:mm becomes DD/MM/YYYY hh:mm. A shorter string or a date with fewer
                // than three parts throws and yields Unknown time.
                val date = humanReadable.substring(0, 10)
                val time = humanReadable.substring(11)
                val dateParts = date.split("-")
                "${dateParts[2]}/${dateParts[1]}/${dateParts[0]} $time"
            }
        } catch (e: Exception) {
            c_2.a.c("Failed to format timestamp", emptyArray(), e)
            "Unknown time"
        }
    }
    
    /**
     * Both are set in onViewCreated, and reading either before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var envData: EnvData
    lateinit var repository: Repository
}
