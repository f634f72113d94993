package com.calvivan.xopoz.model;

import E3.d_2;

import I3.d0_2;

import Y2.e_2;
import Y2.f_2;

import kotlinx.serialization.KSerializer;

import z0.y_2;

/**
 * Enum with a kotlinx serializer held in cachedSerializer. Companion.serializer() returns that
 * held instance, while createSerializer builds a new one on each call.
 */
@d_2
public enum CommentOrigin {
    CUSTOMER,
    AGENT;

    private static final f3.a_2 entries = y_2.Y(values());
        public static final CommentOrigin.Companion Companion = new CommentOrigin.Companion(null);
        private static final e_2 cachedSerializer = I0.f_2.J(f_2.PUBLICATION, CommentOrigin::createSerializer);

        private static final KSerializer buildSerializer() {
            // The name string is a literal, so moving or renaming the class does not change it.
            return d0_2.e("com.calvivan.xopoz.model.CommentOrigin", values());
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
         return (KSerializer)cachedSerializer.getValue();
      }

        public final KSerializer serializer() {
        return this.getCachedSerializer();
      }
   }
}
