/*
 * Coroutine body that redraws the tracked device's history trail on the map and logs the outcome.
 * It reads everything from the MapFragment passed in: the cached location history, the settings
 * store for the trail duration, the binding's MapView, and the device details for ticker and
 * colour. It then hands these to TrailRenderer.drawHistory. The body contains no suspension point,
 * so one call to invoke runs it to completion and returns Unit. Any exception inside the try,
 * including those raised by the Kotlin null checks, is logged instead of propagating.
 */
package app.map.team;

import app.logging.AppLogger;
import app.logging.AppLogger;
import app.storage.AppSettings;
import app.ui.binding.MapBinding;

import com.calvivan.xopoz.model.DeviceDetails;
import com.calvivan.xopoz.model.LocHistory;
import com.calvivan.xopoz.model.PozCore;
import com.calvivan.xopoz.ui.map.MapFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.osmdroid.views.MapView;

public final class DeleteDeviceContinuation extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final MapFragment mapFragment;

    /**
     * Arity 2 tells SuspendLambda this lambda takes two arguments, matching Function2; the
     * continuation is the one the coroutine resumes into.
     */
    public DeleteDeviceContinuation(MapFragment mapFragment, Continuation continuation) {
        super(2, continuation);
        this.mapFragment = mapFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new DeleteDeviceContinuation(mapFragment, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        // Each invoke builds a fresh instance bound to the same fragment, so no state from an
        // earlier run is reused.
        return ((DeleteDeviceContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit res = Unit.INSTANCE;
        MapFragment mapfragment = this.mapFragment;

    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;

    // Rethrows a failure delivered as the resume value; this sits outside the try, so such a
    // failure is not logged here.
    ResultKt.throwOnFailure(result);
        try {
            LocHistory currentHistory = mapfragment.cachedHistory;
            if (currentHistory != null) {
            AppSettings appSettings = mapfragment._settingsStorage;
            // A missing settings store throws here and lands in the catch, so nothing is drawn and
            // the success line is not logged.
            if (appSettings == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_settingsStorage");
        }

    int durationHours = appSettings.getTrailDurationHours();
            // The trail is drawn only while the fragment is running, but the info log below is
            // still written whenever history exists.
            if (mapfragment.isRunning) {
            if (mapfragment._historyLineDrawer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_historyLineDrawer");
        }

        MapBinding binding = mapfragment.binding;
            Intrinsics.checkNotNull(binding);
        MapView mapView = binding.mapView;
            DeviceDetails tickerDetails = mapfragment.deviceDetails;
            Intrinsics.checkNotNull(tickerDetails);
            String ticker = tickerDetails.getTicker();
            List<PozCore> trackPositions = currentHistory.getTrackPositions();
            DeviceDetails colorDetails = mapfragment.deviceDetails;
            Intrinsics.checkNotNull(colorDetails);
            int color = colorDetails.getColor();

            TrailRenderer.drawHistory(mapView, ticker, trackPositions, color);
        }

            AppLogger info = AppLogger.logger;
        info.info("User history line refreshed with trail duration: " + durationHours + " hours");
        }

        } catch (Exception exc) {
            AppLogger error = AppLogger.logger;
            Throwable throwable = exc;
            error.error("Failed to refresh user history line", new Object[0], throwable);
        }

        return res;
    }
}
