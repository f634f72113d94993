/*
 * Wraps a platform Location's latitude, longitude and accuracy in a PozCore and hands it to the
 * service's geofence evaluation.
 */
package app.location

import android.location.Location
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.service.LocationService

suspend fun evaluateGeoFencesTask(service: LocationService, location: Location) {
    val pozCore = PozCore(location.latitude, location.longitude, location.accuracy)
    service.evaluateGeoFences(pozCore)
}
