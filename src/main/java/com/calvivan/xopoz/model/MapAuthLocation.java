/*
 * Two values, URL and HEADER, are made serializable with kotlinx.serialization under the serial
 * name set in createSerializer. Companion.serializer() hands out one serializer that is built
 * lazily on first use and then kept.
 */
package com.calvivan.xopoz.model;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.internal.EnumsKt;

/**
 * Where a map server's key goes: in the tile URL or in a request header. Serializer built like the other model enums (selector 1 in SerializerLookup).
 */
@Serializable
public enum MapAuthLocation {
    URL,
    HEADER;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    /**
     * In PUBLICATION mode, threads racing on the first serializer() call may each run
     * SerializerLookup(1), but the first result stored is the one every caller gets afterwards.
     */
    private static final Lazy<KSerializer<Object>> $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new SerializerLookup(1));

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final KSerializer<MapAuthLocation> serializer() {
            return (KSerializer) MapAuthLocation.$cachedSerializer$delegate.getValue();
        }
    }

    public static KSerializer<MapAuthLocation> createSerializer() {
        // Values are written as their constant names, so renaming URL or HEADER changes what
        // stored or sent data must contain.
        return EnumsKt.createSimpleEnumSerializer("com.calvivan.xopoz.model.MapAuthLocation", values());
    }
}
