package com.calvivan.xopoz.model;

import z0.y_2;

public enum MapStyle {
    STANDARD,
    SATELLITE,
    TERRAIN;

    /**
     * Declaration order sets the ordinals and the order of entries.
     */
    private static final f3.a_2 entries = y_2.Y(values());

    public static f3.a_2 getEntries() {
        return entries;
    }
}
