package app.location

import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.GeoZone

/** One monitored zone: the event it watches, its circle and the id of its geofence. */
data class GeoFenceEntry(val geoFenceEvent: GeoFenceEvent, val geoZone: GeoZone, val geofenceId: String)

/** The per-zone state the monitor carries from one check to the next. */
data class ZoneRuntime(
    val geoFence: GeoFence,
    var hasState: Boolean,
    var prevState: Boolean,
    var stateSinceMs: Long,
    var isNotified: Boolean,
    var wasInside: Boolean
)

/** An event that fired: its type, the zone and the geofence id. */
data class GeoFenceResult(val type: GeoFenceEvent, val geoZone: GeoZone, val id: String) {
    val event: GeoFenceEvent get() = type
    val zone: GeoZone get() = geoZone
    val geofenceId: String get() = id
}
