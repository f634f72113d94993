/*
 * Declares user roles, each carrying a lowercase string value. Roles reach kotlinx.serialization
 * the same way as the other model enums, through a lazy delegate that runs SerializerLookup with
 * selector 6. Companion.fromString maps stored strings back to roles by that value, not by
 * constant name.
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
public enum UserRole {
    USER("user"),
    ADMIN("admin"),
    SUPER_ADMIN("super_admin");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    /**
     * Selector 6 has no case of its own in SerializerLookup; it reaches UserRole only through that
     * class's final fallback branch.
     */
    private static final Lazy<KSerializer<Object>> $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new SerializerLookup(6));
    private final String value;

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    UserRole(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class Companion {
        private final KSerializer<UserRole> get$cachedSerializer() {
            return (KSerializer) UserRole.$cachedSerializer$delegate.getValue();
        }

        // Unknown values fall back to USER.
        public final UserRole fromString(String str) {
            UserRole[] userRoleArrValues = UserRole.values();
            int length = userRoleArrValues.length;
            UserRole userRole = null;
            for (int i = 0; i < length; i++) {
                UserRole candidate = userRoleArrValues[i];
                // Matching is exact and case-sensitive, so "Admin" finds nothing and yields USER.
                // A null str also yields USER, because equals returns false for null.
                if (candidate.getValue().equals(str)) {
                    userRole = candidate;
                    break;
                }
            }
            return userRole != null ? userRole : UserRole.USER;
        }

        public final KSerializer<UserRole> serializer() {
            return get$cachedSerializer();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static KSerializer<UserRole> createSerializer() {
        // This serializer encodes constant names such as SUPER_ADMIN, not the value strings, so
        // the serialized form differs from what fromString expects.
        return EnumsKt.createSimpleEnumSerializer("com.calvivan.xopoz.model.UserRole", values());
    }
}
