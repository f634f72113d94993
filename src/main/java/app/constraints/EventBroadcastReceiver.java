package app.constraints;

import app.common.ToastHelper;

import app.auth.VerifyCoroutine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.location.LocationServiceControl;

import app.map.team.AppUtils;
import app.map.team.HitRadiusMarker;
import app.map.team.MBTilesLoader;
import app.map.team.MapFragmentCompanion;
import app.map.team.MarkerMode;
import app.map.team.ThrottledTileSource;
import app.map.team.TrailRenderer;
import app.map.team.DeleteDeviceContinuation;

import com.calvivan.xopoz.LoginActivity;
import com.calvivan.xopoz.model.DateTime;
import com.calvivan.xopoz.model.PozCore;
import com.calvivan.xopoz.model.TeamDeviceCore;
import com.calvivan.xopoz.service.LocationService;
import com.calvivan.xopoz.ui.events.EventViewerFragment;
import com.calvivan.xopoz.ui.map.MapFragment;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import app.logging.Logger;

public final class EventBroadcastReceiver extends BroadcastReceiver {

    // `kind` selects which receiver body runs; `owner` is the object that body acts on.
    public final int kind;
    public final Object owner;

    public EventBroadcastReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Kinds 0, 1, 3 and 4 pick their own body; any other value is ignored.
        switch (kind) {
            case 0:
                _onReceive0(context, intent);
                return;
            case 1:
                _onReceive1(context, intent);
                return;
            case 3:
                _onReceive3(context, intent);
                return;
            case 4:
                _onReceive4(context, intent);
                return;
            default:
                return;
        }
    }

    // kind 0: charging, battery-not-low and storage-not-low state changes
    private void _onReceive0(Context context, Intent intent) {
        // The owner is one of WorkManager's broadcast trackers, and its type picks the action set: 0
        // is power, 1 is battery level, and anything else is storage.
        androidx.work.impl.constraints.trackers.ConstraintTracker<Boolean> _this = (androidx.work.impl.constraints.trackers.ConstraintTracker<Boolean>) owner;
        switch (_this instanceof androidx.work.impl.constraints.trackers.BatteryChargingTracker ? 0 : _this instanceof androidx.work.impl.constraints.trackers.BatteryNotLowTracker ? 1 : 2) {
            case 0: {
                // A broadcast with no action changes nothing.
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                androidx.work.Logger logger = androidx.work.Logger.get();
                logger.getClass();
                // Unknown actions fall through without touching state. The plug-in and charging
                // actions both map to the same value, and setState drops repeats.
                switch (action) {
                    case "android.intent.action.ACTION_POWER_DISCONNECTED":
                        _this.setState(Boolean.FALSE);
                        break;
                    case "android.os.action.DISCHARGING":
                        _this.setState(Boolean.FALSE);
                        break;
                    case "android.os.action.CHARGING":
                        _this.setState(Boolean.TRUE);
                        break;
                    case "android.intent.action.ACTION_POWER_CONNECTED":
                        _this.setState(Boolean.TRUE);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 1: {
                if (intent.getAction() == null) {
                    return;
                }
                androidx.work.Logger logger = androidx.work.Logger.get();
                intent.getAction();
                logger.getClass();
                String action2 = intent.getAction();
                if (action2 == null) {
                    return;
                }
                // The hash check only narrows the choice. equals() still confirms the exact
                // action, so any other action with a colliding hash leaves state unchanged.
                int hashCode = action2.hashCode();
                if (hashCode != -1980154005) {
                    if (hashCode != 490310653) {
                        return;
                    }
                    if (action2.equals("android.intent.action.BATTERY_LOW")) {
                        _this.setState(Boolean.FALSE);
                        return;
                    }
                    return;
                }
                if (action2.equals("android.intent.action.BATTERY_OKAY")) {
                    _this.setState(Boolean.TRUE);
                    return;
                }
                return;
            }
            default: {
                if (intent.getAction() == null) {
                    return;
                }
                androidx.work.Logger logger = androidx.work.Logger.get();
                intent.getAction();
                logger.getClass();
                String action3 = intent.getAction();
                if (action3 == null) {
                    return;
                }
                // This is the same two-step match as the battery case. Storage OK sets TRUE and
                // storage low sets FALSE.
                int hashCode2 = action3.hashCode();
                if (hashCode2 != -1181163412) {
                    if (hashCode2 != -730838620) {
                        return;
                    }
                    if (action3.equals("android.intent.action.DEVICE_STORAGE_OK")) {
                        _this.setState(Boolean.TRUE);
                        return;
                    }
                    return;
                }
                if (action3.equals("android.intent.action.DEVICE_STORAGE_LOW")) {
                    _this.setState(Boolean.FALSE);
                    return;
                }
                return;
            }
        }
    }

    // kind 1: account validation result for LoginActivity
    private void _onReceive1(Context context, Intent intent) {
        // A null intent is treated the same as a missing token.
        String stringExtra = intent != null ? intent.getStringExtra("payload") : null;
        app.logging.AppLogger.logger.debug("[AUTH] ACCOUNT_VALIDATED broadcast received (token=" + (stringExtra != null) + ")");
        final LoginActivity activity = (LoginActivity) owner;
        // The receiver is unregistered before the token is checked, so it fires at most once even
        // when validation fails.
        if (activity.accountValidatedReceiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(activity.accountValidatedReceiver);
            activity.accountValidatedReceiver = null;
            app.logging.AppLogger.logger.debug("[AUTH] Unregistered ACCOUNT_VALIDATED receiver");
        }
        // A null or blank token ends with a toast and no login attempt.
        if (stringExtra == null || kotlin.text.StringsKt.isBlank(stringExtra)) {
            app.logging.AppLogger.logger.warn("[AUTH] ACCOUNT_VALIDATED received without token");
            Toast.makeText(activity, "Verification failed - no token", 0).show();
            return;
        }
        app.logging.AppLogger.logger.debug("[AUTH] Account validated, calling verify to complete login");
        // The loading state is set before verification starts with the token.
        activity.setLoading(true);
        activity.onVerifyStarted();
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new VerifyCoroutine(activity, stringExtra, null));
    }

    // kind 3: geofence and emergency events for EventViewerFragment
    private void _onReceive3(Context context, Intent intent) {
        String action = (intent != null) ? intent.getAction() : null;
        // Only the two event actions restart the job. A null or other action is ignored.
        if (action == null) return;

        final EventViewerFragment fragment = (EventViewerFragment) owner;
        switch (action) {
            case "com.calvivan.xopoz.GEOFENCE_NOTIFIED":
            case "com.calvivan.xopoz.EMERGENCY_ALERT_RECEIVED":
                Logger.logger.info("EventViewerFragment: Received event broadcast");
                fragment.restartEventJob();
                break;
        }
    }

    // kind 4: service, position and map settings events for MapFragment
    private void _onReceive4(Context context, Intent intent) {
        String action = (intent != null) ? intent.getAction() : null;
        Logger.logger.debug(ToastHelper.concat("onReceive(", action, ")"));

        // The action is logged before this check, so null actions still appear in the log.
        if (action == null) return;

        final MapFragment fragment = (MapFragment) owner;
        switch (action) {
            case "com.calvivan.xopoz.SERVICE_READY": {
                Logger.logger.debug("---- Service ready - notifying map visible");
                MapFragmentCompanion companion = MapFragment.Companion;
                fragment.applyMapState();

                // The own marker is added only when a current position exists. setMapVisible(true)
                // below runs either way.
                if (fragment.getCurrentPozCore() != null) {
                    fragment.isGpsReady = true;
                    fragment.centerOnCurrentLocation2();

                    final String title = fragment.currentUser.getDisplayName() + "-" + fragment.deviceDetails.getDisplayName();
                    final PozCore MyPozCore = fragment.getCurrentPozCore();
                    final HitRadiusMarker markerMe = new HitRadiusMarker(fragment.binding.mapView);
                    // The hit radius of 100 widens the tap area, and the anchor at 0.5, 0.5
                    // centres the icon on the position.
                    markerMe.hitRadius = 100;
                    markerMe.setAnchor(0.5f, 0.5f);
                    markerMe.setTitle(title);

                    double lat = MyPozCore.getLatitude();
                    double lon = MyPozCore.getLongitude();
                    markerMe.setPosition(new GeoPoint(lat, lon));
                    byte battery = MyPozCore.getBatteryLevel();
                    DateTime timestamp = MyPozCore.getTimestamp();
                    String formattedTime;
                    // "N/A" is shown when there is no timestamp or it cannot be formatted.
                    if (timestamp == null || (formattedTime = timestamp.toSmartTimestamp()) == null) {
                        formattedTime = "N/A";
                    }
                    markerMe.setSnippet("Battery: " + battery + "%");
                    markerMe.setSubDescription(formattedTime);
                    DateTime lastTimestamp = MyPozCore.getTimestamp();
                    // A missing timestamp counts as online. Otherwise the device is online only if
                    // its last fix is within 30 minutes; a 45-minute-old fix is drawn offline.
                    boolean isOnline = lastTimestamp == null || lastTimestamp.isWithinLastMinutes(30L);
                    Logger.logger.info("[INIT] Add First main user marker: isOnline=" + isOnline + " , STATIC, No Bearing");
                    markerMe.setIcon(AppUtils.createInitialsDrawable(MarkerMode.STATIC, fragment.deviceDetails.getTicker(), fragment.deviceDetails.getColor(), isOnline, 0f,
                            fragment.getResources(), fragment.orbitronTypeface, true));
                    fragment.binding.mapView.getOverlays().add(markerMe);
                }

                LocationService.Companion.getClass();
                LocationServiceControl.setMapVisible(true);
                break;
            }
            case "com.calvivan.xopoz.POSITION_UPDATE": {
                MapFragmentCompanion companion = MapFragment.Companion;
                // Position updates that arrive before the map is ready are dropped, not queued.
                if (!fragment.isMapReady()) return;
                fragment.updatePositionMarkers();
                fragment.applyMapState();
                fragment.updateGpsStatusUi();
                fragment.updateConnectionStatus();
                break;
            }
            case "com.calvivan.xopoz.LOAD_MBTILES_MAP": {
                String uri = intent.getStringExtra("mbtiles_uri");
                String filename = intent.getStringExtra("mbtiles_filename");
                // Both extras are required, and if either is missing nothing is loaded.
                if (uri != null && filename != null) {
                    MapFragmentCompanion companion = MapFragment.Companion;
                    // This try covers only starting the load, so failures later in MBTilesLoader
                    // are not caught here.
                    try {
                        Logger.logger.debug("Loading offline MBTiles map: ".concat(filename));
                        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new MBTilesLoader(uri, fragment, filename, null));
                    } catch (Exception e) {
                        Logger.logger.error("Error in loadOfflineMBTilesMap", new Object[0], e);
                        ToastHelper.showToast(fragment, "Error loading offline map", 0);
                    }
                }
                break;
            }
            case "com.calvivan.xopoz.LOCATION_PERMISSION_DENIED": {
                MapFragmentCompanion companion = MapFragment.Companion;
                fragment.applyMapState();
                break;
            }
            case "com.calvivan.xopoz.MAP_STYLE_CHANGED": {
                Logger.logger.info("Map style changed - updating tile source");
                MapFragmentCompanion companion = MapFragment.Companion;
                // Any failure while swapping the tile source is logged, so the receiver never
                // throws.
                try {
                    ThrottledTileSource newTileSource = fragment.buildTileSource();
                    fragment.binding.mapView.setTileSource(newTileSource);
                    fragment.applyTileSourceMaxZoom(newTileSource);

                    Logger.logger.debug("Map tile source refreshed:");
                    Logger.logger.debug("  Name: " + newTileSource.name());
                    Logger.logger.debug("  Base URLs: " + newTileSource.getBaseUrl());

                    fragment.binding.mapView.invalidate();
                } catch (Exception e) {
                    Logger.logger.error("Error refreshing map tile source", new Object[0], e);
                }
                break;
            }
            case "com.calvivan.xopoz.REFRESH_HISTORY_LINES": {
                MapFragmentCompanion companion = MapFragment.Companion;
                Logger.logger.info("Refreshing all history lines due to settings change");
                // The own history line is redrawn only when GPS is ready and a position is known.
                if (fragment.isGpsReady && fragment.getCurrentPozCore() != null) {
                    kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new app.map.team.DeleteDeviceContinuation(fragment, null));
                }
                // Team lines are redrawn only while the fragment is running.
                if (fragment.isRunning) {
                    ArrayList<TeamDeviceCore> teamsList = fragment.sharedDeviceList;

                    if (teamsList != null) {
                        String ownerTicker;
                        String deviceTicker;
                        for (TeamDeviceCore td : teamsList) {
                            int hours = fragment._settingsStorage.getTrailDurationHours();
                            TrailRenderer.drawHistory(fragment.binding.mapView, td.getTicker(),
                                    td.getPozCores(), td.getColor());
                            ownerTicker = td.getOwnerTicker();
                            deviceTicker = td.getTicker();
                            Logger.logger.info(ToastHelper.concat("Team device ", ownerTicker, "-",
                                    deviceTicker, " history line refreshed with trail duration: ", hours, " hours"));
                        }
                    }
                }
                // Markers are cleared and re-added at the current position after the lines are
                // redrawn.
                if (fragment.isGpsReady) {
                    final PozCore core = fragment.getCurrentPozCore();
                    if (core != null) {
                        fragment.clearMarkersAndAddNew(core.getLatitude(), core.getLongitude());
                    }
                }
                // Team markers are refreshed whenever the list is non-null, even when the fragment
                // is not running.
                ArrayList<TeamDeviceCore> currentTds = fragment.sharedDeviceList;
                if (currentTds != null) {
                    fragment.refreshTeamMarkers(currentTds);
                }
                // Force map redraw
                fragment.binding.mapView.invalidate();
                break;
            }
        }
    }
}
