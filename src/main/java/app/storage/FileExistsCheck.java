/*
 * A two-argument suspend lambda bound to one LocalLocationStorage. It finishes without suspending
 * and yields a Boolean.
 */
package app.storage;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

// Checks under the storage lock whether the storage file exists.
public final class FileExistsCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalLocationStorage storage;

    public FileExistsCheck(LocalLocationStorage localLocationStorage, Continuation continuation) {
        super(2, continuation);
        this.storage = localLocationStorage;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each launch gets a fresh instance bound to the same storage.
        return new FileExistsCheck(this.storage, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope is only cast, and a non-CoroutineScope argument throws; the body then runs
        // with Unit as its input.
        return ((FileExistsCheck) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        final LocalLocationStorage locationStorage = this.storage;
        Boolean value;
        // Holding the storage's lock orders this check with any other block synchronized on that
        // same lock.
        synchronized (locationStorage.lock) {
            value = locationStorage.getStorageFile().exists();
        }
        return value;
    }
}
