package app.location

import app.storage.StorageHubProvider
import com.calvivan.xopoz.model.GeoFenceParam

/**
 * Removes the geofence from the storage hub.
 */
suspend fun removeGeofenceRemote(geoFenceParam: GeoFenceParam) {
    // Only the storage hub record is deleted; local monitors are untouched.
    val storageHub = StorageHubProvider.getStorageHub()
    // Delete the geofence
    storageHub.geoFences.deleteGeoFence(geoFenceParam.geofenceId)
}
