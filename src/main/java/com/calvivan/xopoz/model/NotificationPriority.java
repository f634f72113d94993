/*
 * Declares five NotificationPriority constants in declaration order LOW to CRITICAL, so ordinal
 * comparisons follow that order; getEntries returns them the same way.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum NotificationPriority {
    LOW,
    NORMAL,
    HIGH,
    URGENT,
    CRITICAL;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
