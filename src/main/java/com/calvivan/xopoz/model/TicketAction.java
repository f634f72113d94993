package com.calvivan.xopoz.model;

import E3.d_2;

import I3.d0_2;

import Y2.e_2;
import Y2.f_2;

import kotlinx.serialization.KSerializer;

import z0.y_2;

/**
 * Enum with a kotlinx serializer kept in cachedSerializer. Companion.serializer() hands back that
 * instance, while createSerializer builds a fresh one on each call.
 */
@d_2
public enum TicketAction {
    TICKET_CREATED,
    STATUS_CHANGED,
    PRIORITY_CHANGED,
    TYPE_CHANGED,
    ASSIGNED,
    COMMENT_ADDED,
    TICKET_UPDATED,
    TICKET_CLOSED;

    private static final f3.a_2 entries = y_2.Y(values());
    public static final TicketAction.Companion Companion = new TicketAction.Companion(null);
    private static final e_2 cachedSerializer = I0.f_2.J(f_2.PUBLICATION, TicketAction::createSerializer);

    private static final KSerializer buildSerializer() {
        // The serial name is a literal string and stays the same if the class is renamed or moved.
        return d0_2.e("com.calvivan.xopoz.model.TicketAction", values());
    }

    public static f3.a_2 getEntries() {
        return entries;
    }

    public static KSerializer createSerializer() {
        return buildSerializer();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(m3.e_2 constructorMarker) {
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
