/*
 * Declares the seven ticket status constants as a kotlinx-serializable enum, each encoded as its
 * constant name under the serial name in buildSerializer. Companion.serializer() goes through the
 * lazy cachedSerializer, which calls createSerializer when its value is first needed and then
 * keeps the result.
 */
package com.calvivan.xopoz.model;

import kotlinx.serialization.Serializable;

import kotlinx.serialization.internal.EnumsKt;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;

import kotlin.enums.EnumEntriesKt;

@Serializable
public enum TicketStatus {
    PENDING,
    OPEN,
    IN_PROGRESS,
    AWAITING_CUSTOMER,
    AWAITING_INTERNAL,
    RESOLVED,
    CLOSED;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final TicketStatus.Companion Companion = new TicketStatus.Companion(null);
    /**
     * With PUBLICATION mode, a race on first access can run createSerializer more than once, yet
     * every caller ends up with the first published instance.
     */
    private static final Lazy cachedSerializer = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, TicketStatus::createSerializer);

    private static final KSerializer buildSerializer() {
        return EnumsKt.createSimpleEnumSerializer("com.calvivan.xopoz.model.TicketStatus", values());
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }

    public static KSerializer createSerializer() {
        return buildSerializer();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        private final KSerializer getCachedSerializer() {
            return (KSerializer)TicketStatus.cachedSerializer.getValue();
        }

        public final KSerializer serializer() {
            return this.getCachedSerializer();
        }
    }
}
