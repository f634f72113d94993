/*
 * Lists the speed units, each with a display label and a conversion factor; getEntries returns
 * them in declaration order.
 */
package com.calvivan.xopoz.model;

import kotlin.enums.EnumEntriesKt;

public enum SpeedUnit {
    /**
     * The factors are per metre per second: MPS is 1.0, and since 1 m/s is 3.6 km/h, 10 m/s
     * becomes 36 km/h.
     */
    KMH("km/h", 3.6),
    MPH("mph", 2.237),
    MPS("m/s", 1.0);

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final String displayName;
    private final double conversionFactor;

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    SpeedUnit(String displayName, double conversionFactor) {
        this.displayName = displayName;
        this.conversionFactor = conversionFactor;
    }

    public final double getConversionFactor() {
        return this.conversionFactor;
    }

    public final String getDisplayName() {
        return this.displayName;
    }


}
