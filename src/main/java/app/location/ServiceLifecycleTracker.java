package app.location;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.ktor.utils.io.FileTextIo;
import logging.AppLogger;
import runtime.Intrinsics;
import text.TextUtils2;

/**
 * Records service lifecycle through marker files in the key directory of the environment, which
 * must be a SecureKeyStore or every call fails.
 */
public final class ServiceLifecycleTracker {
    public static final ServiceLifecycleTrackerCompanion Companion = new ServiceLifecycleTrackerCompanion();
    public final DeviceStore env;

    public ServiceLifecycleTracker(DeviceStore envData) {
        Intrinsics.checkNotNullParameter("envData", envData);
        this.env = envData;
    }

    /**
     * A running-flag file still present means the service stopped without clearing it. Any
     * exception is logged and reported as no kill.
     */
    public final boolean detectOsKill() {
        try {
            File keyDirectory = ((SecureKeyStore) this.env).getKeyDirectory();
            File file = new File(keyDirectory, "xopoz-running-flag.txt");
            if (file.exists()) {
                // Keeps only the text after the "working until" label, up to the first line break.
                String workingUntil = TextUtils2.substringBefore(TextUtils2.substringAfter(FileTextIo.readText(file), "Service was working until: "), "\n");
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

    /**
     * Does nothing when the flag is absent. Errors are logged, never thrown.
     */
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

    /**
     * Overwrites the previous marker with a single "time|reason|details" record, using the
     * device's default locale and time zone for the time.
     */
    public final void writeCrashMarker(String reason, String details) {
        try {
            File keyDirectory = ((SecureKeyStore) this.env).getKeyDirectory();
            File file = new File(keyDirectory, "xopoz-last-crash.txt");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            String format = simpleDateFormat.format(new Date());
            FileTextIo.writeText(file, format + "|" + reason + "|" + details);
            AppLogger.logger.warn("Crash marker written: " + format + "|" + reason + "|" + details);
        } catch (Exception e) {
            AppLogger.logger.error("Failed to write crash marker", new Object[0], e);
        }
    }
}
