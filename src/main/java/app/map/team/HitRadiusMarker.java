/*
 * osmdroid marker whose tap area is a circle of hitRadius pixels around its projected position,
 * replacing the base hit test.
 */
package app.map.team;

import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public final class HitRadiusMarker extends Marker {
        /**
         * Radius in pixels. It starts at 0, and then only a tap exactly on the point counts as a
         * hit.
         */
        public int hitRadius;

        public HitRadiusMarker(MapView mapView) {
            super(mapView);
        }

        // A tap hits when it lies within hitRadius pixels of the marker position
        @Override
        public final boolean hitTest(MotionEvent motionEvent, MapView mapView) {
            boolean zSqrt;
            try {
                // Projects the position into the inherited mPositionPixels buffer; if projecting
                // or measuring throws, the base class hit test decides.
                mapView.getProjection().toPixels(getPosition(), mPositionPixels);
                float x = motionEvent.getX() - ((float) mPositionPixels.x);
                float y = motionEvent.getY() - ((float) mPositionPixels.y);
                if (((float) Math.sqrt((y * y) + (x * x))) <= ((float) this.hitRadius)) {
                    zSqrt = true;
                } else {
                    zSqrt = false;
                }
                return zSqrt;
            } catch (Exception e) {
                return super.hitTest(motionEvent, mapView);
            }
        }
    }
