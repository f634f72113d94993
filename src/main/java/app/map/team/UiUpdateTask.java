/*
 * Applies one float value to a map overlay on the thread that runs it; MapCallback posts it to the
 * UI thread. Kind 0 sets the heading of the fragment's heading line and redraws the map view only
 * when that line is visible. Any other kind sets the compass azimuth and redraws the compass only
 * when the value actually changed.
 */
package app.map.team;

import com.calvivan.xopoz.ui.map.CompassOverlay;
import com.calvivan.xopoz.ui.map.MapFragment;

public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final MapFragment mapFragment;
    public final float value;

    public UiUpdateTask(MapFragment mapFragment, float f, int i) {
        this.kind = i;
        this.mapFragment = mapFragment;
        this.value = f;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MapFragment mapFragment = this.mapFragment;
                // With no heading line, the value is dropped.
                HeadingLineOverlay headingLineOverlay = mapFragment.headingLine;
                if (headingLineOverlay != null) {
                    headingLineOverlay.heading = this.value;
                }
                if (headingLineOverlay != null && headingLineOverlay.visible) {
                    app.ui.binding.MapBinding mapBinding = mapFragment.binding;
                    mapBinding.mapView.invalidate();
                    return;
                }
                return;
            default:
                CompassOverlay compassOverlay = this.mapFragment.compassOverlay;
                if (compassOverlay != null) {
                    float currentAzimuth = compassOverlay.currentAzimuth;
                    float newAzimuth = this.value;
                    // Uses exact float comparison, so an unchanged azimuth skips both the glow
                    // update and the redraw.
                    if (currentAzimuth != newAzimuth) {
                        // The glow bounds are inclusive: azimuths 350, 355 and 10 glow, while 11
                        // and 349 do not.
                        compassOverlay.currentAzimuth = newAzimuth;
                        // Glow when pointing close to north
                        compassOverlay.useGlow = newAzimuth <= 10.0f || newAzimuth >= 350.0f;
                        compassOverlay.invalidate();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
