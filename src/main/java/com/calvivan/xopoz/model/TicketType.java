/*
 * Declares the three ticket kinds and connects them to kotlinx.serialization.
 * Companion.serializer() reads a lazy delegate that runs SerializerLookup with selector 5. That
 * selector calls createSerializer, so the serializer is built once, on first use, and then reused.
 */
package com.calvivan.xopoz.model;

import kotlin.LazyKt;
import kotlinx.serialization.internal.EnumsKt;
import kotlin.enums.EnumEntriesKt;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public enum TicketType {
    BUG,
    FEEDBACK,
    QUESTION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    /**
     * PUBLICATION mode lets concurrent first calls each build a serializer, but every caller
     * receives the first value stored. Selector 5 must stay mapped to TicketType in
     * SerializerLookup.
     */
    private static final Lazy<KSerializer<Object>> $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new SerializerLookup(5));

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public static final class Companion {
        private final KSerializer<TicketType> get$cachedSerializer() {
            return (KSerializer) TicketType.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer<TicketType> serializer() {
            return get$cachedSerializer();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static KSerializer<TicketType> createSerializer() {
        // The serial name is the fully qualified class name, and the constants are encoded by
        // their enum names.
        return EnumsKt.createSimpleEnumSerializer("com.calvivan.xopoz.model.TicketType", values());
    }
}
