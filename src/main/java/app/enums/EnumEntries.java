/*
 * Presents an array of enum constants as a read-only list. Size and indexed access read the array
 * directly. Membership and index lookups treat the element's ordinal as the only slot to check, so
 * they do not scan the array.
 */
package app.enums;

import app.collections.BaseList;
import app.collections.BaseListCompanion;

import java.io.Serializable;

import app.runtime.Intrinsics;

/* Enum entries implementation. */
public final class EnumEntries extends BaseList implements EntriesSpec, Serializable {
    public final Enum[] entries;

    public EnumEntries(Enum[] entries) {
        super(0);
        Intrinsics.checkNotNullParameter("entries", entries);
        this.entries = entries;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter("element", element);
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        Intrinsics.checkNotNullParameter("<this>", entries);
        // Checks the slot at the element's ordinal for the same instance. With three constants,
        // ordinal 1 matches entries[1]. A constant of another enum whose ordinal is 5 falls
        // outside the array and yields false, and one whose ordinal is in range but belongs to
        // another type fails the identity test.
        return (ordinal < 0 || ordinal >= entries.length ? null : entries[ordinal]) == element;
    }

    @Override
    public final Object get(int i) {
        BaseListCompanion companion = BaseList.Companion;
        Enum[] entries = this.entries;
        int length = entries.length;
        companion.getClass();
        // Rejects any index outside 0..length-1 before the array is read.
        BaseListCompanion.checkElementIndex(i, length);
        return entries[i];
    }

    @Override
    public final int getSize() {
        return this.entries.length;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter("element", element);
        int ordinal = element.ordinal();
        Enum[] entries = this.entries;
        Intrinsics.checkNotNullParameter("<this>", entries);
        return ((ordinal < 0 || ordinal >= entries.length ? null : entries[ordinal]) == element) ? ordinal : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        Enum element = (Enum) obj;
        Intrinsics.checkNotNullParameter("element", element);
        // Gives the same result as indexOf, because the lookup only ever checks the ordinal slot,
        // so no later match can exist.
        return indexOf(element);
    }
}
