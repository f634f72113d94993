/*
 * Declares the three MenuItemType constants, ACTION, SWITCH and SPINNER; getEntries returns them
 * in declaration order from a cached list.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum MenuItemType {
    ACTION,
    SWITCH,
    SPINNER;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
