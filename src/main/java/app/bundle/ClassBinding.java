/*
 * Holds a Class alongside a callback, cast at construction to the type of binding.
 */
package app.bundle;

import l3.l_2;

import m3.i_2;

public final class ClassBinding {
    public final Class type;
    public final i_2 binding;

    public ClassBinding(final Class type, final l_2 callback) {
        this.type = type;
        this.binding = (i_2)callback;
    }
}
