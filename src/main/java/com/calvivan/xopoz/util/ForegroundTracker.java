/*
 * Measures each foreground stretch of a lifecycle with the monotonic elapsedRealtime clock. On
 * stop it launches a ForegroundFlushCoroutine with the elapsed milliseconds in its own IO scope.
 * foregroundSince is the shared state: onStart sets it and onStop consumes it and resets it to
 * zero.
 */
package com.calvivan.xopoz.util;

import app.core.ForegroundFlushCoroutine;

import app.logging.AppLogger;

import kotlin.coroutines.EmptyCoroutineContext;

import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.Dispatchers;

public final class ForegroundTracker implements DefaultLifecycleObserver {
    public final CoroutineScope scope;
    public long foregroundSince;

    public ForegroundTracker() {
        // SupervisorJob keeps one failed flush from cancelling the scope, so later flushes still
        // launch.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        this.foregroundSince = SystemClock.elapsedRealtime();
        AppLogger.Companion.debug("ForegroundTracker: app -> foreground");
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        long since = this.foregroundSince;
        // Zero means no start has been recorded since the last stop, so a stop without a matching
        // start, or a repeated stop, launches nothing.
        if (since == 0) {
            return;
        }
        // For example, a start at 10000 and a stop at 25000 give an elapsed time of 15000 ms.
        long elapsed = SystemClock.elapsedRealtime() - since;
        this.foregroundSince = 0L;
        AppLogger.Companion.debug("ForegroundTracker: app -> background, elapsed=" + elapsed + "ms");
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ForegroundFlushCoroutine(elapsed));
    }
}
