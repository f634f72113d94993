/*
 * Coroutine body that prepares a map fragment's user state before the rest of its setup runs. It
 * stores the current user from the main-user singleton and then the device details, returning
 * early with an error log if either is null. Otherwise it points tracking at the main user's
 * member id when nothing is tracked yet, logs the user, and calls continueInitialization. An
 * exception also ends in continueInitialization, but the two early returns do not call it.
 */
package app.map.team;

import com.calvivan.xopoz.model.MainUser;
import com.calvivan.xopoz.model.User;
import com.calvivan.xopoz.ui.map.MapFragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import app.logging.AppLogger;
import app.logging.Logger;
import app.logging.AppLogger;

public final class MainUserInitializer extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final MapFragment fragment;

    public MainUserInitializer(MapFragment fragment, Continuation completion) {
        super(2, completion);
        this.fragment = fragment;
    }

    @java.lang.Override()
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        MapFragment fragment = this.fragment;
        ResultKt.throwOnFailure(result);
        try {
            fragment.currentUser = MainUser.INSTANCE.getCurrentUser();
            if (fragment.currentUser == null) {
                Logger.tree.error("cannot load current user");
                return unit;
            }
            fragment.deviceDetails = fragment.loadDeviceDetails();
            if (fragment.deviceDetails == null) {
                Logger.tree.error("cannot load current device");
                return unit;
            }
            // An empty id means nothing is tracked yet; an id already set, for example restored
            // earlier, is kept unchanged.
            if (fragment.trackedMemberId.length() == 0) {
                String memberId = fragment.findMainUserMemberId();
                if (memberId != null) {
                    fragment.trackedMemberId = memberId;
                    Logger.tree.info("Initialized tracking to main user at startup: member=" + memberId);
                } else {
                    Logger.tree.warn("Could not find main user's member ID for tracking initialization");
                }
            } else {
                AppLogger.logger.info("Using existing tracking: device=" + fragment.trackedMemberId);
            }
            AppLogger log = AppLogger.logger;
            User user = fragment.currentUser;
            Intrinsics.checkNotNull(user);
            String displayName = user.getDisplayName();
            User profileUser = fragment.currentUser;
            Intrinsics.checkNotNull(profileUser);
            log.info("Initialized main user from profile: " + displayName + " (" + profileUser.getSecId() + ")");
            // Reached only after user and device were loaded; the catch below also calls it so an
            // exception here does not leave setup stalled.
            fragment.continueInitialization();
        } catch (Exception e) {
            Logger.tree.errorCaught("Failed to initialize main user", new Object[0], e);
            fragment.continueInitialization();
        }
        return unit;
    }

    @java.lang.Override()
    public final Continuation create(Object value, Continuation completion) {
        return new MainUserInitializer(fragment, completion);
    }

    @java.lang.Override()
    public final Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {
        // Builds a fresh instance through create and runs its body directly, returning whatever
        // that body returns.
        return ((MainUserInitializer) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }
}
