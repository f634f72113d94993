/*
 * Abstract unchecked exception for a fragment reuse problem; it keeps the fragment, after its null
 * check, in a public field beside the message.
 */
package app.fragment.error;

import androidx.fragment.app.v_2;

import m3.Intrinsics;

public abstract class FragmentReuseException extends RuntimeException {

    public final v_2 fragment;

    public FragmentReuseException(v_2 fragment, String message) {
        super(message);
        Intrinsics.checkNotNullParameter("fragment", fragment);
        this.fragment = fragment;
    }
}
