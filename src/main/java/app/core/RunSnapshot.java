/*
 * Immutable value describing a run at one moment: elapsed milliseconds, distance in meters,
 * average speed in meters per second, and the list of points. It has field-by-field equality,
 * hashing and a string form.
 */
package app.core;

import support.ToastHelper;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RunSnapshot {
    public final long elapsedMs;
    public final double distanceMeters;
    public final double avgSpeedMps;
    public final List points;

    public RunSnapshot(long elapsedMs, double distanceMeters, double avgSpeedMps, List points) {
        this.elapsedMs = elapsedMs;
        this.distanceMeters = distanceMeters;
        this.avgSpeedMps = avgSpeedMps;
        this.points = points;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RunSnapshot)) {
            return false;
        }
        RunSnapshot other = (RunSnapshot) o;
        if (elapsedMs != other.elapsedMs) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and tells 0.0 apart from -0.0.
        if (Double.compare(distanceMeters, other.distanceMeters) != 0) {
            return false;
        }
        if (Double.compare(avgSpeedMps, other.avgSpeedMps) != 0) {
            return false;
        }
        // Intrinsics.areEqual compares the lists with equals and also accepts both being null.
        if (!Intrinsics.areEqual(points, other.points)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order equals checks them: elapsed time, then
        // distance, then speed, with the points' hash added last.
        int result = Long.hashCode(elapsedMs) * 31;
        int hash = ToastHelper.hashDouble(distanceMeters, result, 31);
        int hash1 = ToastHelper.hashDouble(avgSpeedMps, hash, 31);
        return points.hashCode() + hash1;
    }

    @Override
    public final String toString() {
        return "RunSnapshot(elapsedMs=" + elapsedMs + ", distanceMeters=" + distanceMeters + ", avgSpeedMps=" + avgSpeedMps + ", points=" + points + ")";
    }
}
