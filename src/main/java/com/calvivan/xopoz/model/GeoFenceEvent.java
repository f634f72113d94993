/*
 * Declares the three GeoFenceEvent constants, ENTER, LEAVE and ENTER_OR_LEAVE, with getEntries
 * returning them in declaration order.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum GeoFenceEvent {
    ENTER,
    LEAVE,
    ENTER_OR_LEAVE;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
