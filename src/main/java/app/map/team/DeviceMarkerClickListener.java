/*
 * Handles a tap on a team member's marker. It switches the map fragment into user-tracking mode
 * for that member, refreshes the mode indicator, animates the camera to the position captured when
 * the listener was built, and redraws team markers from the fragment's shared device list.
 */
package app.map.team;

import app.common.StringFormat;
import app.logging.AppLogger;
import app.common.ToastHelper;
import app.ui.binding.MapBinding;

import com.calvivan.xopoz.model.TeamDeviceCore;
import com.calvivan.xopoz.ui.map.MapFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public final class DeviceMarkerClickListener implements Marker.OnMarkerClickListener {
	public final TeamDeviceCore device;
	public final MapFragment mapFragment;
	public final GeoPoint position;

public DeviceMarkerClickListener(TeamDeviceCore device, MapFragment mapFragment, GeoPoint position) {
        this.device = device;
        this.mapFragment = mapFragment;
        this.position = position;
    }

    @Override
    public boolean onMarkerClick(Marker marker, MapView mapView) {
        MapFragmentCompanion companion = MapFragment.Companion;
	AppLogger.logger.debug(ToastHelper.concat("[USR-CLK] map device marker: ", device.getOwnerDisplayName(), "-", device.getDisplayName()));
        // Mode and member id are written before the indicator update and marker refresh that
        // follow.
        mapFragment.trackingMode = TrackingMode.TrackingUser;
        mapFragment.trackedMemberId = device.getMemberId();
        mapFragment.updateMapModeIndicator();

        MapBinding binding = mapFragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.mapView.getController().animateTo(position);

	ArrayList deviceList = mapFragment.sharedDeviceList;
        // With no shared list yet the marker refresh is skipped; the camera move has already been
        // started.
        if (deviceList != null) {
            mapFragment.refreshTeamMarkers(deviceList);
        }

	AppLogger.logger.debug(ToastHelper.concat(ToastHelper.concat("Tracking mode set for ", device.getOwnerDisplayName(),
		"-" , device.getDisplayName(), " ("), device.getMemberId(), ")"));
        // Returns false, so the click is not reported as handled.
        return false;
    }
}
