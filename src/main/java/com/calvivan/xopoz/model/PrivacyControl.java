/*
 * Reads and writes privacy and tracking settings through the SecureKeyStore behind the given
 * AppSettings, each under its own fixed key. Getters pass a default to the store and, where
 * wrapped in try, return a fixed value on failure. Setters clamp numeric input before saving.
 * Error handling differs by method: most setters swallow store failures, while the push and
 * local-save setters and the local-save getter let failures reach the caller.
 */
package com.calvivan.xopoz.model;

import app.storage.AppSettings;

import app.location.SecureKeyStore;

public final class PrivacyControl {
    private final AppSettings settingsStorage;

    public PrivacyControl(AppSettings settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public final boolean isPushLocationAllowed() {
        boolean allowed;
        try {
            // An unset key reads as true through the default passed here, but a store failure
            // yields false instead of that default.
            allowed = ((SecureKeyStore) this.settingsStorage.store).getBoolean2("allow_push_my_position", true);
        } catch (Exception e) {
            allowed = false;
        }

        return allowed;
    }

    public final void setPushLocationAllowed(boolean allowed) {
        try {
            ((SecureKeyStore) this.settingsStorage.store).saveBoolean("allow_push_my_position", allowed);
        } catch (Exception e) {
            // The catch rethrows unchanged, so a store failure reaches the caller.
            throw e;
        }

    }

    public final boolean isLocalSaveAllowed() {
        // Unlike the other getters there is no catch, so a store failure propagates; true is
        // passed as the default.
        return ((SecureKeyStore) this.settingsStorage.store).getBoolean2("save_location_history", true);
    }

    public final void setLocalSaveAllowed(boolean allowed) {
        ((SecureKeyStore) this.settingsStorage.store).saveBoolean("save_location_history", allowed);
    }

    public final boolean isStartTrackTimeEnabled() {
        boolean enabled;
        try {
            enabled = ((SecureKeyStore) this.settingsStorage.store).getBoolean2("do_not_track_before_enabled", false);
        } catch (Exception e) {
            enabled = false;
        }

        return enabled;
    }

    public final void setStartTrackTimeEnabled(boolean enabled) {
        // A failed save is ignored, so the caller cannot tell the value did not persist.
        try {
            ((SecureKeyStore) this.settingsStorage.store).saveBoolean("do_not_track_before_enabled", enabled);
        } catch (Exception e) {
        }

    }

    public final boolean isStopTrackTimeEnabled() {
        boolean enabled;
        try {
            enabled = ((SecureKeyStore) this.settingsStorage.store).getBoolean2("do_not_track_after_enabled", false);
        } catch (Exception e) {
            enabled = false;
        }

        return enabled;
    }

    public final void setStopTrackTimeEnabled(boolean enabled) {
        try {
            ((SecureKeyStore) this.settingsStorage.store).saveBoolean("do_not_track_after_enabled", enabled);
        } catch (Exception e) {
        }

    }

    public final int getStartTrackingHour() {
        int hour;
        try {
            // getInt2 takes the default first and the key second; 8 is passed as the store's
            // default and is also returned when the read throws.
            hour = ((SecureKeyStore) this.settingsStorage.store).getInt2(8, "start_tracking_hour");
        } catch (Exception e) {
            hour = 8;
        }

        return hour;
    }

    // Stored hours are kept within 1..23
    public final void setStartTrackingHour(int hour) {
        try {
            // For example, 0 is saved as 1, 24 as 23, and 9 as 9.
            int validHour = 1;
            if (hour >= 1) {
                validHour = 23;
                if (hour <= 23) {
                    validHour = hour;
                }
            }

            ((SecureKeyStore) this.settingsStorage.store).saveInt(validHour, "start_tracking_hour");
        } catch (Exception e) {
        }

    }

    public final int getStopTrackingHour() {
        int hour;
        try {
            // 18 is passed as the store's default and is also returned when the read throws;
            // values read here are not re-clamped.
            hour = ((SecureKeyStore) this.settingsStorage.store).getInt2(18, "stop_tracking_hour");
        } catch (Exception e) {
            hour = 18;
        }

        return hour;
    }

    public final void setStopTrackingHour(int hour) {
        try {
            // The same 1..23 clamp as the start hour applies, so -5 is saved as 1 and 30 as 23.
            int validHour = 1;
            if (hour >= 1) {
                validHour = 23;
                if (hour <= 23) {
                    validHour = hour;
                }
            }

            ((SecureKeyStore) this.settingsStorage.store).saveInt(validHour, "stop_tracking_hour");
        } catch (Exception e) {
        }

    }

    public final int getTrailDuration() {
        int days;
        try {
            days = ((SecureKeyStore) this.settingsStorage.store).getInt2(30, "data_retention_days");
            // Unlike the hour getters, the stored value is clamped on read too, so a stored 0
            // reads as 1 and a stored 45 reads as 30.
            if (days < 1) {
                days = 1;
            } else if (days > 30) {
                days = 30;
            }
        } catch (Exception e) {
            days = 30;
        }

        return days;
    }

    public final void setTrailDuration(int days) {
        // Clamping runs before the try, so only the save itself is guarded; 0 is saved as 1 and 31
        // as 30.
        int validDays = 1;
        if (days >= 1) {
            validDays = 30;
            if (days <= 30) {
                validDays = days;
            }
        }

        try {
            ((SecureKeyStore) this.settingsStorage.store).saveInt(validDays, "data_retention_days");
        } catch (Exception e) {
        }

    }
}
