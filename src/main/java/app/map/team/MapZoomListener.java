/*
 * Map listener that keeps the fragment in step with panning and zooming. Scrolling refreshes the
 * coordinate display. Zooming clamps the level into the range 4.0 to maxZoom, records the new
 * level in currentZoom, and checks whether it crossed the 7 or 13 marker-grouping thresholds. It
 * then schedules delayed updates on the fragment's delayHandler.
 */
package app.map.team;

import android.os.Handler;

import app.logging.AppLogger;
import app.ui.binding.MapBinding;

import com.calvivan.xopoz.ui.map.MapFragment;

import kotlin.jvm.internal.Intrinsics;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;

public final class MapZoomListener implements MapListener {
	public final MapFragment mapFragment;
	
	public MapZoomListener(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public boolean onScroll(ScrollEvent event) {
	MapFragmentCompanion Companion = MapFragment.Companion;
        mapFragment.updateCoordinateDisplay();
        return false;
    }

    @Override
    public boolean onZoom(ZoomEvent event) {
        // clamp maximum and minimum zoom
        MapBinding binding = mapFragment.binding;
	Intrinsics.checkNotNull(binding);
	double currentZoomLevel = binding.mapView.getZoomLevelDouble();
	
        // Levels above the fragment's maxZoom are snapped back to it and levels below 4.0 to 4.0;
        // currentZoom below still receives the level read before this snap.
        if (currentZoomLevel > mapFragment.maxZoom) {
            binding = mapFragment.binding;
            Intrinsics.checkNotNull(binding);
            binding.mapView.getController().setZoom(mapFragment.maxZoom);
            AppLogger.logger.info("Pinch zoom blocked - reset to active max zoom level: " + mapFragment.maxZoom);
        } else if (currentZoomLevel < 4.0) {
            binding = mapFragment.binding;
            Intrinsics.checkNotNull(binding);
            binding.mapView.getController().setZoom(4.0);
            AppLogger.logger.info("Pinch zoom blocked - reset to minimum zoom level: 4.0");
        }
		
		
        double currentZoom = mapFragment.currentZoom;
        mapFragment.currentZoom = currentZoomLevel;
	
        // zoom levels 13 and 7 are the marker grouping thresholds
        boolean crossedHugeThreshold = false;
        // Only one branch needs to match: going from 12.5 to 13.2 crosses 13, going from 6.0 to
        // 14.0 matches this first test, and 10.0 to 11.0 crosses nothing.
        if (currentZoom < 13.0 && currentZoomLevel >= 13.0) {
            crossedHugeThreshold = true;
        } else if (currentZoom >= 13.0 && currentZoomLevel < 13.0) {
            crossedHugeThreshold = true;
        } else if (currentZoom < 7.0 && currentZoomLevel >= 7.0) {
            crossedHugeThreshold = true;
        } else if (currentZoom >= 7.0 && currentZoomLevel < 7.0) {
            crossedHugeThreshold = true;
	}
	
        boolean thresholdCrossed = crossedHugeThreshold;
	
        // debounce the delayed map update
        Handler delayHandler = mapFragment.delayHandler;
	MapFragmentAction clusterState = mapFragment.clusterState;
	
        // Removing the pending clusterState before re-posting it means a burst of zoom events runs
        // it once, 200 ms after the last event; the grid label action is posted anew for each
        // event.
        delayHandler.removeCallbacks(clusterState);
        delayHandler.postDelayed(clusterState, 200L);
        // The grid label follows the spacing the overlay drew at the new zoom.
        delayHandler.postDelayed(new MapFragmentAction(mapFragment, 6), 200L);
        
	// grouping icons
        if (thresholdCrossed) {
           // POI display is recomputed immediately, without the 200 ms delay.
           mapFragment.updatePoiDisplay();
            AppLogger.logger.info("POI group threshold crossed - zoom: " + currentZoom + " → " + currentZoomLevel);
        }
        
	return false;
    }
}
