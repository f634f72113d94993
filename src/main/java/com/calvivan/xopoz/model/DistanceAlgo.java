package com.calvivan.xopoz.model;

import z0.y_2;

public enum DistanceAlgo {
    SPHERE,
    ELLIPSOID;

    /**
     * values() returns a new array per call; entries is built from it once.
     */
    private static final f3.a_2 entries = y_2.Y(values());

    public static f3.a_2 getEntries() {
        return entries;
    }
}
