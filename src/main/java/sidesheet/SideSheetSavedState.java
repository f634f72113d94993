/*
 * Saves the behavior's int field h alongside the base view state and restores it later. The parcel
 * constructor reads that int after the base state, and writeToParcel writes it after the base
 * state, so the two must keep the same order.
 */
package sidesheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

import savedstate.ParcelCreator;
import savedstate.SavedStateBase;

public final class SideSheetSavedState extends SavedStateBase {
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new ParcelCreator(10);
    public final int state;

    public SideSheetSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        this.state = source.readInt();
    }

    public SideSheetSavedState(SideSheetBehavior sideSheetBehavior) {
        // Starts from the empty base state, so the int is the only data this object carries.
        super(AbsSavedState.EMPTY_STATE);
        this.state = sideSheetBehavior.h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.state);
    }
}
