/*
 * Declares the three TeamRole constants, MEMBER, ADMIN and CREATOR; getEntries returns them in
 * declaration order from a cached list.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum TeamRole {
    MEMBER,
    ADMIN,
    CREATOR;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
