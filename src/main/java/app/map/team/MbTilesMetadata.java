/*
 * Value type for the metadata of an MBTiles tile package: name, tile format, zoom range, centre
 * and a bounds string. equals, hashCode and toString compare, hash and print all seven fields. Two
 * instances with equal values are therefore interchangeable as map keys or set members.
 */
package app.map.team;

import kotlin.jvm.internal.Intrinsics;
import app.common.ToastHelper;

public final class MbTilesMetadata {
    public final String name;
    public final String format;
    public final int minZoom;
    public final int maxZoom;
    public final double centerLat;
    public final double centerLon;
    public final String bounds;

    public MbTilesMetadata(String name, String format, int minZoom, int maxZoom, double centerLat, double centerLon, String bounds) {
        this.name = name;
        this.format = format;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.centerLat = centerLat;
        this.centerLon = centerLon;
        this.bounds = bounds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MbTilesMetadata)) return false;
        MbTilesMetadata that = (MbTilesMetadata) other;
        // Strings are compared with a null-aware equality. Doubles use Double.compare, so NaN
        // equals NaN, while 0.0 and -0.0 count as different.
        return Intrinsics.areEqual(this.name, that.name)
                && Intrinsics.areEqual(this.format, that.format)
                && this.minZoom == that.minZoom
                && this.maxZoom == that.maxZoom
                && Double.compare(this.centerLat, that.centerLat) == 0
                && Double.compare(this.centerLon, that.centerLon) == 0
                && Intrinsics.areEqual(this.bounds, that.bounds);
    }

    @Override
    public final int hashCode() {
        // The fields are folded in declaration order with the multiplier 31 through the
        // ToastHelper helpers. name and bounds are hashed by calling hashCode directly, so both
        // must be non-null for this method.
        int result = ToastHelper.addHashOfString(this.name.hashCode() * 31, 31, this.format);
        result = ToastHelper.addHashOfInt(this.minZoom, result, 31);
        result = ToastHelper.addHashOfInt(this.maxZoom, result, 31);
        result = ToastHelper.addHashOfDouble(this.centerLat, result, 31);
        result = ToastHelper.addHashOfDouble(this.centerLon, result, 31);
        return this.bounds.hashCode() + result;
    }

    @Override
    public final String toString() {
        // The printed type name is spelled MBTilesMetadata, which differs from the class name.
        return "MBTilesMetadata(name=" + this.name + ", format=" + this.format + ", minZoom=" + this.minZoom + ", maxZoom=" + this.maxZoom + ", centerLat=" + this.centerLat + ", centerLon=" + this.centerLon + ", bounds=" + this.bounds + ")";
    }
}
