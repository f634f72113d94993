/*
 * Reports an attempt to reuse a fragment. warnFragmentReuse builds a ReusedFragmentException that
 * names the fragment and its previous ID, hands it to logException, then walks the fragment's
 * chain with dispatchToAncestors. The exception is only built and passed along, never thrown.
 */
package app.fragment.error;

import androidx.fragment.app.N_2;
import androidx.fragment.app.v_2;

import m3.Intrinsics;

public abstract class FragmentUtils {

    public static final MapFragmentBinding NONE = MapFragmentBinding.DEFAULT;

    /**
     * Starts at the given fragment and follows each y reference until it reaches null, calling n()
     * on every fragment whose u() is true. It returns NONE whatever was visited, and returns it at
     * once for a null start.
     */
    public static MapFragmentBinding dispatchToAncestors(v_2 fragment) {
        while (fragment != null) {
            if (fragment.u()) {
                fragment.n();
            }
            fragment = fragment.y;
        }
        return NONE;
    }

    public static void logException(FragmentReuseException exception) {
        if (N_2.G(3)) {
            exception.fragment.getClass();
        }
    }

    public static final void warnFragmentReuse(v_2 fragment, String previousFragmentId) {
        Intrinsics.checkNotNullParameter("previousFragmentId", previousFragmentId);
        FragmentReuseException fragmentReuseException = new ReusedFragmentException(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousFragmentId);
        logException(fragmentReuseException);
        dispatchToAncestors(fragment).getClass();
    }
}
