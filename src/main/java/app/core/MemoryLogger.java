/*
 * Writes debug log lines about this process's memory use at a named call site, plus a battery
 * reading. Each call takes a number from a shared atomic counter and logs Java and native heap
 * figures in megabytes. Every tenth call also logs a PSS breakdown from Debug.MemoryInfo. The
 * battery reading needs the static context to be set first.
 */
package app.core;

import app.common.ToastHelper;

import app.logging.AppLogger;
import kotlin.text.StringsKt;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Debug;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

public final class MemoryLogger {
    public static Context context = null;
    public static final AtomicInteger sequence = new AtomicInteger(0);

    public static void logMemory(final String tag, final String extras) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(extras, "extras");
        final Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated heap minus free heap. Integer division truncates, so 1.9 MB logs
        // as 1.
        final long usedHeapBytes = runtime.totalMemory() - runtime.freeMemory();
        final long usedHeapMb = usedHeapBytes / (1024 * 1024);
        final long maxHeapMb = runtime.maxMemory() / (1024 * 1024);
        final long nativeHeapMb = Debug.getNativeHeapAllocatedSize() / (1024 * 1024);
        final long nativeAllocatedMb = Debug.getNativeHeapSize() / (1024 * 1024);

        // The atomic increment gives each call its own number, even across threads.
        final int seq = sequence.incrementAndGet();
        // Non-empty extras are added after a space; empty extras add nothing.
        final String suffix = extras.length() > 0 ? " " + extras : "";

        AppLogger logger = AppLogger.logger;

        logger.d("[MEM] site=" + tag + " seq=" + seq + " java=" + usedHeapMb + "/" + maxHeapMb + " native=" + nativeHeapMb + "/" + nativeAllocatedMb + suffix);

        // Battery logging
        final Context currentContext = context;
        // Stays -1 when no context is set or the service is not a BatteryManager.
        int batteryPercent = -1;
        if (currentContext != null) {
            final Object manager = currentContext.getSystemService("batterymanager");
            final BatteryManager batteryManager = manager instanceof BatteryManager ? (BatteryManager) manager : null;
            if (batteryManager != null) {
                batteryPercent = batteryManager.getIntProperty(4);
            }
        }
        logger.d(ToastHelper.concat(batteryPercent, "[LocalBattery] = ", "%"));

        // True for seq 10, 20, 30 and so on, so the costlier memory snapshot runs on only one call
        // in ten.
        if (seq % 10 == 0) {
            final Debug.MemoryInfo mi = new Debug.MemoryInfo();
            Debug.getMemoryInfo(mi);
            logger.d("[MEM-PSS] site=" + tag + " seq=" + seq + " total=" + readMemoryStatKb(mi, "summary.total-pss") + " java=" + readMemoryStatKb(mi, "summary.java-heap") + " native=" + readMemoryStatKb(mi, "summary.native-heap") + " graphics=" + readMemoryStatKb(mi, "summary.graphics") + " code=" + readMemoryStatKb(mi, "summary.code") + " stack=" + readMemoryStatKb(mi, "summary.stack") + " private-other=" + readMemoryStatKb(mi, "summary.private-other") + " system=" + readMemoryStatKb(mi, "summary.system") + " swap=" + readMemoryStatKb(mi, "summary.total-swap"));
        }
    }

    /**
     * Parses the named stat as a long and divides by 1024 with integer division, so "12288" gives
     * 12. A missing or non-numeric stat gives 0.
     */
    public static final long readMemoryStatKb(Debug.MemoryInfo mi, String key) {
        final String str = mi.getMemoryStat(key);
        final Long lng = str != null ? StringsKt.toLongOrNull(str) : null;
        return (lng != null ? lng.longValue() : 0) / 1024;
    }


}
