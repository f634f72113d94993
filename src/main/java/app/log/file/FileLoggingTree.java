/*
 * Timber tree that appends formatted lines to one file per day in a Logs folder under the
 * environment's key directory. The constructor prepares and probes that folder and prunes expired
 * files. Each log call resolves today's file through getCurrentLogFile, gets an append writer from
 * openWriter, then writes and flushes. Once the file passes the size limit, log closes the writer
 * and renames the file with rotateLog. currentDate, currentFile and currentWriter are shared
 * state; closeWriter clears the writer and file together, which makes the next call reopen. Write
 * failures are swallowed, so logging never throws to the caller.
 */
package app.log.file;

import timber.log.Timber;

import android.os.Build;
import android.util.Log;

import app.location.DeviceStore;
import app.location.SecureKeyStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

import kotlin.text.StringsKt;

public final class FileLoggingTree extends Timber.Tree {
    /**
     * Used only inside the synchronized log method, which matters because SimpleDateFormat
     * instances are not thread-safe.
     */
    public final SimpleDateFormat entryDateFormat;
    /**
     * Day stamp that both names the files and detects a day change; Locale.US keeps the digits
     * ASCII whatever the device locale.
     */
    public final SimpleDateFormat fileDateFormat;
    public final DeviceStore environment;
    /**
     * Open append writer for currentFile, or null after closeWriter or a failed open, which forces
     * openWriter to open a new one.
     */
    public FileWriter currentWriter;
    public final Object lock;
    public final File logDirectory;
    public File currentFile;
    /**
     * Day of currentFile; it stays null until the first getCurrentLogFile call, which is how that
     * call tells a first run from a day change.
     */
    public String currentDate;
    /**
     * deleteOldLogs turns this into a cutoff of 5 × 86400 × 1000 = 432,000,000 ms before now.
     */
    public final int maxFileAgeDays;
    /**
     * 20971520 = 20 × 1024 × 1024, so rotation starts once a file exceeds 20 MiB. The check runs
     * after each write, so a file can end slightly larger.
     */
    public final int maxFileSizeBytes;


    /**
     * envData must really be a SecureKeyStore, because its key directory is reached through a cast
     * that otherwise throws ClassCastException.
     */
    public FileLoggingTree(DeviceStore envData) {
        super();
        Intrinsics.checkNotNullParameter(envData, "envData");
        this.environment = envData;
        Locale locale = Locale.US;

        this.fileDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        this.entryDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", locale);
        this.logDirectory = new File(((SecureKeyStore) this.environment).getKeyDirectory(), "Logs");
        this.logDirectory.getAbsolutePath();
        this.maxFileAgeDays = 5;
        this.maxFileSizeBytes = 20971520;
        this.lock = new Object();
        this.logDirectory.getAbsolutePath();
        // When mkdirs fails the constructor still completes; log retries mkdirs before each write,
        // and any failure there is swallowed.
        if (!this.logDirectory.exists()) {
            boolean created = this.logDirectory.mkdirs();
            this.logDirectory.getAbsolutePath();
            if (!created) {
                File parentFile = this.logDirectory.getParentFile();
                if (parentFile != null) {
                    parentFile.exists();
                }
                File parentFile2 = this.logDirectory.getParentFile();
                if (parentFile2 != null) {
                    parentFile2.canWrite();
                }
            }
        } else {
            this.logDirectory.getAbsolutePath();
        }
        this.logDirectory.exists();
        this.logDirectory.isDirectory();
        this.logDirectory.canRead();
        this.logDirectory.canWrite();
        this.logDirectory.canExecute();
        File[] files = this.logDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.getName();
                file.length();
                file.canWrite();
            }
        }
        // Probe that the log directory is writable.
        try {
            // The name is fixed, so a leftover file from an earlier run makes createNewFile return
            // false; that file is then neither created nor deleted.
            File testFile = new File(this.logDirectory, "test_write.tmp");
            if (testFile.createNewFile()) {
                testFile.delete();
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Emulator checks; their results are not used.
        String fingerprint = Build.FINGERPRINT;
        Intrinsics.checkNotNullExpressionValue("FINGERPRINT", fingerprint);
        if (!StringsKt.startsWith(fingerprint, "generic", false) && !StringsKt.startsWith(fingerprint, "unknown", false)) {
            String model = Build.MODEL;
            Intrinsics.checkNotNullExpressionValue("MODEL", model);
            if (!StringsKt.contains(model, "google_sdk", false) && !StringsKt.contains(model, "Emulator", false) && !StringsKt.contains(model, "Android SDK built for x86", false)) {
                String manufacturer = Build.MANUFACTURER;
                Intrinsics.checkNotNullExpressionValue("MANUFACTURER", manufacturer);
                if (!StringsKt.contains(manufacturer, "Genymotion", false)) {
                    String brand = Build.BRAND;
                    Intrinsics.checkNotNullExpressionValue("BRAND", brand);
                    if (StringsKt.startsWith(brand, "generic", false)) {
                        String device = Build.DEVICE;
                        Intrinsics.checkNotNullExpressionValue("DEVICE", device);
                        if (!StringsKt.startsWith(device, "generic", false)) {
                            "google_sdk".equals(Build.PRODUCT);
                        }
                    } else {
                        "google_sdk".equals(Build.PRODUCT);
                    }
                }
            }
        }
        // Second pass over the same Logs path. Its probe name carries the current millisecond
        // time, so it cannot clash with test_write.tmp.
        File logsDir = new File(((SecureKeyStore) this.environment).getKeyDirectory(), "Logs");
        try {
            boolean dirReady = true;
            if (!logsDir.exists() && !logsDir.mkdirs()) {
                dirReady = false;
            }
            if (dirReady) {
                File probeFile = new File(logsDir, "test_" + System.currentTimeMillis() + ".tmp");
                try {
                    if (probeFile.createNewFile()) {
                        probeFile.delete();
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            logsDir.getAbsolutePath();
        } catch (Exception e) {
            e.getMessage();
        }
        this.logDirectory.getAbsolutePath();
        // Prunes expired files at start-up, before any write, instead of waiting for the first
        // rotation.
        deleteOldLogs();
    }

    // Simple name of the first stack frame outside logging and framework classes.
    public static String getCallerTag() {
        try {
            // Walks a fresh stack trace from the innermost frame outward. The first class outside
            // Timber, this tree, java., android. and kotlin. wins, and its simple name is
            // returned: app.ui.MainActivity gives MainActivity, and a nested Outer$Inner stays
            // Outer$Inner. With no such frame, or on any exception, the tag is Unknown.
            java.util.Iterator<StackTraceElement> it = Arrays.asList(new Throwable().getStackTrace()).iterator();
            while (it.hasNext()) {
                String className = ((StackTraceElement) it.next()).getClassName();
                Intrinsics.checkNotNull(className);
                if (!StringsKt.startsWith(className, "timber.log.", false) && !StringsKt.contains(className, "FileLoggingTree", false) && !StringsKt.contains(className, "Timber$", false) && !StringsKt.startsWith(className, "java.", false) && !StringsKt.startsWith(className, "android.", false) && !StringsKt.startsWith(className, "kotlin.", false)) {
                    return StringsKt.substringAfterLast(className, '.', className);
                }
            }
        } catch (Exception ignored) {
        }
        return "Unknown";
    }

    @Override
    protected final synchronized void log(int priority, String tag, String message, Throwable throwable) {
        String level;
        Intrinsics.checkNotNullParameter("message", message);
        try {
            // Resolved first; this File is the one measured after the write to decide on rotation.
            File currentLogFile = getCurrentLogFile();
            // Maps the Android Log priorities to levels: 2 VRB, 3 DBG, 4 INF, 5 WRN, 6 ERR, 7 AST,
            // anything else UNK.
            if (priority == 2) {
                level = "VRB";
            } else if (priority != 3) {
                if (priority == 4) {
                    level = "INF";
                } else if (priority == 5) {
                    level = "WRN";
                } else if (priority != 6) {
                    level = "AST";
                    if (priority != 7) {
                        level = "UNK";
                    }
                } else {
                    level = "ERR";
                }
            } else {
                level = "DBG";
            }
            // Explicit tags are used as given; only a null tag falls back to the class found on
            // the stack.
            if (tag == null) {
                tag = getCallerTag();
            }
            // Forces the tag to exactly 12 columns: LocationService becomes LocationServ, and Net
            // becomes Net followed by nine spaces.
            String truncatedTag = StringsKt.take(tag, 12);
            String paddedTag = StringsKt.padEnd(truncatedTag, 12, ' ');
            String timestamp = this.entryDateFormat.format(new Date());
            StringBuilder sb = new StringBuilder();
            // Builds lines like "[<timestamp>] [Net         ] [INF]  text". The extra space
            // appended below gives two spaces before the message, and a throwable's stack trace
            // follows on its own lines.
            sb.append("[" + timestamp + "] ");
            sb.append("[" + paddedTag + "] ");
            sb.append("[" + level + "] ");
            sb.append(" ");
            sb.append(message);
            if (throwable != null) {
                sb.append("\n");
                sb.append(Log.getStackTraceString(throwable));
            }
            sb.append("\n");
            String line = sb.toString();
            Intrinsics.checkNotNullExpressionValue("toString(...)", line);
            // The method already holds this monitor, so this block re-enters it; openWriter then
            // takes lock inside it.
            synchronized (this) {
                try {
                    if (!this.logDirectory.exists()) {
                        this.logDirectory.mkdirs();
                    }
                    FileWriter writer = openWriter();
                    if (writer != null) {
                        writer.write(line);
                        writer.flush();
                    }
                } catch (Exception e) {
                    this.logDirectory.exists();
                    this.logDirectory.canWrite();
                    e.getMessage();
                    // Rethrown only to reach the outer catch, which drops it, so a failed write
                    // also skips the rotation check.
                    throw e;
                }
            }
            // The writer is closed before the rename so the old file is not held open. Because
            // closeWriter clears currentFile, the next call recreates a fresh file under today's
            // plain name.
            if (currentLogFile.length() > this.maxFileSizeBytes) {
                closeWriter();
                rotateLog(currentLogFile);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void finalize() {
        // Best-effort release of the open writer when the tree is collected; failures are ignored.
        try {
            closeWriter();
        } catch (Exception ignored) {
        }
    }

    public final void deleteOldLogs() {
        try {
            long cutoff = System.currentTimeMillis() - ((this.maxFileAgeDays * 86400) * 1000L);
            File[] files = this.logDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        String name = file.getName();
                        Intrinsics.checkNotNullExpressionValue("getName(...)", name);
                        if (StringsKt.startsWith(name, "xopoz_", false)) {
                            String name2 = file.getName();
                            Intrinsics.checkNotNullExpressionValue("getName(...)", name2);
                            if (StringsKt.endsWith(name2, ".log", false) && file.lastModified() < cutoff && file.delete()) {
                                file.getName();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void closeWriter() {
        // The finally block resets the writer and file even when close throws. currentDate is
        // kept, so getCurrentLogFile rebuilds today's name instead of treating the next call as a
        // new day.
        synchronized (this.lock) {
            try {
                FileWriter fileWriter = this.currentWriter;
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (Exception ignored) {
            } finally {
                this.currentWriter = null;
                this.currentFile = null;
            }
        }
    }

    public final File getCurrentLogFile() {
        String today = this.fileDateFormat.format(new Date());
        // On a day change the old writer is closed and the cached file dropped; on the very first
        // call, when currentDate is null, there is nothing to close.
        if (!Intrinsics.areEqual(this.currentDate, today)) {
            if (this.currentDate != null) {
                closeWriter();
            }
            this.currentFile = null;
        }
        if (Intrinsics.areEqual(this.currentDate, today)) {
            File file = this.currentFile;
            if (file != null) {
                Intrinsics.checkNotNull(file);
                return file;
            }
        }
        // The name is xopoz_ plus the day stamp, e.g. xopoz_<yyyy-MM-dd>.log. A failed
        // createNewFile is ignored, since opening a FileWriter creates the file anyway.
        File logFile = new File(this.logDirectory, "xopoz_" + today + ".log");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            logFile.getAbsolutePath();
        }
        // Cached here, so later calls on the same day return the file without touching the disk
        // until closeWriter clears it.
        this.currentDate = today;
        this.currentFile = logFile;
        return logFile;
    }

    public final FileWriter openWriter() throws IOException {
        FileWriter fileWriter;
        synchronized (this.lock) {
            try {
                File currentLogFile = getCurrentLogFile();
                FileWriter existingWriter = this.currentWriter;
                // getCurrentLogFile has just stored its result in currentFile, so this test
                // reduces to currentWriter being null. closeWriter makes it null after a day
                // change or a rotation.
                if (existingWriter == null || !Intrinsics.areEqual(this.currentFile, currentLogFile)) {
                    FileWriter previousWriter = this.currentWriter;
                    if (previousWriter != null) {
                        previousWriter.close();
                    }
                    // Append mode keeps earlier entries when the same day's file is reopened, for
                    // instance after a restart.
                    this.currentWriter = new FileWriter(currentLogFile, true);
                    this.currentFile = currentLogFile;
                    currentLogFile.getName();
                }
                fileWriter = this.currentWriter;
            } catch (Exception ignored) {
                // On failure there is no writer and no cached file, and null is returned, which
                // makes log skip the write.
                FileWriter failedWriter = this.currentWriter;
                if (failedWriter != null) {
                    failedWriter.close();
                }
                this.currentWriter = null;
                this.currentFile = null;
                return null;
            }
        }
        return fileWriter;
    }

    public final void rotateLog(File logFile) {
        try {
            String name = logFile.getName();
            Intrinsics.checkNotNullExpressionValue("getName(...)", name);
            // xopoz_<day>.log splits into base xopoz_<day> and extension log. It is renamed to
            // xopoz_<day>_HHmmss.log with the current time, which still matches the pattern
            // deleteOldLogs prunes.
            String baseName = StringsKt.substringBeforeLast(name, ".", name);
            String name2 = logFile.getName();
            Intrinsics.checkNotNullExpressionValue("getName(...)", name2);
            String extension = StringsKt.substringAfterLast(name2, '.', "");
            String time = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
            logFile.renameTo(new File(this.logDirectory, baseName + "_" + time + "." + extension));
            // Pruning after each rotation bounds the folder by age even when the constructor does
            // not run again.
            deleteOldLogs();
        } catch (Exception ignored) {
        }
    }
}
