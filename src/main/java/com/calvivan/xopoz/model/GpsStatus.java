package com.calvivan.xopoz.model;

import z0.y_2;

public enum GpsStatus {
    INIT,
    DISABLED,
    NO_SIGNAL,
    ACTIVE;

    /**
     * Built once at class load from values(), in declaration order.
     */
    private static final f3.a_2 entries = y_2.Y(values());

    public static f3.a_2 getEntries() {
        return entries;
    }
}
