package com.calvivan.xopoz.model;

import z0.y_2;

/**
 * ENTER_OR_LEAVE is a constant of its own, not a combination of ENTER and LEAVE.
 */
public enum GeoFenceEvent {
    ENTER,
    LEAVE,
    ENTER_OR_LEAVE;

    private static final f3.a_2 entries = y_2.Y(values());

    public static f3.a_2 getEntries() {
        return entries;
    }
}
