/*
 * Declares the two SupportTicketType constants, BUG and FEEDBACK, with getEntries returning them
 * in declaration order.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum SupportTicketType {
    BUG,
    FEEDBACK;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
