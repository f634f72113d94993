package com.calvivan.xopoz.model;

import z0.y_2;

/**
 * Declared MEMBER, ADMIN, CREATOR, giving ordinals 0, 1 and 2.
 */
public enum TeamRole {
    MEMBER,
    ADMIN,
    CREATOR;

    private static final f3.a_2 entries = y_2.Y(values());

    public static f3.a_2 getEntries() {
        return entries;
    }
}
