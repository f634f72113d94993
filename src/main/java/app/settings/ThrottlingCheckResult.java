/*
 * Immutable pair of a non-null value string and an isGood flag. Equality compares both fields. The
 * hash multiplies the value hash by 31 and adds the flag's hash.
 */
package app.settings;

import kotlin.jvm.internal.Intrinsics;
public final class ThrottlingCheckResult {
    public final String value;
    public final boolean isGood;

    public ThrottlingCheckResult(String value, boolean isGood) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
        this.isGood = isGood;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThrottlingCheckResult)) {
            return false;
        }
        ThrottlingCheckResult thatResult = (ThrottlingCheckResult) obj;
        if (!Intrinsics.areEqual(value, thatResult.value)) {
            return false;
        }
        return isGood == thatResult.isGood;
    }

    @Override
    public final int hashCode() {
        // Example: value "a" (hash 97) with isGood true gives 97*31 + 1231 = 4238.
        return Boolean.hashCode(isGood) + (value.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "ThrottlingCheckResult(value=" + value + ", isGood=" + isGood + ")";
    }
}
