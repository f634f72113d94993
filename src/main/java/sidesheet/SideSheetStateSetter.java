/*
 * Applies a requested sheet state when onSettle runs. The values 1 and 2 are refused with an
 * exception. If the behavior holds no live view reference, the state goes straight to behavior.s.
 * Otherwise a SettleRunnable is either posted to the view or run at once.
 */
package sidesheet;

import tasks.SettleRunnable;

import views.ViewState;
import views.ViewTagStore;

import callbacks.SettleCallback;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import format.StringFormat;

public final class SideSheetStateSetter implements SettleCallback {
    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetStateSetter(SideSheetBehavior sideSheetBehavior, int i) {
        this.behavior = sideSheetBehavior;
        this.state = i;
    }

    @Override // callbacks.SettleCallback
    public boolean onSettle(View child) {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        int i = this.state;
        // This check runs before any view lookup, so 1 or 2 always throws, even when no view is
        // attached.
        if (i == 1 || i == 2) {
            throw new IllegalArgumentException(StringFormat.format(new StringBuilder("STATE_"), i == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference reference = sideSheetBehavior.p;
        // Covers both a reference that was never set and one whose view has been collected.
        if (reference == null || reference.get() == null) {
            sideSheetBehavior.s(i);
            return true;
        }
        View view = (View) sideSheetBehavior.p.get();
        SettleRunnable settleRunnable = new SettleRunnable(i, 1, sideSheetBehavior);
        ViewParent parent = view.getParent();
        // while a layout is pending, apply the state after it
        if (parent != null && parent.isLayoutRequested()) {
            WeakHashMap weakHashMap = ViewTagStore.tags;
            // The runnable is posted only when the parent is waiting for layout and the view has
            // already been laid out. Every other case runs it synchronously within this call.
            if (ViewState.isLaidOut(view)) {
                view.post(settleRunnable);
                return true;
            }
        }
        settleRunnable.run();
        // Every path that does not throw returns true.
        return true;
    }
}
