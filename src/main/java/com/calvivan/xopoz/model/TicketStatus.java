package com.calvivan.xopoz.model;

import E3.d_2;

import I3.d0_2;

import Y2.e_2;
import Y2.f_2;

import kotlinx.serialization.KSerializer;

import z0.y_2;

/**
 * Enum whose kotlinx serializer is held in cachedSerializer. Companion.serializer() returns that
 * instance; createSerializer makes a new one every call.
 */
@d_2
public enum TicketStatus {
    PENDING,
    OPEN,
    IN_PROGRESS,
    AWAITING_CUSTOMER,
    AWAITING_INTERNAL,
    RESOLVED,
    CLOSED;

    private static final f3.a_2 entries = y_2.Y(values());
    public static final TicketStatus.Companion Companion = new TicketStatus.Companion(null);
    private static final e_2 cachedSerializer = I0.f_2.J(f_2.PUBLICATION, TicketStatus::createSerializer);

    private static final KSerializer buildSerializer() {
        // This literal name does not follow a rename or move of the class.
        return d0_2.e("com.calvivan.xopoz.model.TicketStatus", values());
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
            return (KSerializer)TicketStatus.cachedSerializer.getValue();
        }

        public final KSerializer serializer() {
            return this.getCachedSerializer();
        }
    }
}
