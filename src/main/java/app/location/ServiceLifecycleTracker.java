/*
 * Keeps two marker files in the device store's key directory: a running flag whose presence is
 * read as an OS kill, and a crash marker holding a timestamp, reason and details. detectOsKill
 * only reads the flag, and clearRunningFlag deletes it. Each file operation catches its own
 * exceptions and logs them instead of passing them to callers.
 */
package app.location;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.io.FilesKt;
import app.logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;

public final class ServiceLifecycleTracker {
    public final DeviceStore env;

    public ServiceLifecycleTracker(DeviceStore envData) {
        Intrinsics.checkNotNullParameter(envData, "envData");
        this.env = envData;
    }

    public final boolean detectOsKill() {
        try {
            // The store is cast to SecureKeyStore, so a store of another type raises
            // ClassCastException, which the catch turns into a false result.
            File keyDirectory = ((SecureKeyStore) this.env).getKeyDirectory();
            File file = new File(keyDirectory, "xopoz-running-flag.txt");
            if (file.exists()) {
                String text = FilesKt.readText(file, Charsets.UTF_8);
                // Keeps the text after the label up to the first newline, falling back to the
                // whole text or remainder when either is missing; "Service was working until:
                // 12:00\nx" yields "12:00".
                String after = StringsKt.substringAfter(text, "Service was working until: ", text);
                String workingUntil = StringsKt.substringBefore(after, "\n", after);
                AppLogger.logger.warn("OS KILL DETECTED: Service was working until ".concat(workingUntil));
                return true;
            }
            AppLogger.logger.debug("No OS kill detected - flag file not present");
            return false;
        } catch (Exception e) {
            AppLogger.logger.error("Error checking OS kill detection", new Object[0], e);
            return false;
        }
    }

    /** The service's names: the store whose key directory holds the flag file, and its normal stop. */
    public final DeviceStore getStore() {
        return env;
    }

    public final void stopTracking() {
        clearRunningFlag();
    }

    public final void clearRunningFlag() {
        try {
            File keyDirectory = ((SecureKeyStore) this.env).getKeyDirectory();
            File file = new File(keyDirectory, "xopoz-running-flag.txt");
            if (file.exists()) {
                file.delete();
                AppLogger.logger.info("Service life file deleted successfully");
            }
        } catch (Exception e) {
            AppLogger.logger.error("Failed to delete service life file", new Object[0], e);
        }
    }

    public final void writeCrashMarker(String reason, String details) {
        try {
            File keyDirectory = ((SecureKeyStore) this.env).getKeyDirectory();
            File file = new File(keyDirectory, "xopoz-last-crash.txt");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            String format = simpleDateFormat.format(new Date());
            // writeText overwrites the file, so it holds only the latest crash as one
            // time|reason|details line.
            FilesKt.writeText(file, format + "|" + reason + "|" + details, Charsets.UTF_8);
            AppLogger.logger.warn("Crash marker written: " + format + "|" + reason + "|" + details);
        } catch (Exception e) {
            AppLogger.logger.error("Failed to write crash marker", new Object[0], e);
        }
    }
}
