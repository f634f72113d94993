/*
 * Declares the three MapStyle constants, STANDARD, SATELLITE and TERRAIN; getEntries returns them
 * in declaration order from a cached list.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum MapStyle {
    STANDARD,
    SATELLITE,
    TERRAIN;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
