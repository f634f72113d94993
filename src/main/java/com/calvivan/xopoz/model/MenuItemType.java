package com.calvivan.xopoz.model;

import z0.y_2;

public enum MenuItemType {
    ACTION,
    SWITCH,
    SPINNER;

    /**
     * entries is taken from values() once and keeps declaration order.
     */
    private static final f3.a_2 entries = y_2.Y(values());

    public static f3.a_2 getEntries() {
        return entries;
    }
}
