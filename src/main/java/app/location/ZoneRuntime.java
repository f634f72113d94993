/*
 * Pairs a GeoFenceEntry with five mutable values, four flags and a millisecond timestamp. Each
 * value can be read and reassigned directly. equals, hashCode and toString all cover every field,
 * the mutable ones included.
 */
package app.location;

import app.hashing.HashCodes;

public final class ZoneRuntime {
    /**
     * This is the only final field; the other five are public and can change at any time.
     */
    public final GeoFenceEntry geoFence;
    public boolean initialized;
    public boolean isInside;
    public long stateSinceMs;
    public boolean isNotified;
    public boolean wasInside;

    public ZoneRuntime(GeoFenceEntry geoFence, boolean initialized, boolean isInside, long stateSinceMs, boolean isNotified, boolean wasInside) {
        this.geoFence = geoFence;
        this.initialized = initialized;
        this.isInside = isInside;
        this.stateSinceMs = stateSinceMs;
        this.isNotified = isNotified;
        this.wasInside = wasInside;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ZoneRuntime)) {
            return false;
        }
        ZoneRuntime zoneRuntime = (ZoneRuntime) other;
        GeoFenceEntry geoFenceEntry = zoneRuntime.geoFence;
        // Every field must match for two instances to be equal, so two runtimes for one geofence
        // differ as soon as any flag or the timestamp differs.
        if (!m3.h_2.a(this.geoFence, geoFenceEntry)) {
            return false;
        }
        if (this.initialized != zoneRuntime.initialized) {
            return false;
        }
        if (this.isInside != zoneRuntime.isInside) {
            return false;
        }
        if (this.stateSinceMs != zoneRuntime.stateSinceMs) {
            return false;
        }
        if (this.isNotified != zoneRuntime.isNotified) {
            return false;
        }
        if (this.wasInside != zoneRuntime.wasInside) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode reads every mutable field, so an instance stored in a HashSet or used as a
        // HashMap key must not be changed while stored, or lookups will miss it.
        // geoFence.hashCode() is called directly, so geoFence must be non-null when hashing.
        int hash = HashCodes.combine(HashCodes.combine(this.geoFence.hashCode() * 31, 31, this.initialized), 31, this.isInside);
        int hash2 = HashCodes.combine((Long.hashCode(this.stateSinceMs) + hash) * 31, 31, this.isNotified);
        // Boolean.hashCode gives 1231 for true and 1237 for false, and that value is added last
        // without a further multiply.
        return Boolean.hashCode(this.wasInside) + hash2;
    }

    @Override
    public final String toString() {
        GeoFenceEntry geoFenceEntry = this.geoFence;
        boolean initialized = this.initialized;
        boolean isInside = this.isInside;
        long stateSinceMs = this.stateSinceMs;
        boolean isNotified = this.isNotified;
        boolean wasInside = this.wasInside;
        StringBuilder sb = new StringBuilder("ZoneRuntime(geoFence=");
        sb.append(geoFenceEntry);
        sb.append(", initialized=");
        sb.append(initialized);
        sb.append(", isInside=");
        sb.append(isInside);
        sb.append(", stateSinceMs=");
        sb.append(stateSinceMs);
        sb.append(", isNotified=");
        sb.append(isNotified);
        sb.append(", wasInside=");
        sb.append(wasInside);
        sb.append(")");
        return sb.toString();
    }
}
