package com.calvivan.xopoz.util;

import app.core.ForegroundFlushCoroutine;

import app.logging.AppLogger;

import app.support.CoroutineSupport;

import android.os.SystemClock;

import androidx.lifecycle.e_2;
import androidx.lifecycle.t_2;

import v3.D_2;
import v3.L_2;

/**
 * Records the time entering foreground so the next background event can report how long the app
 * stayed in front.
 */
public final class ForegroundTracker implements e_2 {
    public final A3.e_2 scope;
    public long foregroundSince;

    public ForegroundTracker() {
        this.scope = D_2.a(CoroutineSupport.plusContext(D_2.c(), L_2.c));
    }

    @Override
    public void e(t_2 owner) {
        // elapsedRealtime is monotonic, so the measured span ignores wall-clock changes.
        this.foregroundSince = SystemClock.elapsedRealtime();
        AppLogger.Companion.debug("ForegroundTracker: app -> foreground");
    }

    @Override
    public void d(t_2 owner) {
        long since = this.foregroundSince;
        // Zero means no start was recorded, so a background event without a foreground event first
        // does nothing.
        if (since == 0) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - since;
        // Reset so a repeated background event cannot report the same span twice.
        this.foregroundSince = 0L;
        AppLogger.Companion.debug("ForegroundTracker: app -> background, elapsed=" + elapsed + "ms");
        D_2.m(this.scope, null, new ForegroundFlushCoroutine(elapsed, null), 3);
    }
}
