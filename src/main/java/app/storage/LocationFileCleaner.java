/*
 * Runs a suspend block that deletes the location storage file of a LocalLocationStorage. create
 * binds a fresh copy to the same storage, invoke runs it at once, and invokeSuspend does the work
 * without ever suspending. The delete happens under the storage's own lock, so it cannot overlap
 * other code that synchronizes on that lock. A missing file is simply skipped.
 */
package app.storage;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LocationFileCleaner extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalLocationStorage owner;

    public LocationFileCleaner(LocalLocationStorage localLocationStorage, Continuation continuation) {
        super(2, continuation);
        this.owner = localLocationStorage;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new LocationFileCleaner(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        LocationFileCleaner locationFileCleaner = (LocationFileCleaner) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend either returns Unit or throws, so discarding its result and returning Unit
        // gives the same outcome.
        locationFileCleaner.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, before any file is touched.
        ResultKt.throwOnFailure(result);
        LocalLocationStorage localLocationStorage = this.owner;
        synchronized (localLocationStorage.lock) {
            try {
                File storageFile = localLocationStorage.getStorageFile();
                if (storageFile.exists()) {
                    storageFile.delete();
                    app.logging.AppLogger.logger.debug("Location file cleared");
                }
            } catch (Exception e) {
                app.logging.AppLogger.logger.error("Failed to clear location", new Object[0], e);
            }
        }
        return Unit.INSTANCE;
    }
}
