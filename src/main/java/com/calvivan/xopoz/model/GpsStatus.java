/*
 * Declares the four GpsStatus constants from INIT to ACTIVE, with getEntries returning a list
 * built once in declaration order.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum GpsStatus {
    INIT,
    DISABLED,
    NO_SIGNAL,
    ACTIVE;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
