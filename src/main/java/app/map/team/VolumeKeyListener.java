/*
 * Key listener with two roles, chosen by kind. For kinds 0 and 1, the target is a
 * CoordinateFeedbackUpdater that reruns after every key on a coordinate field. For any other kind,
 * the target is the MapFragment and the volume keys zoom the map. The first press zooms once, sets
 * blinkActive and schedules a PeriodicMapUpdater 250 ms later, and release calls stopBlink. The
 * blinkActive flag, blinkRunnable and blinkHandler live on the fragment and are shared with
 * stopBlink.
 */
package app.map.team;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.calvivan.xopoz.ui.map.MapFragment;
import kotlin.jvm.internal.Intrinsics;
import app.logging.AppLogger;

public final class VolumeKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public VolumeKeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Kinds 0 and 1 refresh the coordinate feedback; any other kind zooms the map with the volume keys
    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        int action;
        switch (kind) {
            case 1: {
                MapFragmentCompanion companion = MapFragment.Companion;
                ((CoordinateFeedbackUpdater) target).invoke();
                return false;
            }
            case 0: {
                MapFragmentCompanion companion = MapFragment.Companion;
                ((CoordinateFeedbackUpdater) target).invoke();
                return false;
            }
            default: {
                MapFragmentCompanion companion = MapFragment.Companion;
                // The map branch requires a non-null event and throws otherwise.
                Intrinsics.checkNotNull(event);
                boolean z;
                MapFragment mapFragment = (MapFragment) target;
                z = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        action = event.getAction();
                        switch (action) {
                            case KeyEvent.ACTION_DOWN:
                                // A held key sends repeated ACTION_DOWN events; while blinkActive
                                // is set, they are consumed without zooming again.
                                if (!mapFragment.blinkActive) {
                                    AppLogger.logger.debug("[USR-CLK] volume - Zoom Out");
                                    mapFragment.zoomOut();
                                    mapFragment.blinkActive = true;
                                    PeriodicMapUpdater periodicMapUpdater = mapFragment.blinkRunnable;
                                    if (periodicMapUpdater != null) {
                                        Handler handler = mapFragment.blinkHandler;
                                        if (handler != null) {
                                            // A runnable still queued from an earlier press is
                                            // removed, so the handler keeps no more than one
                                            // pending.
                                            handler.removeCallbacks(periodicMapUpdater);
                                        }
                                    }
                                    // false selects zooming out; the volume-up branch below passes
                                    // true.
                                    periodicMapUpdater = new PeriodicMapUpdater(mapFragment, false);
                                    mapFragment.blinkRunnable = periodicMapUpdater;
                                    Handler handler = mapFragment.blinkHandler;
                                    if (handler != null) {
                                        // Without a handler the zoom still happens once, but
                                        // nothing is scheduled.
                                        handler.postDelayed(periodicMapUpdater, 250);
                                    }
                                }
                                // Both down and up events of the volume keys are consumed, so they
                                // are not passed on to other handlers.
                                z = true;
                                break;
                            case KeyEvent.ACTION_UP:
                                // Release hands the cleanup to the fragment's stopBlink.
                                mapFragment.stopBlink();
                                z = true;
                                break;
                        }
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        action = event.getAction();
                        switch (action) {
                            case KeyEvent.ACTION_DOWN:
                                if (!mapFragment.blinkActive) {
                                    AppLogger.logger.debug("[USR-CLK] volume + Zoom In");
                                    mapFragment.zoomIn();
                                    mapFragment.blinkActive = true;
                                    PeriodicMapUpdater periodicMapUpdater = mapFragment.blinkRunnable;
                                    if (periodicMapUpdater != null) {
                                        Handler handler = mapFragment.blinkHandler;
                                        if (handler != null) {
                                            handler.removeCallbacks(periodicMapUpdater);
                                        }
                                    }
                                    periodicMapUpdater = new PeriodicMapUpdater(mapFragment, true);
                                    mapFragment.blinkRunnable = periodicMapUpdater;
                                    Handler handler = mapFragment.blinkHandler;
                                    if (handler != null) {
                                        handler.postDelayed(periodicMapUpdater, 250);
                                    }
                                }
                                z = true;
                                break;
                            case KeyEvent.ACTION_UP:
                                mapFragment.stopBlink();
                                z = true;
                                break;
                        }
                        break;
                }
                // Other keys, and volume actions other than down and up, return false and pass
                // through.
                return z;
            }
        }
    }
}
