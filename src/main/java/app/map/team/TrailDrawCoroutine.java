/*
 * Coroutine body that prepares a team device's position trail for drawing. It logs how many
 * positions the device has and merges same-location entries through
 * TrailRenderer.collapseSameLocations. It then returns a Triple of ticker, merged list and device
 * colour. It never suspends, so the caller receives the Triple directly as the result.
 */
package app.map.team;

import com.calvivan.xopoz.model.PozCore;
import com.calvivan.xopoz.model.TeamDeviceCore;
import com.calvivan.xopoz.ui.map.MapFragment;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import app.logging.AppLogger;

public final class TrailDrawCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MapFragment mapFragment;
    public final TeamDeviceCore teamDevice;

    public TrailDrawCoroutine(TeamDeviceCore teamDevice, MapFragment mapFragment, Continuation continuation) {
        super(2, continuation);
        this.teamDevice = teamDevice;
        this.mapFragment = mapFragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each start gets a fresh instance with the same device and fragment, so no state carries
        // over between runs.
        return new TrailDrawCoroutine(this.teamDevice, this.mapFragment, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        // The scope argument is only cast; the body does not use it.
        return ((TrailDrawCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(result);
        List<PozCore> pozCores = teamDevice.getPozCores();
        AppLogger.logger.info("Drawing trail for " + teamDevice.getOwnerDisplayName() + "." + teamDevice.getTicker() + ": " + pozCores.size() + " positions");
        String ticker = teamDevice.getTicker();
        // Throws if the history line drawer has not been set up yet, before any trail data is
        // built.
        if (mapFragment._historyLineDrawer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_historyLineDrawer");
            throw null;
        }
        List list = TrailRenderer.collapseSameLocations(pozCores);
        // The colour is boxed so it fits the Triple's object slot.
        Integer color = new Integer(teamDevice.getColor());
        return new Triple(ticker, list, color);
    }
}
