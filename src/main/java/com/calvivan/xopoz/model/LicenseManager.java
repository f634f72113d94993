/*
 * Keeps the current license in static state and uses a timestamp file to track when a license was
 * last set, so callers can tell whether a fresh check is due. initialize must run first, because
 * it supplies the store whose key directory holds that file. Without it, every file helper sees a
 * null file, reads yield 0 and needsLicenseCheck answers true. setCurrentLicense stores the
 * license and writes the current time, and clearLicense drops both. While no license is held, the
 * query methods fall back to fixed defaults.
 */
package com.calvivan.xopoz.model;


import java.io.File;

import app.logging.AppLogger;

import app.location.DeviceStore;
import app.location.SecureKeyStore;


public final class LicenseManager {
    public static final LicenseManager INSTANCE = new LicenseManager();
    private static DeviceStore envData;
    private static final long LICENSE_CHECK_INTERVAL_MS = 1000L * 60L * 60L * 24L * 5L;//5 days
    private static License currentLicense;

    private LicenseManager() {
    }

    public final void initialize(DeviceStore envData) {
        LicenseManager.envData = envData;
        AppLogger.logger.info("LicenseManager initialized");
    }

    public final boolean allowsDeviceAddition(int currentDeviceCount) {
        License license = LicenseManager.currentLicense;
        if (license != null) {
            return license.allowsDeviceAddition(currentDeviceCount);
        } else {
            return false;
        }
    }

    public final void clearLicense() {
        LicenseManager.currentLicense = null;
        // Deleting the file makes the next needsLicenseCheck read 0, so it reports a check as due.
        this.clearLastLicenseCheck();
        AppLogger.logger.debug("LicenseManager: Cleared license data");
    }

    public final License getCurrentLicense() {
        return LicenseManager.currentLicense;
    }

    public final String getLicenseType() {
        License license = LicenseManager.currentLicense;
        if (license != null) {
            String licenseType = license.getLicenseType();
            if (licenseType != null) {
                return licenseType;
            }
        }

        return "Unknown";
    }

    /**
     * With no license the limit is one device, while allowsDeviceAddition answers false for any
     * count in that state.
     */
    public final int getMaxDevices() {
        int maxDevices;
        License license = LicenseManager.currentLicense;
        if (license != null) {
            maxDevices = license.getMaxDevices();
        } else {
            maxDevices = 1;
        }

        return maxDevices;
    }

    public final boolean hasActiveLicense() {
        boolean active;
        check: {
            License license = LicenseManager.currentLicense;
            if (license != null) {
                if (license.isUsable()) {
                    active = true;
                    break check;
                }
            }

            active = false;
        }

        return active;
    }

    public final boolean needsLicenseCheck() {
        long lastCheck;
        long now;
        long elapsed;
        try {
            lastCheck = this.getLastLicenseCheckTime();
            now = DateTime.Companion.now().toTimestamp();
            // If the stored time reads as 0 (file missing, unparsable or manager not initialized),
            // elapsed is the whole current timestamp, far above the threshold. A stored time later
            // than now gives a negative elapsed, which reports no check needed.
            elapsed = now - lastCheck;
            boolean needsCheck;
            // The test is strictly greater than 432,000,000 ms, so exactly five days elapsed still
            // reports false.
            if (elapsed > 1000L * 60L * 60L * 24L * 5L) {// 5 days
                needsCheck = true;
            } else {
                needsCheck = false;
            }

            // Integer division truncates for the log, so 4.9 days prints as 4.
            long days = elapsed / 86400000L;
            AppLogger.logger.info("LicenseManager: Last check " + days + " days ago, needs check: " + needsCheck);
            return needsCheck;
        } catch (Exception e) {
            AppLogger.logger.error("Error checking license check interval, defaulting to needs check", e);
            // Any failure while reading or computing is treated as a due check.
            return true;
        }
    }

    public final void setCurrentLicense(License license) {
        LicenseManager.currentLicense = license;
        // The license is stored before the timestamp is written, and the log line dereferences
        // license, so a non-null license is expected.
        this.saveLastLicenseCheck();
        AppLogger.logger.debug("LicenseManager: Set license " + license.getLicenseType() + " , expires: " + license.getExpirationDate().toIsoDate());
    }

    private final void saveLastLicenseCheck() {
        try {
            File file = this.getLicenseCheckFile();
            if (file != null) {
                long now = DateTime.Companion.now().toTimestamp();
                // The file holds only the decimal timestamp and is overwritten on every save;
                // getLastLicenseCheckTime trims it and parses it back.
                kotlin.io.FilesKt.writeText(file, String.valueOf(now), kotlin.text.Charsets.UTF_8);
                AppLogger.logger.info("LicenseManager: Saved last license check time: " + now);
            }
        } catch (Exception e) {
            AppLogger.logger.error("Failed to save last license check time", e);
        }

    }

    private final long getLastLicenseCheckTime() {
        try {
            File file = this.getLicenseCheckFile();
            if (file != null && file.exists()) {
                // Surrounding whitespace is trimmed; text that is not a whole long parses to null
                // and falls through to 0.
                Long lastCheck = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.trim((CharSequence) kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8)).toString());
                if (lastCheck != null) {
                    return lastCheck;
                }
            }
        } catch (Exception e) {
            AppLogger.logger.error("Error reading last license check time", e);
        }

        return 0L;
    }

    private final void clearLastLicenseCheck() {
        try {
            File file = this.getLicenseCheckFile();
            if (file != null && file.exists()) {
                file.delete();
                AppLogger.logger.info("LicenseManager: Cleared last license check file");
            }
        } catch (Exception e) {
            AppLogger.logger.error("Failed to clear last license check file", e);
        }

    }

    private final File getLicenseCheckFile() {
        try {
            DeviceStore env = LicenseManager.envData;
            if (env != null) {
                // The DeviceStore is cast to SecureKeyStore. If it is some other type, the cast
                // throws, the catch below logs it, and null is returned just as when the manager
                // is uninitialized.
                return new File(((SecureKeyStore) env).getKeyDirectory(), "last-lic-check.txt");
            } else {
                AppLogger.logger.warn("LicenseManager not initialized with envData");
                return null;
            }
        } catch (Exception e) {
            AppLogger.logger.error("Could not access cache directory for license check file", e);
            return null;
        }
    }
}
