/*
 * Stores geofence monitors as GeoFenceMonitorDto rows through the XopozDatabase's monitor DAO.
 * saveMonitor builds a row from a GeoFenceEvent and a GeoZone, and the other methods read, toggle
 * or delete those rows. Every DAO call sits in a try/catch, so errors are logged rather than
 * thrown. In that case the methods fall back to an empty list, 0, or nothing.
 */
package app.storage

import app.logging.AppLogger
import app.location.DeviceStore
import com.calvivan.xopoz.dto.GeoFenceMonitorDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoZone

/**
 * Storage for geofence monitors.
 */
class GeoFenceMonitorStorage(environmentProvider: DeviceStore, private val database: XopozDatabase) {

    init {
        AppLogger.logger.info("GeoFenceMonitorStorage: Room database injected")
    }

    // ============= Monitor Management =============

    /**
     * Saves a new geofence monitor.
     *
     * @param event Trigger event
     * @param zone Geofence
     * @param monitorId Monitor ID
     * @param from Origin of the monitor
     * @param owner Monitor owner
     */
    suspend fun saveMonitor(
        event: GeoFenceEvent,
        zone: GeoZone,
        monitorId: String,
        from: String,
        owner: String
    ) {
        try {
            // monitorId becomes geofenceId, from becomes the requester device and owner becomes
            // the team. The trigger is kept as the event's enum name, and every new monitor starts
            // active with a UTC ISO creation time.
            val monitor = GeoFenceMonitorDto(
                geofenceId = monitorId,
                requesterDeviceSecId = from,
                teamSecId = owner,
                latitude = zone.latitude,
                longitude = zone.longitude,
                radius = zone.radius,
                triggerType = event.name,
                isActive = true,
                createdAt = DateTime.nowIsoUtc()
            )

            database.geoFenceMonitorDao().insertMonitor(monitor)
            AppLogger.logger.debug("Saved geofence monitor: $monitorId from $from (trigger=$event)")
        } catch (e: Exception) {
            // Errors are only logged, so a caller cannot tell a failed save from a successful one.
            AppLogger.logger.error("Failed to save geofence monitor $monitorId", throwable = e)
        }
    }

    /**
     * Returns all active monitors.
     */
    suspend fun getActiveMonitors(): List<GeoFenceMonitorDto> {
        return try {
            database.geoFenceMonitorDao().getActiveMonitors()
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to get active geofence monitors", throwable = e)
            // An empty list can mean either that there are no active monitors or that the query
            // failed.
            emptyList()
        }
    }

    /**
     * Returns all monitors (active and inactive).
     */
    /** The name the geofencing manager screen reads them by. */
    suspend fun getAll(): List<GeoFenceMonitorDto> = getAllMonitors()

    /**
     * Unlike getActiveMonitors, this also returns inactive rows, with the same empty-list fallback
     * on error.
     */
    suspend fun getAllMonitors(): List<GeoFenceMonitorDto> {
        return try {
            database.geoFenceMonitorDao().getAllMonitors()
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to get geofence monitors", throwable = e)
            emptyList()
        }
    }

    /**
     * Sets monitor active state.
     */
    suspend fun setMonitorActive(monitorId: String, active: Boolean): Int {
        return try {
            // The DAO result is logged as the updated count and returned as is. The catch also
            // returns 0, so 0 alone does not show whether the call failed.
            val updated = database.geoFenceMonitorDao().updateMonitorActiveStatus(monitorId, active)
            AppLogger.logger.debug("Set geofence monitor $monitorId active=$active ($updated updated)")
            updated
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to set geofence monitor active state $monitorId", throwable = e)
            0
        }
    }

    /**
     * Deletes a monitor.
     */
    suspend fun deleteMonitor(monitorId: String): Int {
        return try {
            // Same pattern as setMonitorActive: the DAO's removed count is returned, and 0 also
            // stands for a failure.
            val deleted = database.geoFenceMonitorDao().deleteMonitor(monitorId)
            AppLogger.logger.debug("Deleted geofence monitor: $monitorId ($deleted removed)")
            deleted
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to delete geofence monitor $monitorId", throwable = e)
            0
        }
    }

    /**
     * Removes all monitors.
     */
    suspend fun clearAll() {
        try {
            // The deleted count is only logged; clearAll returns nothing and swallows errors.
            val deleted = database.geoFenceMonitorDao().deleteAll()
            AppLogger.logger.debug("Cleared all geofence monitors from database ($deleted deleted)")
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to clear all geofence monitors", throwable = e)
        }
    }
}
