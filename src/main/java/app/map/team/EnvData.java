/*
 * Integer predicate that accepts values of 200 and above for every code, since the switch only has
 * the default path; for example 199 fails and 200 passes.
 */
package app.map.team;

import java.util.function.IntPredicate;

public final class EnvData implements IntPredicate {
    public final int code;

    public EnvData(int code) {
        this.code = code;
    }

    @Override // java.util.function.IntPredicate
    public final boolean test(int i) {
        switch (this.code) {
            case 0:
            default:
                return i >= 200;
        }
    }
}
