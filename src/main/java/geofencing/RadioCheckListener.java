/*
 * Reacts to a radio selection change by logging a user-click line and then updating the target
 * object. The target's type must match the mode, or the cast throws ClassCastException. Only mode
 * 0 reads which button was checked; the other modes just refresh their target.
 */
package geofencing;

import android.widget.RadioGroup;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment;
import com.calvivan.xopoz.ui.map.MapFragment;
import com.calvivan.xopoz.ui.support.SupportFragment;

import app.map.team.MapFragmentCompanion;
import app.map.team.MapLabelUpdater;

import app.logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link RadioGroup.OnCheckedChangeListener} for one of three targets, chosen by {@link #mode}: the
 * geofence action picker (0), the map share-format picker (1), or the support ticket-type picker.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public RadioCheckListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Object target = this.target;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(radioGroup, "<unused var>");
                AppLogger.logger.d("[USR-CLK] geofence action changed");
                GeoFencingFragment geoFencingFragment = (GeoFencingFragment) target;
                // Maps the checked id to the trigger wording: radioEntry gives "enters", radioExit
                // "leaves", radioBoth "enters or leaves", and any other id, such as -1 when the
                // group is cleared, falls back to "enters".
                String action = checkedId != R.id.radioEntry ? checkedId != R.id.radioExit ? checkedId != R.id.radioBoth ? "enters" : "enters or leaves" : "leaves" : "enters";
                geoFencingFragment.triggerEvent = action;
                AppLogger.logger.log("Selected action: ".concat(action));
                // triggerEvent is set first, so the recap sentence is rebuilt from the new action.
                geoFencingFragment.updateRecapSentence();
                return;
            // Mode 1 casts target to MapLabelUpdater and invokes it with no arguments; the checked
            // id is not passed on.
            case 1:
                MapFragmentCompanion mapFragmentCompanion = MapFragment.Companion;
                Intrinsics.checkNotNullParameter(radioGroup, "<unused var>");
                AppLogger.logger.d("[USR-CLK] share format changed");
                ((MapLabelUpdater) target).invoke();
                return;
            // Any mode other than 0 and 1 treats target as a SupportFragment and re-evaluates
            // whether submit is enabled.
            default:
                Intrinsics.checkNotNullParameter(radioGroup, "<unused var>");
                AppLogger.logger.d("[USR-CLK] ticket type changed");
                ((SupportFragment) target).updateSubmitEnabled();
                return;
        }
    }
}
