/*
 * Declares the ticket action constants as a kotlinx-serializable enum, encoded by constant name
 * under the serial name given in buildSerializer. Companion.serializer() returns a serializer from
 * a lazy field that calls createSerializer on first access and reuses the result afterwards.
 * Calling createSerializer directly builds a new serializer each time. Renaming a constant changes
 * its encoded string.
 */
package com.calvivan.xopoz.model;

import kotlinx.serialization.Serializable;

import kotlinx.serialization.internal.EnumsKt;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;

import kotlin.enums.EnumEntriesKt;

@Serializable
public enum TicketAction {
    TICKET_CREATED,
    STATUS_CHANGED,
    PRIORITY_CHANGED,
    TYPE_CHANGED,
    ASSIGNED,
    COMMENT_ADDED,
    TICKET_UPDATED,
    TICKET_CLOSED;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());
    public static final TicketAction.Companion Companion = new TicketAction.Companion(null);
    /**
     * Concurrent first calls may each build a serializer, but every call gets the first one
     * stored.
     */
    private static final Lazy cachedSerializer = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, TicketAction::createSerializer);

    private static final KSerializer buildSerializer() {
        return EnumsKt.createSimpleEnumSerializer("com.calvivan.xopoz.model.TicketAction", values());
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
            return (KSerializer)TicketAction.cachedSerializer.getValue();
        }

        public final KSerializer serializer() {
            return this.getCachedSerializer();
        }
    }
}
