/*
 * Keeps one license as pretty-printed JSON in license.json under the app's files directory, and
 * treats it as valid for 30 days after the file was last written. writeCache serializes the
 * license and overwrites the file, readCache decodes it only while isCacheFresh holds, and
 * clearCache deletes it. These four methods share one lock object, so reads, writes, deletes and
 * freshness checks in this instance do not interleave. Every failure is logged and turned into a
 * no-op, null or false instead of being thrown.
 */
package app.storage;

import app.logging.AppLogger;

import app.location.DeviceStore;
import app.location.SecureKeyStore;
import com.calvivan.xopoz.model.License;

import java.io.File;

/**
 * Local caching of license data
 */
public final class LicenseCache {
    public static final Companion Companion = new Companion();
    /**
     * 30 days × 86,400,000 ms per day = 2,592,000,000 ms. The value exceeds Integer.MAX_VALUE, so
     * it must be a long literal.
     */
    private static final long MONTH_IN_MILLIS = 2592000000L;
    public final File cacheFile;
    /**
     * Guards every access to cacheFile. readCache calls isCacheFresh while it already holds this
     * lock, which works because Java monitors are reentrant.
     */
    public final Object lock;
    /**
     * ignoreUnknownKeys lets a cached file that has keys License does not declare still decode.
     * prettyPrint writes the file indented.
     */
    public final kotlinx.serialization.json.Json json;

    public LicenseCache(DeviceStore envData) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(envData, "envData");
        // envData must actually be a SecureKeyStore, or this cast throws ClassCastException before
        // the cache is built.
        File filesDir = ((SecureKeyStore) envData).getContext().getFilesDir();
        kotlin.jvm.internal.Intrinsics.checkNotNull(filesDir);
        this.cacheFile = new File(filesDir, "license.json");
        this.lock = new Object();
        this.json = kotlinx.serialization.json.JsonKt.Json(kotlinx.serialization.json.Json.Default, builder -> { builder.setPrettyPrint(true); builder.setIgnoreUnknownKeys(true); return kotlin.Unit.INSTANCE; });
    }

    /** The settings screen's name of [writeCache]. */
    public final void saveLicense(License license) {
        writeCache(license);
    }

    /**
     * Replaces the whole file. This also moves the file's last-modified time to now, which
     * restarts the 30-day freshness window.
     */
    public final void writeCache(License license) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(license, "license");
        try {
            synchronized (this.lock) {
                kotlinx.serialization.json.Json jsonCodec = this.json;
                jsonCodec.getClass();
                String encoded = jsonCodec.encodeToString(License.Companion.serializer(), license);
                kotlin.io.FilesKt.writeText(this.cacheFile, encoded, kotlin.text.Charsets.UTF_8);
                AppLogger.logger.debug(
                        "License saved to cache: " + license.getLicenseType() + " expires " + license.getExpirationDate());
            }
        } catch (Exception e) {
            // Serialization and IO errors are swallowed here, so callers get no signal that the
            // license was not stored.
            AppLogger.logger.error("Error saving license to cache", new Object[0], e);
        }
    }

    /**
     * Returns null in three cases: there is no file, the file is older than 30 days, or a read or
     * decode error occurs. A stale file is left on disk.
     */
    public final License readCache() {
        try {
            synchronized (this.lock) {
                if (this.cacheFile.exists()) {
                    if (!isCacheFresh()) {
                        AppLogger.logger.debug("License cache expired, needs refresh");
                        return null;
                    }
                    String cached = kotlin.io.FilesKt.readText(this.cacheFile, kotlin.text.Charsets.UTF_8);
                    kotlinx.serialization.json.Json jsonCodec = this.json;
                    jsonCodec.getClass();
                    License license = (License) jsonCodec.decodeFromString(License.Companion.serializer(), cached);
                    AppLogger.logger.debug(
                            "Loaded license from cache: " + license.getLicenseType() + " expires " + license.getExpirationDate());
                    return license;
                }
                AppLogger.logger.debug("No license cache file found");
                return null;
            }
        } catch (Exception e) {
            AppLogger.logger.error("Error loading license from cache", new Object[0], e);
            return null;
        }
    }

    /**
     * Does nothing when the file is absent. Either way, a later readCache returns null.
     */
    public final void clearCache() {
        try {
            synchronized (this.lock) {
                if (this.cacheFile.exists()) {
                    this.cacheFile.delete();
                    AppLogger.logger.debug("License cache cleared");
                }
            }
        } catch (Exception e) {
            AppLogger.logger.error("Error clearing license cache", new Object[0], e);
        }
    }

    /**
     * Freshness depends only on the file's modification time, not on the license's own expiration
     * date. A file written 31 days ago is about 2,678,400,000 ms old, which is not below the
     * limit, so it is stale. A file exactly 30 days old is stale too, because the test is strict.
     */
    public final boolean isCacheFresh() {
        try {
            synchronized (this.lock) {
                if (this.cacheFile.exists()) {
                    long lastModified = this.cacheFile.lastModified();
                    // If the clock is behind the file's timestamp, the age is negative and still
                    // counts as fresh.
                    long ageMillis = System.currentTimeMillis() - lastModified;
                    boolean fresh = ageMillis < MONTH_IN_MILLIS;
                    if (!fresh) {
                        // Integer division drops the fraction, so an age of 45.9 days logs as 45.
                        AppLogger.logger.debug("License cache expired: file age " + (ageMillis / 86400000) + " days");
                    }
                    return fresh;
                }
                return false;
            }
        } catch (Exception e) {
            AppLogger.logger.error("Error checking cache validity", new Object[0], e);
            return false;
        }
    }

    // The static companion holder (it has no members).
    public static final class Companion {
    }
}
