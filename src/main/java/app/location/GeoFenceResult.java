/*
 * Value object that pairs a geofence event and zone with a geofence ID string, and derives
 * equality, hashing and a readable string from all three fields.
 */
package app.location;

import com.calvivan.xopoz.model.GeoFenceEvent;
import com.calvivan.xopoz.model.GeoZone;
import app.util.StringFormat;

public final class GeoFenceResult {
    public static final GeoFenceResultCompanion Companion = new GeoFenceResultCompanion();
    public final GeoFenceEvent geoFenceEvent;
    public final GeoZone geoZone;
    public final String geofenceId;

    /**
     * geoFenceEvent and geoZone are stored as given, with no check of their own here.
     */
    public GeoFenceResult(GeoFenceEvent geoFenceEvent, GeoZone geoZone, String geofenceId) {
        m3.h_2.e("geofenceId", geofenceId);
        this.geoFenceEvent = geoFenceEvent;
        this.geoZone = geoZone;
        this.geofenceId = geofenceId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GeoFenceResult)) {
            return false;
        }
        GeoFenceResult geoFenceResult = (GeoFenceResult) other;
        GeoFenceEvent geoFenceEvent = geoFenceResult.geoFenceEvent;
        // The event is compared by reference, while zone and ID go through m3.h_2.a.
        if (this.geoFenceEvent != geoFenceEvent) {
            return false;
        }
        if (!m3.h_2.a(this.geoZone, geoFenceResult.geoZone)) {
            return false;
        }
        if (!m3.h_2.a(this.geofenceId, geoFenceResult.geofenceId)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the three hashes with multiplier 31 as ((event * 31) + zone) * 31 + id. The event
        // and zone hashCode calls are made directly, so hashing a result that holds a null event
        // or zone throws NullPointerException.
        return this.geofenceId.hashCode() + ((this.geoZone.hashCode() + (this.geoFenceEvent.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GeoFenceResult(geoFenceEvent=");
        sb.append(this.geoFenceEvent);
        sb.append(", geoZone=");
        sb.append(this.geoZone);
        sb.append(", geofenceId=");
        return StringFormat.appendValue(sb, this.geofenceId, ")");
    }
}
