package app.storage

import app.export.VisibilityManager
import app.location.DeviceStore
import app.location.SecureKeyStore
import app.logging.AppLogger
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.TeamDeviceCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Centralized (singleton) storage component that holds all storage instances.
 * Ensures a single shared instance exists throughout the application lifecycle.
 */
class StorageHub(envData: DeviceStore, database: XopozDatabase) {
    companion object {
        /**
         * Volatile makes a hub assigned under the lock visible to threads that take the lock-free
         * path.
         */
        @Volatile
        @JvmField
        var instance: StorageHub? = null
        private val lock = Any()
        
        /**
         * Get or create the singleton instance of StorageHub
         * @param envData DeviceStore for initializing storage components
         * @param database Room database instance for on-device dao
         * @return Singleton StorageHub instance
         */
        @JvmStatic
        fun getInstance(envData: DeviceStore, database: XopozDatabase): StorageHub {
            // Double-checked locking: the unlocked read skips the lock once a hub exists, and the
            // second check inside the lock lets only one thread build it. Arguments passed on any
            // later call are ignored.
            return instance ?: synchronized(lock) {
                instance ?: StorageHub(envData, database).also { hub ->
                    instance = hub
                }
            }
        }

        /** The hub built by the first getInstance(envData, database); throws before that. */
        @JvmStatic
        fun get(): StorageHub = StorageHubProvider.getInstance()

        @JvmStatic
        fun getInstance(): StorageHub = get()
    }
    
    val logger = AppLogger
    val envData: DeviceStore
    val database: XopozDatabase
    
    // Storage instances (initialized in constructor)
    @JvmField val mapStore: PoiRepository                 // Map data
    @JvmField val prefStore: TeamCache                    // User settings & preferences
    @JvmField val cacheStore: VisibilityManager           // Unsynced data caching

    @JvmField val tokenStore: DeviceSettingsStorage       // Device settings & device setting data
    @JvmField val teamStore: UserProfileStorage           // User settings & preferences
    @JvmField val sessionStore: AuthDataCache             // Login session state
    @JvmField val serverStore: MapServerStore             // Server list cache
    @JvmField val deviceStore: LicenseCache               // Current device Data
    @JvmField val tripStore: AppSettings                  // Trip Mode state
    @JvmField val syncStore: LocalLocationStorage         // Location/trail data storage
    @JvmField val geoFenceStore: MsgSecStorage            // Messaging wire-crypto identity (pub/priv)
    @JvmField val positionStore: GeoFenceRequestStorage   // Position/stayed points
    @JvmField val alertStore: GeoFenceMonitorStorage      // Geofence alert records
    @JvmField val routeStore: DeviceStatsRepo             // Movement Route
    @JvmField val memberStore: SyncRepository             // Team Data

    /** The names the geofencing and test screens read the stores by. */
    val poiStore: PoiRepository get() = mapStore
    val teamDeviceStore: SyncRepository get() = memberStore
    fun getTokenStore(): DeviceSettingsStorage = tokenStore
    fun getPrefStore(): TeamCache = prefStore
    fun getMemberStore(): SyncRepository = memberStore
    fun getGeoFenceStore(): MsgSecStorage = geoFenceStore
    /** The message pull worker's and the service's names (H4). */
    fun getMapStore(): PoiRepository = mapStore
    val geoFences: GeoFenceRequestStorage get() = positionStore

    /** The team whose members and POIs the geofencing screen offers: the first cached team. */
    fun currentTeamId(): String? = prefStore.loadTeams()?.firstOrNull()?.secId
    suspend fun loadTeamDevices(teamId: String): List<TeamDeviceCore> = memberStore.getDevicesForTeam(teamId)
    /** The POI groups of a team: its shared groups and this user's private ones. */
    suspend fun loadPoiGroups(teamId: String): List<PoiGroup> =
        mapStore.getAllGroups().filter { it.teamSecId == null || it.teamSecId == teamId }
    val locationStorage: LocalLocationStorage get() = syncStore
    val locationRepository: LocalLocationStorage get() = syncStore
    val vizStorage: VisibilityManager get() = cacheStore

    init {
        this.envData = envData
        this.database = database
        
        // Initialize all storage instances
        logger.info("StorageHub: Initializing all storage instances")
        mapStore = PoiRepository(database)
        prefStore = TeamCache(envData)
        cacheStore = VisibilityManager(envData)
        tokenStore = DeviceSettingsStorage(envData)
        teamStore = UserProfileStorage(envData)
        sessionStore = AuthDataCache(envData)
        serverStore = MapServerStore(envData)
        deviceStore = LicenseCache(envData)
        tripStore = AppSettings(envData)

        syncStore = LocalLocationStorage(envData, database,tripStore)
        geoFenceStore = MsgSecStorage(envData, database)
        positionStore = GeoFenceRequestStorage(envData, database)
        alertStore = GeoFenceMonitorStorage(envData, database)
        memberStore = SyncRepository(envData,database,tripStore)
        routeStore = DeviceStatsRepo(database)

        // Seed a default map server and style once: first configured server,
        // its first available style. Only fires when nothing is saved yet.
        serverStore.loadServers().firstOrNull()?.let { firstServer ->
            val defaultStyle = firstServer.availableStyles.firstOrNull() ?: ""
            // The style key carries the server id, so each server keeps its own style choice.
            val defaultServerId = firstServer.id
            // An existing selection is never overwritten; seeding happens at most once per install
            // or wipe.
            if (envData.getString2("selected_map_server_id", "").isEmpty()) {
                envData.saveString("selected_map_server_id", defaultServerId)
                envData.saveString("selected_map_style_$defaultServerId", defaultStyle)
                logger.debug("[SETTINGS] First-install map defaults seeded: server=$defaultServerId style=$defaultStyle")
            }
        }
        
        logger.info("StorageHub: All storage instances initialized successfully")
    }
    
    
    /**
     * Clear all local data: session and user data, device key, team member map
     * state, settings, location data, server list, trip mode state, messaging and
     * geofence data, and the on-device database.
     */
    suspend fun clearAllData() {
        // Steps run in order and are not rolled back; if one throws, everything cleared before it
        // stays cleared.
        logger.warn("StorageHub.clearAllData() - Deleting ALL local data")
        try {
            // Clear user session and all user data
            sessionStore.clearCache()
            teamStore.clear()
            deviceStore.clearCache()
            // Drop persisted login / projectKey
            envData.clearLocalDeviceKey()
            // The process-wide active-device cache is reset together with the stored key so
            // in-memory state cannot point at a deleted device.
            SecureKeyStore.activeDevSecId = null
            SecureKeyStore.hasActiveDevice = false
            logger.info("[AUTH] Invalidated active-deviceSecId cache")


            // Clear team member map state (team member state)
            prefStore.clear()

            // Clear device settings
            tokenStore.clearSettings()

            //Clear location Data
            withContext(Dispatchers.IO) {
                // File deletion runs on the IO dispatcher to keep blocking disk work off the
                // caller's thread.
                syncStore.deleteTrailFile()
            }

            //Delete persisted local-location fix
            withContext(Dispatchers.IO) {
            syncStore.deleteLocationFile() }

            cacheStore.clearVisibilityFile()

            // Clear server list
            serverStore.clearServerFile()
            
            
            tripStore.resetToDefaults()

            // Clear messaging and geofence data
            geoFenceStore.clearAllMessages()
            positionStore.clearAll()
            alertStore.clearAll()

            // reset SyncRepository
            memberStore.reset()

            // clear on device database
            database.clearAllTables()

            logger.debug("StorageHub.clearAllData() completed successfully - all local data deleted")
        } catch (e: Exception) {
            logger.error("Error during StorageHub.clearAllData()", throwable = e)
            // Rethrown after logging so callers learn the wipe is incomplete.
            throw e
        }
    }
    
    /**
     * Clear the login session only, preserving user data so the user sees
     * it again on next login.
     *
     * Use this from UI logout flows. Use [clearAllData] only when the user
     * has explicitly requested an account wipe.
     */
    suspend fun clearSession() {
        logger.debug("StorageHub.clearSession() - logout path: clearing session state only, preserving user data")
        try {
            // Only session, profile and license caches plus the logged-in flags are reset; files,
            // settings and table contents stay for the next login.
            sessionStore.clearCache()
            teamStore.clear()
            deviceStore.clearCache()

            // Mark every on-device device as logged out.
            database.localDeviceDao().logoutAll()

            // Clear the process cache of the active device.
            SecureKeyStore.activeDevSecId = null
            SecureKeyStore.hasActiveDevice = false
            logger.info("[AUTH] Invalidated active-deviceSecId cache")
            logger.debug("StorageHub.clearSession() completed")
        } catch (e: Exception) {
            logger.error("Error during StorageHub.clearSession()", throwable = e)
            throw e
        }
    }
}
