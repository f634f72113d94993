/*
 * Runnable that fits the map to a track's bounding box. run reorders the stored edges into
 * osmdroid's north, east, south, west order and calls zoomToTrackBoundingBox. That method either
 * zooms with a 64-pixel border or, when the map view is too small, only centres on the box. Any
 * failure is caught and logged.
 */
package app.map.team;

import app.ui.binding.MapBinding;
import com.calvivan.xopoz.ui.map.MapFragment;
import kotlin.jvm.internal.Intrinsics;
import app.logging.AppLogger;

import org.osmdroid.util.BoundingBox;

public final class ZoomToTrackRunnable implements Runnable {

    public final MapFragment mapFragment;
    public final double south;
    public final double north;
    public final double west;
    public final double east;

    public ZoomToTrackRunnable(MapFragment mapFragment, double south, double north, double west, double east) {
        this.mapFragment = mapFragment;
        this.south = south;
        this.north = north;
        this.west = west;
        this.east = east;
    }

    private static void zoomToTrackBoundingBox(double north, double east, double south, double west, MapFragment mapFragment) {
        MapFragmentCompanion companion = MapFragment.Companion;
        try {
            // osmdroid's BoundingBox takes north, east, south, west, while the constructor stores
            // south, north, west, east, so the argument order in run must keep matching.
            final BoundingBox boundingBox = new BoundingBox(north, east, south, west);
            MapBinding mapBinding = mapFragment.binding;
            // A null binding, as after the view is destroyed, throws here and ends in the catch
            // below.
            Intrinsics.checkNotNull(mapBinding);
            // A map without room for the box and its border (hidden until the first position, 0x0)
            // gives no zoom level for it: the map is only centred on the box.
            if (mapBinding.mapView.getWidth() <= 128 || mapBinding.mapView.getHeight() <= 128) {
                // The centre comes from BoundingBox's date-line-aware centre method; the zoom
                // level stays unchanged.
                mapBinding.mapView.getController().setCenter(boundingBox.getCenterWithDateLine());
                return;
            }
            // true animates the move, and 64 pixels are kept free around the box.
            mapBinding.mapView.zoomToBoundingBox(boundingBox, true, 64);
            // The log line carries a fixed marker instead of the box coordinates.
            AppLogger.logger.debug("[NAV] Zoomed to track bounding box: min=location=AVAILABLE max=location=AVAILABLE");
        } catch (Exception e) {
            AppLogger.logger.error("[NAV] Failed to zoom to track bounding box", new Object[0], e);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        zoomToTrackBoundingBox(north, east, south, west, mapFragment);
    }
}
