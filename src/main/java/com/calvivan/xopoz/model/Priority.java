/*
 * Four priorities, LOW to CRITICAL, are made serializable by kotlinx.serialization. The
 * companion's serializer() returns one serializer that the Lazy field builds on first use and
 * keeps.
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
 * A support ticket's priority. Serializer built like the other model enums (selector 2 in SerializerLookup).
 */
@Serializable
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    CRITICAL;

    /**
     * Entries are taken once from values(), in declaration order: LOW, NORMAL, HIGH, CRITICAL.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private static final Lazy<KSerializer<Object>> $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new SerializerLookup(2));

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final KSerializer<Priority> serializer() {
            // The delegate holds KSerializer<Object>, so this raw cast is what gives callers the
            // Priority-typed serializer.
            return (KSerializer) Priority.$cachedSerializer$delegate.getValue();
        }
    }

    public static KSerializer<Priority> createSerializer() {
        // The serial name is the full class name, and each value is written by its constant name,
        // e.g. HIGH as "HIGH".
        return EnumsKt.createSimpleEnumSerializer("com.calvivan.xopoz.model.Priority", values());
    }
}
