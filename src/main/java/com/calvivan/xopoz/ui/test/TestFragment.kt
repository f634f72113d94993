/*
 * Provides a debug screen whose buttons run developer scenarios against the app's storage, crypto
 * and messaging layers. Each working button launches a suspend routine in lifecycleScope. The
 * loopback routines share one path: read the local device secId from the token store, take the
 * first team from the pref store, and encrypt a payload with that team's key from SecureKeyStore.
 * They then store a MsgSec addressed to this same device in the geofence store and ask
 * MessageDispatch to send. The fake-user routine creates two teams on the server, registers a
 * challenge for each, and writes fake devices and members as JSON files in a FakePersistData
 * directory beside the key directory. _storageHub must be set, in onViewCreated or onResume,
 * before any handler runs, and every file-writing helper refuses to run in the PROD environment.
 */
package com.calvivan.xopoz.ui.test

import androidx.appcompat.app.AlertDialog
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import api.ApiFailure
import api.ApiSuccess
import app.core.AppConfig
import app.core.Environment
import app.core.MemoryLogger
import app.location.SecureKeyStore
import app.log.logger
import messaging.MessageDispatch
import app.remote.ApiClientProvider
import app.storage.StorageHub
import app.storage.StorageHubProvider
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.AlarmParam
import com.calvivan.xopoz.model.Colors
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.Device
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.GeoZone
import com.calvivan.xopoz.model.Krypto
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.PozSec
import com.calvivan.xopoz.model.StringParam
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.service.LocationService
import com.calvivan.xopoz.ui.components.XopozStyledButton
import app.location.LocationServiceControl
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Holds no state beyond the storage hub and a lenient Json instance, so the test handlers can be
 * clicked in any order; each one reads what it needs from storage when it runs.
 */
class TestFragment : Fragment() {
    
    // StorageHub for unified storage access
    private lateinit var _storageHub: StorageHub

    /**
     * Lenient decoder, so a devices.json that carries fields Device does not declare still loads
     * in saveDevicesToJson. Only the file helpers use this instance; the loopback routines encode
     * with the default Json.
     */
    private val json = Json { ignoreUnknownKeys = true }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflation only; listeners are attached in onViewCreated once the view hierarchy exists.
        return inflater.inflate(R.layout.fragment_test, container, false)
    }
    
    override fun onPause() {
        // log memory when user navigates away from a screen
        MemoryLogger.logMemory("TestFragment.onPause", "")
        // Memory is logged before the superclass call, while the fragment is still in its resumed
        // state.
        super.onPause()
    }
    
    override fun onResume() {
        // log memory when user navigates to a screen
        MemoryLogger.logMemory("TestFragment.onResume", "")
        super.onResume()

        // Fetched again on every resume, so handlers use whatever StorageHubProvider returns at
        // that point.
        _storageHub = StorageHubProvider.get()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Assigned before any listener is attached, so a click can never reach the lateinit field
        // before it holds a value.
        _storageHub = StorageHubProvider.get()
        
        // Setup test button click listeners
        try {
            // If an id is absent from the layout, the lookup yields null and the first
            // setOnClickListener call on it throws. Listeners set before that point stay attached,
            // the rest are skipped, and the catch below logs the error.
            val btnTest01EncryptPerformance = view.findViewById<XopozStyledButton>(R.id.btnTest01EncryptPerformance)
            val btnTest02InitTeams = view.findViewById<XopozStyledButton>(R.id.btnTest02Teams)
            val btnTest03InitUsers = view.findViewById<XopozStyledButton>(R.id.btnTest03Users)
            val btnTest04SendChatLoopback = view.findViewById<XopozStyledButton>(R.id.btnTest04ChatLoopback)
            val btnTest05SendReqGeofence = view.findViewById<XopozStyledButton>(R.id.btnTest05GeofenceReqLoopback)
            val btnTest06SendRing = view.findViewById<XopozStyledButton>(R.id.btnTest06RingLoopback)
            val btnTest07SendSOS = view.findViewById<XopozStyledButton>(R.id.btnTest07SosLoopback)
            val btnTest08SendPosition = view.findViewById<XopozStyledButton>(R.id.btnTest08Position)
            val btnTest09SendPoz = view.findViewById<XopozStyledButton>(R.id.btnTest09Poz)
            val btnTest00ClearMsgSec = view.findViewById<XopozStyledButton>(R.id.btnTest00ClearMsgSec)

            
            // Test01, Test02, Test08 and Test09 only show a placeholder toast. The other buttons
            // launch their routine in lifecycleScope, so the coroutine is cancelled when the
            // fragment's lifecycle is destroyed.
            btnTest01EncryptPerformance.setOnClickListener { showTestMessage("Test01 - Encryption Performance") }
            btnTest02InitTeams.setOnClickListener { showTestMessage("Test02 - Teams") }
            btnTest03InitUsers.setOnClickListener { lifecycleScope.launch { feedFakeUsersAsync() } }
            btnTest04SendChatLoopback.setOnClickListener { lifecycleScope.launch { sendLoopbackChatMessageAsync() } }
            btnTest05SendReqGeofence.setOnClickListener { lifecycleScope.launch { sendLoopbackGeofenceReqAsync() } }
            btnTest06SendRing.setOnClickListener { lifecycleScope.launch { sendLoopbackRingMessageAsync() } }
            btnTest07SendSOS.setOnClickListener { lifecycleScope.launch { sendLoopbackSosMessageAsync() } }
            btnTest08SendPosition.setOnClickListener { showTestMessage("Test08 - Position") }
            btnTest09SendPoz.setOnClickListener { showTestMessage("Test09 - Poz") }
            // Deletes every local MsgSec row, outbound rows still waiting to be sent included.
            btnTest00ClearMsgSec.setOnClickListener { lifecycleScope.launch { truncateLocalMsgSecAsync() } }

            
        } catch (e: Exception) {
            logger.exception("Error setting up test buttons", e = e)
        }
        
        logger.debug("TestFragment created and initialized")
    }
    
    /**
     * Feed fake teams and users directly into JSON files: Alpha and Beta
     * Steps:
     * 1. Create teams: Alpha and Beta on server
     * 2. Set crypto keys for both teams
     * 3. Add fake devices to the devices JSON file (5 per team)
     * 4. Add fake team members to each team's JSON file
     */
    private suspend fun feedFakeUsersAsync() {
        // Each step throws on failure, so later steps never run with a blank team id, and the
        // single catch reports the first failure by toast. Nothing done earlier is undone, so a
        // failure after team creation leaves the created teams on the server.
        try {
            val secureKeyStore = SecureKeyStore(requireContext())
            // The API client receives the same SecureKeyStore instance that later generates the
            // team keys.
            val remote = ApiClientProvider.create(secureKeyStore)
            Toast.makeText(requireContext(), "Creating Alpha and Beta teams...", Toast.LENGTH_SHORT).show()
            // Both start empty and are filled only on ApiSuccess; an ApiFailure throws before
            // either id is used.
            var alphaTeamId = ""
            var betaTeamId = ""
            
            // Step 1: Create teams on server
            val resAlpha = remote.createTeam("Alpha")
            when (resAlpha) {
                is ApiSuccess -> {
                    // Unchecked cast: a value of any other type throws ClassCastException, which
                    // the outer catch reports.
                    val alphaTeam = resAlpha.value as TeamInfo
                    logger.info("Alpha team created with ID: ${alphaTeam.secId}")
                    alphaTeamId = alphaTeam.secId
                }
                is ApiFailure -> throw Exception("Failed to create Alpha team: ${resAlpha.error}")
            }
            
            val resBeta = remote.createTeam("Beta")
            when (resBeta) {
                is ApiSuccess -> {
                    val betaTeam = resBeta.value as TeamInfo
                    logger.info("Beta team created with ID: ${betaTeam.secId}")
                    betaTeamId = betaTeam.secId
                }
                is ApiFailure -> throw Exception("Failed to create Beta team: ${resBeta.error}")
            }
            
            Toast.makeText(requireContext(), "Teams created! Setting up crypto keys...", Toast.LENGTH_SHORT).show()
            logger.debug("Alpha team ID: $alphaTeamId, Beta team ID: $betaTeamId")
            
            // Step 2: Set crypto keys for both teams
            secureKeyStore.generateTeamKey(alphaTeamId)
            logger.info("Generated crypto key for Alpha team")
            // The challenge is created only after generateTeamKey has run for the same team id,
            // and it is then passed to setTeamChallenge for that team.
            val alphaChallenge = secureKeyStore.createTeamChallenge(alphaTeamId)
            val resSetAlpha = remote.setTeamChallenge(alphaTeamId, alphaChallenge)
            when (resSetAlpha) {
                is ApiSuccess -> logger.info("Alpha team challenge set successfully")
                is ApiFailure -> throw Exception("Failed to set Alpha team challenge: ${resSetAlpha.error}")
            }
            
            // Same key and challenge sequence as for Alpha, applied to the Beta team id.
            secureKeyStore.generateTeamKey(betaTeamId)
            logger.info("Generated crypto key for Beta team")
            val betaChallenge = secureKeyStore.createTeamChallenge(betaTeamId)
            val resSetBeta = remote.setTeamChallenge(betaTeamId, betaChallenge)
            when (resSetBeta) {
                is ApiSuccess -> logger.info("Beta team challenge set successfully")
                is ApiFailure -> throw Exception("Failed to set Beta team challenge: ${resSetBeta.error}")
            }
            
            Toast.makeText(requireContext(), "Crypto keys set! Creating fake users...", Toast.LENGTH_SHORT).show()

            MainUser.currentUser

            // Step 3: Create fake devices (5 for Alpha, 5 for Beta)
            val alphaDevices = arrayListOf<Device>()
            for (i in 1..5) {
                // The index wraps with modulo. With a palette of, say, 8 colors, Alpha's i = 1..5
                // picks indices 1..5, while Beta's i+5 gives 6, 7, 0, 1, 2, so the two teams share
                // colors only where the wrapped ranges overlap.
                val colorIndex = i % Colors.AVAILABLE_COLORS.size
                val deviceColor = Colors.AVAILABLE_COLORS[colorIndex].colorInt
                
                // The secIds carry the test_devSecId_ prefix that saveDevicesToJson uses to remove
                // earlier fake devices, so a rerun replaces them instead of duplicating them.
                alphaDevices.add(Device(
                    hardwareId = "test_android_alpha$i",                 // Unique deviceId in team
                    secId = "test_devSecId_alpha$i",        // Unique device secId in team
                    manufacturer = "TestManufacturer",                 // Test device manufacturer
                    model = "TestModel",                               // Test device model
                    displayName = "Agent $i",
                    ticker = "A$i",
                    color = deviceColor,
                    emptyList(),
                    lastActive = DateTime.now(),
                    updatedAt = DateTime.now()
                ))
            }
            
            // Beta continues the numbering as Agent 6..10 with tickers A6..A10, so all ten display
            // names and tickers stay distinct across both teams.
            val betaDevices = arrayListOf<Device>()
            for (i in 1..5) {
                val colorIndex = (i+5) % Colors.AVAILABLE_COLORS.size // Different colors for Beta team
                val deviceColor = Colors.AVAILABLE_COLORS[colorIndex].colorInt
                
                betaDevices.add(Device(
                    hardwareId = "test_android_beta$i",                 // Unique deviceId in team
                    secId = "test_devSecId_beta$i",        // Unique device secId in team
                    manufacturer = "TestManufacturer",                 // Test device manufacturer
                    model = "TestModel",                               // Test device model
                    displayName = "Agent ${i+5}",
                    ticker = "A${i+5}",
                    color = deviceColor,
                    emptyList(),
                    lastActive = DateTime.now(),
                    updatedAt = DateTime.now()
                ))
            }
            
            // Save all devices to a single devices.json file
            val allDevices = alphaDevices + betaDevices
            // Devices are written before members; if this write fails, no member file is written.
            val saved = saveDevicesToJson(allDevices)
            if (!saved) {
                throw Exception("Failed to save test devices to devices.json")
            }
            logger.info("Saved ${allDevices.size} test devices to devices.json")
            
            Toast.makeText(requireContext(), "Devices created! Adding to teams...", Toast.LENGTH_SHORT).show()
            
            // Step 4: Add team members to each team's members file
            val alphaMembers = alphaDevices.map { device ->
                TeamDeviceSec(
                    deviceSecId = device.secId!!,
                    manufacturer = device.manufacturer,
                    model = device.model,
                    displayName = device.displayName,
                    ticker = device.ticker,
                    color = device.color,
                    emptyList(),
                    lastActive = DateTime.now(),
                    ownerSecId = "fake_user_${device.secId}",        // Unique fake email
                    ownerDisplayName = device.displayName,    // Same as device name
                    ownerTicker = device.ticker,                     // Same as device ticker
                    teamSecId = alphaTeamId
                )
            }
            // Each member copies its device's fields and adds an owner id derived from the device
            // secId plus the team id. The !! cannot throw here because every device above was
            // built with a non-null secId.
            val betaMembers = betaDevices.map { device ->
                TeamDeviceSec(
                    deviceSecId = device.secId!!,
                    manufacturer = device.manufacturer,
                    model = device.model,
                    displayName = device.displayName,
                    ticker = device.ticker,
                    color = device.color,
                    emptyList(),
                    lastActive = DateTime.now(),
                    ownerSecId = "fake_user_${device.secId}",        // Unique fake email
                    ownerDisplayName = device.displayName,    // Same as device name
                    ownerTicker = device.ticker,                     // Same as device ticker
                    teamSecId = betaTeamId
                )
            }
            
            
            // Save Alpha team members
            if (!saveTeamMembersToJson(alphaTeamId, alphaMembers)) throw Exception("Failed to save Alpha team members")
            
            // Save Beta team members
            if (!saveTeamMembersToJson(betaTeamId, betaMembers)) throw Exception("Failed to save Beta team members")
            
            logger.info("Saved team members - Alpha: ${alphaMembers.size}, Beta: ${betaMembers.size}")

            // Shown only after both teams, both challenges, the device file and both member files
            // have succeeded.
            Toast.makeText(requireContext(), "✓ Fake users created successfully!", Toast.LENGTH_LONG).show()

        } catch (e: Exception) {
            logger.exception("Error in feedFakeUsersAsync", e = e)
            Toast.makeText(requireContext(), "Error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * TEST04: Loopback — encrypt a chat message with the first team's key and queue it
     * as a MsgSec addressed to this device.
     */
    private suspend fun sendLoopbackChatMessageAsync() {
        // Any missing token, team list or key throws into the catch below, which logs the error
        // and shows it as a toast.
        try {
            val secureKeyStore = SecureKeyStore(requireContext())
            // Without a stored token there is no sender identity, so the test stops through the
            // elvis throw.
            val localDeviceSecId = _storageHub.getTokenStore().read()?.secId
                ?: throw IllegalStateException("local device secId not found")
            // Use the first team stored by StorageHub
            val teams = _storageHub.getPrefStore().read() ?: throw IllegalStateException("no teams available")
            // A null list is rejected by the elvis throw above; an empty list makes first() throw
            // NoSuchElementException, which the catch also reports.
            val sampleTeamId = teams.first().secId

            val teamKeyBytes = secureKeyStore.getTeamKey(sampleTeamId)

            // Build and encrypt a plain chat message
            val plainChat = StringParam("Test chat")
            // The payload is the JSON of a StringParam, encrypted as UTF-8 bytes. It is then
            // Base64 encoded with NO_WRAP, so the stored string contains no line breaks.
            val plainJson = Json.encodeToString(StringParam.serializer(), plainChat)
            // Sender and recipient below are both this device, which is what makes the message
            // loop back.
            val encryptedBytes = Krypto.encryptMessage(plainJson.toByteArray(Charsets.UTF_8), teamKeyBytes)

            // Build MsgSec Tx entry
            val tx = MsgSec(
                secId = MsgSec.createId(localDeviceSecId),
                secIdFrom = localDeviceSecId,
                secIdTo = localDeviceSecId,
                teamSecId = sampleTeamId,
                msgType = MsgType.CHAT,
                b64Payload = android.util.Base64.encodeToString(encryptedBytes, android.util.Base64.NO_WRAP),
                timestamp = DateTime.now()
            )
            // Stored before sending is triggered, so the queued row already exists when
            // MessageDispatch runs.
            _storageHub.getGeoFenceStore().saveTxMessage(tx)

            MessageDispatch.triggerMessageSending(requireContext())
            Toast.makeText(requireContext(), "Chat loopback queued (team: $sampleTeamId)", Toast.LENGTH_SHORT).show()
            logger.info("Chat loopback queued: secId=${tx.secId} team=${sampleTeamId}")
        } catch (e: Exception) {
            logger.exception("Error in sendLoopbackChatMessageAsync", e = e)
            Toast.makeText(requireContext(), "Chat loopback error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * TEST05: Loopback — encrypt a geofence create request with the first team's key and
     * queue it as a MsgSec addressed to this device.
     */
    private suspend fun sendLoopbackGeofenceReqAsync() {
        try {
            val secureKeyStore = SecureKeyStore(requireContext())
            val localDeviceSecId = _storageHub.getTokenStore().read()?.secId
                ?: throw IllegalStateException("local device secId not found")
            // Use the first team stored by StorageHub
            val teams = _storageHub.getPrefStore().read() ?: throw IllegalStateException("no teams available")
            val sampleTeamId = teams.first().secId

            val teamKeyBytes = secureKeyStore.getTeamKey(sampleTeamId)

            // Builds a fence request from fixed test numbers with a random UUID as its id, so
            // every run queues a distinct request.
            val plain = GeoFenceParam(
                UUID.randomUUID().toString(),
                GeoZone(49.24, 11.1, 200),
                DateTime.now(),
                GeoFenceEvent.ENTER_OR_LEAVE
            )
            // Unlike Ring and SOS, there is a single encryption layer here: the whole
            // GeoFenceParam JSON is encrypted once with the team key.
            val payloadJson = Json.encodeToString(GeoFenceParam.serializer(), plain)
            val encrypted = Krypto.encryptMessage(payloadJson.toByteArray(Charsets.UTF_8), teamKeyBytes)
            val tx = MsgSec(
                secId = MsgSec.createId(localDeviceSecId),
                secIdFrom = localDeviceSecId,
                secIdTo = localDeviceSecId,
                teamSecId = sampleTeamId,
                msgType = MsgType.GEOFENCE_REQUEST_CREATE,
                b64Payload = android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP),
                timestamp = DateTime.now()
            )
            _storageHub.getGeoFenceStore().saveTxMessage(tx)

            MessageDispatch.triggerMessageSending(requireContext())
            Toast.makeText(requireContext(), "GeoFence req loopback queued (team: $sampleTeamId)", Toast.LENGTH_SHORT).show()
            logger.info("GeoFence req loopback queued: secId=${tx.secId} team=${sampleTeamId}")
        } catch (e: Exception) {
            logger.exception("Error in sendLoopbackGeofenceReqAsync", e = e)
            Toast.makeText(requireContext(), "GeoFence req loopback error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * TEST06: Loopback — send a RING message carrying the encrypted last known location.
     */
    private suspend fun sendLoopbackRingMessageAsync() {
        try {
            val secureKeyStore = SecureKeyStore(requireContext())
            val localDeviceSecId = _storageHub.getTokenStore().read()?.secId
                ?: throw IllegalStateException("local device secId not found")
            // Use the first team stored by StorageHub
            val teams = _storageHub.getPrefStore().read() ?: throw IllegalStateException("no teams available")
            val sampleTeamId = teams.first().secId

            val teamKeyBytes = secureKeyStore.getTeamKey(sampleTeamId)

            // Use cached last location; empty payload if none known.
            val lastLocation = LocationServiceControl.getLastLocation()
            // Two layers. The location is first encrypted into a PozSec, then that PozSec's JSON
            // is encrypted again with the same team key. With no cached location, no encryption
            // happens and the message is still queued with an empty payload.
            val encryptedBase64 = if (lastLocation != null) {
                val netSec = Krypto.encrypt(lastLocation, teamKeyBytes)
                val innerJson = Json.encodeToString(PozSec.serializer(), netSec)
                val encrypted = Krypto.encryptMessage(innerJson.toByteArray(Charsets.UTF_8), teamKeyBytes)
                android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP)
            } else {
                logger.warn("Ring loopback: no last location available, sending empty payload")
                ""
            }
            val tx = MsgSec(
                secId = MsgSec.createId(localDeviceSecId),
                secIdFrom = localDeviceSecId,
                secIdTo = localDeviceSecId,
                teamSecId = sampleTeamId,
                msgType = MsgType.RING,
                b64Payload = encryptedBase64,
                timestamp = DateTime.now()
            )
            _storageHub.getGeoFenceStore().saveTxMessage(tx)

            MessageDispatch.triggerMessageSending(requireContext())
            Toast.makeText(requireContext(), "Ring loopback queued (team: $sampleTeamId)", Toast.LENGTH_SHORT).show()
            logger.info("Ring loopback queued: secId=${tx.secId} team=${sampleTeamId}")
        } catch (e: Exception) {
            logger.exception("Error in sendLoopbackRingMessageAsync", e = e)
            Toast.makeText(requireContext(), "Ring loopback error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * TEST07: Loopback — send an EMERGENCY_ALERT (SOS) carrying an encrypted fixed location.
     * Builds AlarmParam(message, PozSec) and encrypts its JSON with the team key.
     */
    private suspend fun sendLoopbackSosMessageAsync() {
        try {
            val secureKeyStore = SecureKeyStore(requireContext())
            val localDeviceSecId = _storageHub.getTokenStore().read()?.secId
                ?: throw IllegalStateException("local device secId not found")
            // Use the first team stored by StorageHub
            val teams = _storageHub.getPrefStore().read() ?: throw IllegalStateException("no teams available")
            val sampleTeamId = teams.first().secId

            // The same team key encrypts both the inner PozSec and the outer AlarmParam JSON.
            val teamKeyBytes = secureKeyStore.getTeamKey(sampleTeamId)

            // SOS sends a fixed test coordinate instead of the cached location
            val pairsLocation = PozCore.create(
                        latitude = 48.8596,
                        longitude = 2.3562,
                        accuracy = 10f,
                        timestamp = DateTime.now(),
                        batteryLevel = 75.toByte()
                    )
            // Only the location is encrypted into the inner PozSec; message stays plain inside
            // AlarmParam. The outer encryption below then covers the whole AlarmParam JSON,
            // message included.
            val netSec = Krypto.encrypt(pairsLocation, teamKeyBytes)
            val outerDto = AlarmParam(
                message = "TEST: SOS loopback",
                pozSec = netSec
            )
            // Serialized after the inner encryption, so the JSON embeds the already encrypted
            // PozSec.
            val outerJson = Json.encodeToString(AlarmParam.serializer(), outerDto)
            val encrypted = Krypto.encryptMessage(outerJson.toByteArray(Charsets.UTF_8), teamKeyBytes)
            val tx = MsgSec(
                secId = MsgSec.createId(localDeviceSecId),
                secIdFrom = localDeviceSecId,
                secIdTo = localDeviceSecId,
                teamSecId = sampleTeamId,
                msgType = MsgType.EMERGENCY_ALERT,
                b64Payload = android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP),
                timestamp = DateTime.now()
            )
            // Queued with msgType EMERGENCY_ALERT; the rest of the MsgSec matches the other
            // loopback tests.
            _storageHub.getGeoFenceStore().saveTxMessage(tx)

            MessageDispatch.triggerMessageSending(requireContext())
            Toast.makeText(requireContext(), "SOS loopback queued (team: $sampleTeamId)", Toast.LENGTH_SHORT).show()
            logger.info("SOS loopback queued: secId=${tx.secId} team=${sampleTeamId}")
        } catch (e: Exception) {
            logger.exception("Error in sendLoopbackSosMessageAsync", e = e)
            Toast.makeText(requireContext(), "SOS loopback error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * TEST00: Truncate local MsgSec table.
     * Counts the rows before clearing so the user sees how many items were present
     * (including any pending outbound Tx messages).
     */
    private suspend fun truncateLocalMsgSecAsync() {
        try {
            // Read before clearing, so the toast reports how many rows existed just before
            // deletion.
            val deletedCount = _storageHub.getGeoFenceStore().getMessageCount()
            _storageHub.getGeoFenceStore().clearAllMessages()
            Toast.makeText(
                requireContext(),
                "Truncated $deletedCount MsgSec row(s) incl. pending",
                Toast.LENGTH_LONG
            ).show()
            logger.info("Truncated local MsgSec table: $deletedCount row(s) deleted (incl. pending Tx)")
        } catch (e: Exception) {
            logger.exception("Error in truncateLocalMsgSecAsync", e = e)
            Toast.makeText(requireContext(), "Truncate MsgSec error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Get test data storage directory - DEBUG ONLY
     * Uses the key directory from SecureKeyStore, then subdirectory "FakePersistData"
     * Returns null if in PROD environment (for safety)
     */
    private fun getTestDataDirectory(): java.io.File? {
        // Returns null in PROD and on any exception, so callers treat null as the signal not to
        // write.
        return try {
            // Safety check - never allow in PROD environment
            if (AppConfig.getEnvironment() == Environment.PROD) {
                logger.error("Attempted to access test data directory in PRODUCTION - blocked")
                return null
            }
            
            val secureKeyStore = SecureKeyStore(requireContext())
            val keyDir = secureKeyStore.getKeyDirectory()
            val fakePersistDir = java.io.File(keyDir, "FakePersistData")
            // mkdirs creates any missing parent folders too. Its result is not checked, so if
            // creation fails the path is still returned and the caller's write throws, which the
            // caller's catch turns into false.
            if (!fakePersistDir.exists()) {
                fakePersistDir.mkdirs()
            }
            fakePersistDir
        } catch (e: Exception) {
            logger.exception("Could not access test data storage directory", e = e)
            null
        }
    }
    
    /**
     * Save team members to JSON file
     */
    private fun saveTeamMembersToJson(teamId: String, members: List<TeamDeviceSec>): Boolean {
        // PROD is checked here as well as inside getTestDataDirectory, so a refusal is logged with
        // this method's own message.
        return try {
            // Safety check - never allow in PROD environment
            if (AppConfig.getEnvironment() == Environment.PROD) {
                logger.error("Attempted to save test team members in PRODUCTION - blocked")
                return false
            }
            
            val fakePersistDir = getTestDataDirectory()
            if (fakePersistDir == null) {
                logger.warn("Storage directory is null - cannot save team members")
                return false
            }
            // One file per team, named after its id; for example, team id abc gives
            // abc_members.json. writeText overwrites the file, so a rerun replaces the previous
            // member list rather than merging into it.
            val memberFile = java.io.File(fakePersistDir, "${teamId}_members.json")
            // Encoded as a JSON array of TeamDeviceSec objects with the lenient Json instance.
            val jsonContent = json.encodeToString(ListSerializer(TeamDeviceSec.serializer()), members)
            memberFile.writeText(jsonContent)
            logger.debug("Saved ${members.size} team members directly to ${memberFile.absolutePath}")
            true
        } catch (e: Exception) {
            logger.exception("Error saving team members to JSON file", e = e)
            false
        }
    }
    
    /**
     * Save devices to JSON file
     */
    private fun saveDevicesToJson(devices: List<Device>): Boolean {
        return try {
            // Safety check - never allow in PROD environment
            if (AppConfig.getEnvironment() == Environment.PROD) {
                logger.error("Attempted to save test devices in PRODUCTION - blocked")
                return false
            }
            
            val fakePersistDir = getTestDataDirectory()
            
            if (fakePersistDir == null) {
                logger.warn("Storage directory is null - cannot save devices")
                return false
            }
            // A single file holds the devices of both teams. Unlike the member files, its existing
            // content is read and merged rather than overwritten.
            val devicesFile = java.io.File(fakePersistDir, "devices.json")
            
            // Load existing data, merge, and save back
            val existing = if (devicesFile.exists()) {
                val existingJson = devicesFile.readText()
                // Malformed content makes decoding throw, so the method returns false and the file
                // is left unchanged.
                json.decodeFromString(ListSerializer(Device.serializer()), existingJson).toMutableList()
            } else {
                arrayListOf()
            }
            // Drops every earlier fake device before adding the new ones; entries with a null
            // secId or without the prefix are kept. For example, a file with two other devices and
            // ten old fakes ends with those two plus the ten new fakes.
            existing.removeAll { it.secId?.startsWith("test_devSecId_") == true }
            existing.addAll(devices)
            val jsonContent = json.encodeToString(ListSerializer(Device.serializer()), existing)
            devicesFile.writeText(jsonContent)
            logger.debug("Saved ${devices.size} test devices directly to ${devicesFile.absolutePath}")
            true
        } catch (e: Exception) {
            logger.exception("Error saving devices to JSON file", e = e)
            false
        }
    }
    
    
    /**
     * Show performance test results in an alert dialog
     */
    private fun showPerformanceResults(count: Int, actualDuration: Long) = try {
        // Average milliseconds per encryption. For count 3000 and actualDuration 1500 ms, this
        // gives 0.50 ms.
        val avgTimePerEncryption = actualDuration.toDouble() / count
        // Milliseconds are converted to seconds before dividing. With the same numbers, 3000 / 1.5
        // = 2000 encryptions per second, and toInt truncates any fraction when the value is
        // printed.
        val speedPerSecond = (count.toDouble() / (actualDuration.toDouble() / 1000))
        
        val message = """
            Position Encryption Performance Test Results
            
            Duration: ${String.format("%,d", actualDuration)}ms (3 seconds)
            Total Iterations: ${String.format("%,d", count)}
            Average per second: ${String.format("%,d", speedPerSecond.toInt())} encryptions/sec
            
            Average time per encryption: ${String.format("%.2f", avgTimePerEncryption)}ms
        """.trimIndent()

        // Uses the AppCompat dialog builder with requireContext, so the fragment must still be
        // attached when this runs.
        val builder = AlertDialog.Builder(requireContext())
        // Title and message are set on the builder
        builder.setTitle("Test1 - Encryption Performance")
        builder.setMessage(message)
        builder.setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
        // show() creates and displays the dialog in one step; the OK button only dismisses it.
        builder.show()
        
        logger.info("Performance test results: ${count} iterations in ${actualDuration}ms (${speedPerSecond.toInt()}/sec)")
        
    } catch (e: Exception) {
        logger.exception("Error showing performance results", e = e)
    }
    

    
    /**
     * Show a simple message for unimplemented test methods
     */
    private fun showTestMessage(message: String) = try {
        // Appends "not yet available" to the label passed in; any exception is logged rather than
        // rethrown, so a click never crashes the screen.
        Toast.makeText(requireContext(), "$message not yet available", Toast.LENGTH_SHORT).show()
        logger.debug("Test button clicked: $message")
    } catch (e: Exception) {
        logger.exception("Error showing test message for: $message", e = e)
    }
}
