/*
 * Turns a click on a geofence rule row into a coroutine launched in the fragment's lifecycle
 * scope, so the work ends with the fragment's lifecycle. The constructor used fixes the mode.
 * onClick logs a user-click line, then launches the disable, enable or delete coroutine for the
 * bound rule.
 */
package geofencing;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.calvivan.xopoz.dto.GeoFenceRequestDto;
import com.calvivan.xopoz.ui.geofencing.GeoFencingManagerFragment;

import app.logging.AppLogger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A {@link View.OnClickListener} for a single geofence-rule row in the management list, distinguished
 * by {@link #mode}:
 *
 * <ul>
 *   <li>0 — the rule's on/off toggle: logs {@code [USR-CLK] disable / enable geofence rule} and
 *       toggles the rule.</li>
 *   <li>1 — the rule's delete button: logs {@code [USR-CLK] delete geofence rule} and deletes it.</li>
 * </ul>
 */
public final class GeoFenceRuleClickListener implements View.OnClickListener {
    public final int mode;
    public final GeoFenceRequestDto rule;
    public final GeoFencingManagerFragment fragment;

    /**
     * Argument order selects the mode: passing the rule first gives mode 0, the toggle.
     */
    public GeoFenceRuleClickListener(GeoFenceRequestDto geoFenceRequestDto, GeoFencingManagerFragment geoFencingManagerFragment) {
        this.mode = 0;
        this.rule = geoFenceRequestDto;
        this.fragment = geoFencingManagerFragment;
    }

    /**
     * Passing the fragment first gives mode 1; onClick treats any mode other than 0 as delete.
     */
    public GeoFenceRuleClickListener(GeoFencingManagerFragment geoFencingManagerFragment, GeoFenceRequestDto geoFenceRequestDto) {
        this.mode = 1;
        this.fragment = geoFencingManagerFragment;
        this.rule = geoFenceRequestDto;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        GeoFenceRequestDto geoFenceRequestDto = this.rule;
        GeoFencingManagerFragment geoFencingManagerFragment = this.fragment;
        switch (this.mode) {
            case 0:
                // The action follows the rule's isActive state at click time: an active rule is
                // disabled and an inactive one is enabled. Every click launches a new coroutine,
                // so repeated clicks can start several.
                if (geoFenceRequestDto.isActive()) {
                    AppLogger.logger.d("[USR-CLK] disable geofence rule");
                    DisableGeofenceRuleCoroutine disableGeofenceRuleCoroutine = new DisableGeofenceRuleCoroutine(geoFencingManagerFragment, geoFenceRequestDto, null);
                    // The coroutine is built with a null continuation and started with
                    // CoroutineStart.DEFAULT, adding nothing to the lifecycle scope's own context.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(geoFencingManagerFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, disableGeofenceRuleCoroutine);
                    return;
                }
                AppLogger.logger.d("[USR-CLK] enable geofence rule");
                EnableGeofenceRuleCoroutine enableGeofenceRuleCoroutine = new EnableGeofenceRuleCoroutine(geoFencingManagerFragment, geoFenceRequestDto, null);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(geoFencingManagerFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, enableGeofenceRuleCoroutine);
                return;
            default:
                AppLogger.logger.d("[USR-CLK] delete geofence rule");
                GeoFenceRuleDeleter geoFenceRuleDeleter = new GeoFenceRuleDeleter(geoFencingManagerFragment, geoFenceRequestDto, null);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(geoFencingManagerFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, geoFenceRuleDeleter);
                return;
        }
    }
}
