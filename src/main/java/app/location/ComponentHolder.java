/*
 * Holds an Android Context together with seven Y2.k_2 fields, each built from a
 * ConfirmPasswordResetContinuation that receives this holder and its own index from 0 to 6.
 */
package app.location;

import android.content.Context;

public final class ComponentHolder {
    public final Context context;
    public final Y2.k_2 lazy0;
    public final Y2.k_2 lazy2;
    public final Y2.k_2 lazy3;
    public final Y2.k_2 lazy4;
    public final Y2.k_2 lazy5;
    public final Y2.k_2 lazy6;
    public final Y2.k_2 lazy1;

    public ComponentHolder(Context context) {
        m3.h_2.e("_context", context);
        this.context = context;
        // The index passed in, not the order of assignment, ties each field to its case: lazy1 is
        // built last but still gets 1. Every continuation receives this before the constructor has
        // finished.
        this.lazy0 = new Y2.k_2(new ConfirmPasswordResetContinuation(this, 0));
        this.lazy2 = new Y2.k_2(new ConfirmPasswordResetContinuation(this, 2));
        this.lazy3 = new Y2.k_2(new ConfirmPasswordResetContinuation(this, 3));
        this.lazy4 = new Y2.k_2(new ConfirmPasswordResetContinuation(this, 4));
        this.lazy5 = new Y2.k_2(new ConfirmPasswordResetContinuation(this, 5));
        this.lazy6 = new Y2.k_2(new ConfirmPasswordResetContinuation(this, 6));
        this.lazy1 = new Y2.k_2(new ConfirmPasswordResetContinuation(this, 1));
    }

}
