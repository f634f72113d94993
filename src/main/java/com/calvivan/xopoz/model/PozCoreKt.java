package com.calvivan.xopoz.model;

/**
 * The value is in metres (6,371 km), so lengths derived from it are in metres.
 */
public final class PozCoreKt {
    //Earth's mean radius
    private static final double EARTH_RADIUS_METERS = 6371000.0;
}
