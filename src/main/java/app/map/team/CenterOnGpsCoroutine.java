/*
 * Coroutine body that recenters the map on a given position fix. It switches the fragment to free
 * navigation, animates the map controller to the fix, keeps the current zoom and asks the fragment
 * to refresh its state. create copies the captured fragment and fix into a fresh instance, and
 * invoke runs that instance once to completion without suspending. Any exception during these
 * steps is logged and shown to the user as a toast, and does not propagate.
 */
package app.map.team;

import app.logging.AppLogger;
import app.logging.AppLogger;
import app.common.ToastHelper;
import app.ui.binding.MapBinding;

import com.calvivan.xopoz.model.PozCore;
import com.calvivan.xopoz.ui.map.MapFragment;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import org.osmdroid.util.GeoPoint;

public final class CenterOnGpsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Position fix to center on; its latitude, longitude and timestamp are read.
     */
    public final PozCore $location;
    public final MapFragment $this_centerOnGps;

    public CenterOnGpsCoroutine(MapFragment mapFragment, PozCore pozCore, Continuation continuation) {
        super(2, continuation);
        this.$this_centerOnGps = mapFragment;
        this.$location = pozCore;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CenterOnGpsCoroutine(this.$this_centerOnGps, this.$location, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke builds a new instance from the captured fields; the value of invokeSuspend
        // is not used and Unit is returned.
        CenterOnGpsCoroutine centerOnGpsCoroutine = (CenterOnGpsCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        centerOnGpsCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        MapFragment mapFragment = this.$this_centerOnGps;
        PozCore pozCore = this.$location;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows any failure passed in by the caller before the map changes.
        ResultKt.throwOnFailure(result);
        try {

            // Mode and indicator are set before the animation starts, so they stay in free
            // navigation even if centering fails later on.
            mapFragment.trackingMode = TrackingMode.FreeNav;
            mapFragment.updateMapModeIndicator();
            AppLogger logger = AppLogger.logger;
            logger.debug("Set free navigation mode for location centering");

            GeoPoint geoPoint = new GeoPoint(pozCore.getLatitude(), pozCore.getLongitude());
            MapBinding mapBinding = mapFragment.binding;
            // binding is null once the fragment view is gone; the check then throws, which lands
            // in the catch block and shows the error toast.
            Intrinsics.checkNotNull(mapBinding);
            // animateTo moves only the center, so the zoom level is merely logged afterwards.
            mapBinding.mapView.getController().animateTo(geoPoint);

            logger.info("Keeping current zoom level: " + mapFragment.currentZoom);
            mapFragment.refreshMapState();
            pozCore.getLatitude();
            pozCore.getLongitude();
            logger.debug("Map centered on GPS position: location=AVAILABLE (timestamp: " + pozCore.getTimestamp().toHumanReadable() + ")");
        } catch (Exception e) {
            AppLogger logger = AppLogger.logger;
            pozCore.getLatitude();
            pozCore.getLongitude();
            logger.error("Error centering map on GPS position: location=AVAILABLE", new Object[0], e);
            ToastHelper.show(mapFragment, "Error centering on location", 0);
        }
        return Unit.INSTANCE;
    }
}
