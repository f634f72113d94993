/*
 * Runnable that performs one of several map-fragment UI tasks, chosen by the integer action code
 * given at construction. Codes 0 to 6 cover the coordinate display, measurement button state, grid
 * scale label, track clearing, track line removal, a redraw of coordinates and team markers, and
 * the grid label. Any other code reloads the current user and restarts location collection.
 * Several branches first check isViewReady, so they do nothing once the fragment's view is gone.
 */
package app.map.team;

import android.view.View;

import app.logging.AppLogger;
import app.logging.AppLogger;
import app.ui.binding.MapBinding;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.MainUser;
import com.calvivan.xopoz.model.User;
import com.calvivan.xopoz.ui.map.MapFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Polyline;

public final class MapFragmentAction implements Runnable {
    public final int action;
    public final MapFragment mapFragment;
    
    public MapFragmentAction(MapFragment mapFragment, int action) {
        this.action = action;
        this.mapFragment = mapFragment;
    }

    @Override
    public final void run() {
	
	MapFragment fragment = mapFragment;
	
	
	switch (action) {
	
	 case 0:
	 MapFragmentCompanion Companion = MapFragment.Companion;
	 fragment.updateCoordinateDisplay();
	 return;
	 
	 case 1:
	 String color;
	 // In measurement mode the button turns blue; otherwise any measurement on the track overlay
	 // is reset before the button turns grey.
	 if (fragment.trackingMode == TrackingMode.Measurement) {
		MapBinding binding = fragment.binding;
		Intrinsics.checkNotNull(binding);
		binding.measureButton.setBackgroundResource(R.drawable.rounded_button_primary);   // blue
		// The colour strings only feed the log text; the look comes from the drawable resource.
		color = "#007bff";
		AppLogger.logger.info("Setting measurement button to BLUE: " + color);
	      } else {
		DistanceOverlay tracker = fragment.trackOverlay;
		if (tracker != null) {
			tracker.measuring = false;
			tracker.startPoint = null;
			tracker.endPoint = null;
			tracker.startLocked = false;
			tracker.firstPointLocked = false;
			tracker.touchActive = false;
			// After the points and flags are reset, cancelling the pending hide and invalidating
			// the overlay's view makes the next frame draw without the measurement.
			tracker.cancelPendingHide();
		View trackerView = tracker.mapView;
			if (trackerView != null) {
			trackerView.invalidate();
		}

			AppLogger.logger.info("Distance measurement cleared");
		}

	   MapBinding binding = fragment.binding;
		Intrinsics.checkNotNull(binding);
		binding.measureButton.setBackgroundResource(R.drawable.rounded_button);  //Gray
		color = "#6c757d";
	        AppLogger.logger.info("Setting measurement button to GRAY: " + color);
	      }
	      return;
	 
	case 2:	
		ScaleOverlay gridOverlay = fragment.gridOverlay;
 		if (gridOverlay != null) {
			MapBinding binding = fragment.binding; 
			Intrinsics.checkNotNull(binding);
			MapView mapView = binding.mapView;
			// The overlay's label is set from the scale length computed for the current MapView
			// before the fragment's own grid label is updated.
			gridOverlay.updateLabel(ScaleOverlay.computeScaleLength(mapView));
		}
		fragment.updateGridLabel();
		AppLogger.logger.info("Grid scale initialized: " + fragment.binding.gridScaleLabel.getText());
		return;
		
    case 3:
	MapFragmentCompanion Companion1 = MapFragment.Companion;
	fragment.clearTrackState();
	return; 
	 
    case 4:
	MapFragmentCompanion Companion2 = MapFragment.Companion;
	fragment.cancelJobs();
	Polyline polyline = fragment.trackPolyline;
        // The polyline is removed from the overlays only when the view is ready, but the field and
        // point count below are reset in either case.
        if (polyline != null && fragment.isViewReady()) {
            MapBinding binding = fragment.binding;
            Intrinsics.checkNotNull(binding);
   
	      binding.mapView.getOverlays().remove(polyline);
            binding = fragment.binding;
            Intrinsics.checkNotNull(binding);
            binding.mapView.invalidate();
        }
        fragment.trackPolyline = null;
        fragment.trackPointCount = 0;
        // Swaps the track info panel for the empty-state panel.
        if (fragment.isViewReady()) {
	  MapBinding binding = fragment.binding;
	  Intrinsics.checkNotNull(binding);
          binding.trackInfoPanel.setVisibility(View.GONE);
          binding = fragment.binding;
          Intrinsics.checkNotNull(binding);
          binding.emptyStatePanel.setVisibility(View.VISIBLE);
          return;
        }
	return;
 
	case 5:
	MapFragmentCompanion Companion3 = MapFragment.Companion;
	// Nothing is redrawn once the view is gone; markers are refreshed only when a shared device
	// list exists.
	if (fragment.isViewReady()) {
		fragment.clearTrackState();
		fragment.updateCoordinateDisplay();
		fragment.updateTrailCircleVisibility();
		ArrayList deviceList = fragment.sharedDeviceList;
		if (deviceList != null) {
			fragment.refreshTeamMarkers(deviceList);
			return;
		}
		return;
	}
	return;
	
   case 6:
	 MapFragmentCompanion Companion4 = MapFragment.Companion;
	 fragment.updateGridLabel();
	 return;
	 
   default:
	MapFragmentCompanion Companion5 = MapFragment.Companion;
	// Any code outside 0 to 6 lands here; a failure in any step is logged and skips the remaining
	// steps.
	if (fragment.isViewReady()) {
		try {
			fragment.currentUser = MainUser.INSTANCE.getCurrentUser();
			fragment.deviceDetails = fragment.buildDeviceDetails();
			AppLogger logger = AppLogger.logger;
			User user = fragment.currentUser;
			logger.info("Refreshed main user data on resume: " + (user != null ? user.getDisplayName() : null));
			fragment.updateMapModeIndicator();
			fragment.updateGpsStatusUi();
			fragment.refreshPollInterval();
			fragment.startLocationCollect();
        	} catch (Exception e) {
			AppLogger.logger.error("Failed to refresh map data on screen-on", new Object[0], e);
			}
		}
	return;
 	}
   }
  }
