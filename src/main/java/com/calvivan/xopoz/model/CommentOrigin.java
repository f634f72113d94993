/*
 * Declares the two comment origins, CUSTOMER and AGENT, as a kotlinx-serializable enum.
 * Companion.serializer() returns one cached serializer: the lazy field calls createSerializer on
 * first use, which builds a simple enum serializer under the fixed serial name and encodes each
 * constant by its name. Renaming a constant or the serial name therefore changes the serialized
 * form.
 */
package com.calvivan.xopoz.model;

import kotlinx.serialization.Serializable;

import kotlinx.serialization.internal.EnumsKt;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;

import kotlin.enums.EnumEntriesKt;

@Serializable
public enum CommentOrigin {
    CUSTOMER,
    AGENT;

    private static final kotlin.enums.EnumEntries entries = EnumEntriesKt.enumEntries(values());
        public static final CommentOrigin.Companion Companion = new CommentOrigin.Companion(null);
        /**
         * PUBLICATION mode lets concurrent first calls each build a serializer, but only the first
         * result is kept and returned from then on.
         */
        private static final Lazy cachedSerializer = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, CommentOrigin::createSerializer);

        private static final KSerializer buildSerializer() {
            return EnumsKt.createSimpleEnumSerializer("com.calvivan.xopoz.model.CommentOrigin", values());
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
         return (KSerializer)cachedSerializer.getValue();
      }

        public final KSerializer serializer() {
        return this.getCachedSerializer();
      }
   }
}
