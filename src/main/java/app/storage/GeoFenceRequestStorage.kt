package app.storage

import app.location.DeviceStore
import com.calvivan.xopoz.dto.GeoFenceRequestDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoZone
import app.logging.AppLogger
import java.util.UUID

/**
 * Storage layer for geofence requests using Room database.
 *
 * Each config represents ONE geofence request belonging to a specific team.
 */
class GeoFenceRequestStorage(environmentProvider: DeviceStore,
                             private val database: XopozDatabase
) {
    init {
        AppLogger.info("GeoFenceRequestStorage: Room database injected")
    }

    /**
     * ACTIVATE a geofence request (make it in-force).
     * Sets isActive=true.
     *
     * @param configId The geofence config ID to activate
     */
    suspend fun activate(configId: String) {
        try {
            val now = DateTime.nowIsoUtc()

            // The update's result is not checked. The debug line below is written even if no row
            // has this ID.
            database.geoFenceRequestDao().updateGeoFenceRequestActiveStatus(
                id = configId,
                isActive = true,
                updatedAt = now
            )

            AppLogger.debug("Activated geofence config: $configId")
        } catch (e: Exception) {
            // Failures are logged and swallowed, unlike saveConfig, which rethrows.
            AppLogger.error("Failed to activate geofence config $configId", throwable = e)
        }
    }

    /**
     * Clear all geofence requests from the database.
     */
    suspend fun clearAll() {
        try {
            // count is the number of rows removed by deleteAll. It is 0 when the table was already
            // empty.
            val count = database.geoFenceRequestDao().deleteAll()
            AppLogger.debug("Cleared all geofence configurations from database ($count deleted)")
        } catch (e: Exception) {
            AppLogger.error("Failed to clear all geofence configurations", throwable = e)
        }
    }

    /**
     * DEACTIVATE a geofence request (remove from force).
     * Sets isActive=false.
     *
     * @param configId The geofence config ID to deactivate
     */
    suspend fun deactivate(configId: String) {
        try {
            val now = DateTime.nowIsoUtc()

            database.geoFenceRequestDao().updateGeoFenceRequestActiveStatus(
                id = configId,
                isActive = false,
                updatedAt = now
            )

            AppLogger.debug("Deactivated geofence config: $configId")
        } catch (e: Exception) {
            AppLogger.error("Failed to deactivate geofence config $configId", throwable = e)
        }
    }

    /**
     * GET all geofence requests (active and inactive).
     *
     * @return List of all geofence requests, or an empty list on failure
     */
    suspend fun getAll(): List<GeoFenceRequestDto> {
        // An empty list means either no rows or a failed query, and callers cannot tell which.
        return try {
            database.geoFenceRequestDao().getAllGeoFenceRequests()
        } catch (e: Exception) {
            AppLogger.error("Failed to get all geofence configurations", throwable = e)
            emptyList()
        }
    }

    /** Delete a geofence request (its monitored member removed the monitor: GEOFENCE_NOTIFY_DENY). */
    suspend fun deleteGeoFence(configId: String) = database.geoFenceRequestDao().deleteGeoFenceRequest(configId)

    /**
     * Mark a geofence request as denied by the server.
     * Sets isDenied = true.
     *
     * @param configId The geofence config ID to mark as denied
     */
    suspend fun denyRequest(configId: String) {
        try {
            val now = DateTime.nowIsoUtc()

            // This sets only isDenied. isActive keeps its value, so a denied request can still be
            // active.
            database.geoFenceRequestDao().updateGeoFenceRequestDeniedStatus(
                id = configId,
                userOptedOut = true,
                updatedAt = now
            )

            AppLogger.debug("Marked geofence request denied: $configId")
        } catch (e: Exception) {
            AppLogger.error("Failed to mark geofence request denied $configId", throwable = e)
        }
    }

    /**
     * SAVE A GEOFENCE CONFIG.
     *
     * FLOW:
     *   1. Generate unique config ID: ${ownerId}-${UUID}
     *   2. Create GeoFenceRequestDto with all config data
     *   3. Insert it into the database
     *   4. Return the config ID
     *
     * @param geoFenceEvent The event triggered by this geofence
     * @param geoZone The geographic zone definition
     * @param targetDeviceSecId The monitored device that triggers the geofence
     * @param requesterDeviceSecId The device that requests the geofence and receives its alerts
     * @param targetTeamSecId The team ID that will receive triggered alerts
     * @return The generated config ID
     */
    suspend fun saveConfig(
        geoFenceEvent: GeoFenceEvent,
        geoZone: GeoZone,
        targetDeviceSecId: String?,
        requesterDeviceSecId: String,
        targetTeamSecId: String
    ): String {
        try {
            // The requester ID becomes a prefix of a random UUID. For example, requester "u7" gives
            // "u7-" followed by the 36-character UUID. Requester IDs may contain hyphens themselves.
            val configId = "$requesterDeviceSecId-${UUID.randomUUID()}"
            val now = DateTime.nowIsoUtc()

            // ────────────────────────────────────────────────────────────
            // CREATE GEOFENCEREQUEST DTO (flat table entry)
            // ────────────────────────────────────────────────────────────
            val requestDto = GeoFenceRequestDto(
                geofenceId = configId,
                monitoredDeviceId = targetDeviceSecId,
                latitude = geoZone.latitude,
                longitude = geoZone.longitude,
                radius = geoZone.radius,
                triggerType = geoFenceEvent.name,
                targetDeviceId = requesterDeviceSecId,
                teamSecId = targetTeamSecId,
                isActive = true,
                isDenied = false,  // NOT denied by server (yet)
                updatedAt = now,
                createdAt = now
            )

            // ────────────────────────────────────────────────────────────
            // INSERT INTO ROOM DATABASE
            // ────────────────────────────────────────────────────────────
            database.geoFenceRequestDao().insertGeoFenceRequest(requestDto)

            // Only a successful insert reaches this line and returns the ID.
            AppLogger.debug("Saved geofence request: $configId for team $targetTeamSecId")
            return configId

        } catch (e: Exception) {
            AppLogger.error("Failed to save geofence configuration", throwable = e)
            // The exception is rethrown, so callers get no ID and must handle the failure. The
            // other methods here swallow their errors.
            throw e
        }
    }
}
