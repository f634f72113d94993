package com.calvivan.xopoz.model;

import z0.y_2;

/**
 * Declared from LOW to CRITICAL, so ordinal 0 is LOW and 4 is CRITICAL.
 */
public enum NotificationPriority {
    LOW,
    NORMAL,
    HIGH,
    URGENT,
    CRITICAL;

    private static final f3.a_2 entries = y_2.Y(values());

    public static f3.a_2 getEntries() {
        return entries;
    }
}
