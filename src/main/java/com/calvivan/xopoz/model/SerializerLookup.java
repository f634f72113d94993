/*
 * Acts as a zero-argument Kotlin function that builds one model-enum serializer chosen by a fixed
 * integer. The enums hand an instance to a lazy delegate, so each serializer is built only when it
 * is first requested.
 */
package com.calvivan.xopoz.model;

import kotlin.jvm.functions.Function0;

public final class SerializerLookup implements Function0 {

    public final int selector;

    public SerializerLookup(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        int kind = this.selector;
        if (kind == 0) {
            return CommentOrigin.createSerializer();
        }
        if (kind == 1) {
            return MapAuthLocation.createSerializer();
        }
        if (kind == 2) {
            return Priority.createSerializer();
        }
        if (kind == 3) {
            return TicketAction.createSerializer();
        }
        if (kind == 4) {
            return TicketStatus.createSerializer();
        }
        if (kind == 5) {
            return TicketType.createSerializer();
        }
        // Any selector other than 0 to 5 falls through to UserRole, and selector 6 relies on that
        // fallback.
        return UserRole.createSerializer();
    }
}
