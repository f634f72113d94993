/*
 * Reports a geofence crossing in two steps: an app broadcast carrying the message type, sender
 * device id and fence id, then a notification whose text reads like "Phone entered Home", built
 * from resolved names. Any exception is logged and swallowed, so the caller never sees a failure.
 */
package app.location

import android.content.Intent
import app.broadcast.BroadcastHelper
import app.logging.AppLogger
import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.service.LocationService

/**
 * Sends broadcast and posts notification for geofence event.
 */
suspend fun LocationService.notifyGeofence(msgSec: MsgSec, geoFenceParam: GeoFenceParam, entered: Boolean) {
    try {
        // Broadcast the geofence notification
        val intent = Intent("com.calvivan.xopoz.GEOFENCE_NOTIFIED").apply {
            putExtra("msgType", msgSec.msgType.name)
            putExtra("deviceSecId", msgSec.secIdFrom)
            putExtra("geofenceSecId", geoFenceParam.geofenceId)
        }
        BroadcastHelper.getInstance(this).sendBroadcast(intent)

        // The names are resolved only after the broadcast is sent, so a failed lookup suppresses
        // just the notification.
        val deviceName = resolveGeoFenceMemberName(msgSec.secIdFrom)
        val fenceName = resolveGeoFencePoiName(geoFenceParam.geoZone)
        val action = if (entered) "entered" else "left"

        _notifyManager.showXopozNotification(
            msgSec.msgType,
            if (entered) "Geofence Entered" else "Geofence Exited",
            "$deviceName $action $fenceName"
        )
    } catch (e: Exception) {
        AppLogger.error("Failed to build geofence notification", e)
    }
}
