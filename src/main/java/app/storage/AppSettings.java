/*
 * Reads and writes the app's user settings through a DeviceStore, casting it to SecureKeyStore for
 * every typed save or read, so the store given must be a SecureKeyStore. The map style is kept per
 * map server under a key built from the selected server id. The trail length is kept twice, as a
 * serialized TrailSpan and as a total hour count; setTrailSpan writes both, and getTrailSpan
 * prefers the span and falls back to the hours. resetToDefaults rewrites every key it names, and
 * Prefs gives key-by-key access with caller-supplied defaults.
 */
package app.storage;

import com.calvivan.xopoz.model.TrailSpan;

import app.location.DeviceStore;

import app.location.SecureKeyStore;

import app.logging.AppLogger;



public final class AppSettings {
    public static final AppSettingsCompanion Companion = new AppSettingsCompanion();
    public final DeviceStore store;

    public AppSettings(final DeviceStore store) {
        this.store = store;
    }

    /** The settings that the store's saveX/getX2 helpers keep, read and written by key (the map, the service). */
    public final Prefs getPrefs() {
        // Builds a new Prefs on each call; the cast throws ClassCastException if store is not a
        // SecureKeyStore.
        return new Prefs((SecureKeyStore) store);
    }

    /**
     * Each getter passes the caller's default to the store, and putFloat writes through the
     * store's saveFloat.
     */
    public static final class Prefs {
        private final SecureKeyStore store;

        Prefs(final SecureKeyStore store) {
            this.store = store;
        }

        public String getString(final String key, final String defaultValue) {
            return store.getString2(key, defaultValue);
        }

        public boolean getBoolean(final String key, final boolean defaultValue) {
            return store.getBoolean2(key, defaultValue);
        }

        public int getInt(final String key, final int defaultValue) {
            // getInt2 takes the default before the key, the reverse of getString2 and getBoolean2.
            return store.getInt2(defaultValue, key);
        }

        public float getFloat(final String key, final float defaultValue) {
            // Reads the SharedPreferences file named after the package plus "_preferences", the
            // name PreferenceManager uses by default, instead of a getX2 helper; it sees
            // putFloat's value only if saveFloat writes to that same file.
            final android.content.Context context = store.getContext();
            return context.getSharedPreferences(context.getPackageName() + "_preferences", android.content.Context.MODE_PRIVATE).getFloat(key, defaultValue);
        }

        public void putFloat(final String key, final float value) {
            store.saveFloat(key, value);
        }
    }

    /** The settings view model's name of [store]. */
    public final DeviceStore getStorage() {
        return store;
    }

    /**
     * Writes each default in turn; if one write throws, the keys before it already hold defaults,
     * the later ones keep their old values, and the error is only logged.
     */
    public final void resetToDefaults() {
        final DeviceStore store = this.store;
        // The style key is selected_map_style_ plus the server id written just before it, so
        // getSelectedMapStyle reads that style back after a reset. trail_history_period is
        // emptied, so getTrailSpan falls back to the 12 hours written here.
        try {
            ((SecureKeyStore)store).saveFloat("map_center_latitude", Float.NaN);
            ((SecureKeyStore)store).saveFloat("map_center_longitude", Float.NaN);
            ((SecureKeyStore)store).saveInt(1, "refresh_period_minutes");
            ((SecureKeyStore)store).saveInt(12, "trail_duration_hours");
            ((SecureKeyStore)store).saveBoolean("grid_overlay_enabled", false);
            ((SecureKeyStore)store).saveBoolean("logging_enabled", true);
            ((SecureKeyStore)store).saveBoolean("sonar_sound_enabled", false);
            ((SecureKeyStore)store).saveBoolean("show_map_zoom_buttons", false);
            ((SecureKeyStore)store).saveBoolean("compass_enabled", true);
            ((SecureKeyStore)store).saveString("sonar_sound_filename", "Sonar 4.mp3");
            ((SecureKeyStore)store).saveInt(30, "data_retention_days");
            ((SecureKeyStore)store).saveString("user_name", "");
            ((SecureKeyStore)store).saveString("device_name", "");
            ((SecureKeyStore)store).saveString("device_ticker", "");
            ((SecureKeyStore)store).saveBoolean("allow_push_my_position", true);
            ((SecureKeyStore)store).saveFloat("map_zoom_level", 15.0f);
            ((SecureKeyStore)store).saveString("selected_map_server_id", "tiritix");
            ((SecureKeyStore)store).saveString("selected_map_style_tiritix", "europe-basic");
            ((SecureKeyStore)store).saveBoolean("do_not_track_before_enabled", false);
            ((SecureKeyStore)store).saveInt(8, "start_tracking_hour");
            ((SecureKeyStore)store).saveBoolean("do_not_track_after_enabled", false);
            ((SecureKeyStore)store).saveInt(18, "stop_tracking_hour");
            ((SecureKeyStore)store).saveInt(200, "map_cache_size_mb");
            ((SecureKeyStore)store).saveString("last_private_poi_group", "");
            ((SecureKeyStore)store).saveString("trail_history_period", "");
            AppLogger.Companion.info("Cleared all user settings - reset to defaults");
        }
        catch (final Exception ex) {
            AppLogger.Companion.error("Error clearing settings", new Object[0], ex);
        }
    }

    public final int getRefreshPeriodMinutes() {
        // The first argument is the default, so a missing key reads as 1.
        return ((SecureKeyStore)this.store).getInt2(1, "refresh_period_minutes");
    }

    public final String getSelectedMapServerId() {
        // An empty id makes getSelectedMapStyle read the bare key selected_map_style_.
        return ((SecureKeyStore)this.store).getString2("selected_map_server_id", "");
    }

    // The map style is stored per map server.
    public final String getSelectedMapStyle() {
        // For server id "abc" the key is selected_map_style_abc, so changing the server also
        // changes which style is returned.
        return ((SecureKeyStore)this.store).getString2("selected_map_style_".concat(this.getSelectedMapServerId()), "");
    }

    /** The drawer spinners' names of the selected map server and style. */
    public final String getMapServerId() { return getSelectedMapServerId(); }
    public final String getMapStyle() { return getSelectedMapStyle(); }
    /**
     * Order matters when changing both: setMapStyle stores under whichever server is selected at
     * the time of the call.
     */
    public final void setMapServerId(final String serverId) { setSelectedMapServerId(serverId); }
    public final void setMapStyle(final String style) { setSelectedMapStyle(style); }

    public final int getTrailDurationHours() {
        // A missing key reads as 12.
        return ((SecureKeyStore)this.store).getInt2(12, "trail_duration_hours");
    }

    // Falls back to the stored hour count when no serialized span exists.
    public final TrailSpan getTrailSpan() {
        // For example, an empty stored string with trail_duration_hours at 36 returns
        // TrailSpan.fromTotalHours(36).
        try {
            final String stored = ((SecureKeyStore)this.store).getString2("trail_history_period", "");
            if (stored.length() > 0) {
                return (TrailSpan) kotlinx.serialization.json.Json.Default.decodeFromString(TrailSpan.Companion.serializer(), stored);
            }
            return TrailSpan.Companion.fromTotalHours(this.getTrailDurationHours());
        }
        catch (final Exception ex) {
            // A read or parse error returns the default span (0 days, 12 hours), not the hour-count fallback.
            return new TrailSpan(0, 12);
        }
    }

    public final void setSelectedMapServerId(final String serverId) {
        final DeviceStore store = this.store;
        // Logs the old and the new id before saving; styles stay under their own server's key, so
        // the new server's earlier style, if any, becomes current.
        AppLogger.Companion.info("[MAP-SRV] setSelectedMapServerId: '" + ((SecureKeyStore)store).getString2("selected_map_server_id", "") + "' -> '" + serverId + "'");
        ((SecureKeyStore)store).saveString("selected_map_server_id", serverId);
    }

    public final void setSelectedMapStyle(final String style) {
        // The key comes from the server selected now, so the style is stored for that server only.
        final String selectedMapServerId = this.getSelectedMapServerId();
        final StringBuilder sb = new StringBuilder("selected_map_style_");
        sb.append(selectedMapServerId);
        final String key = sb.toString();
        final DeviceStore store = this.store;
        AppLogger.Companion.info("[MAP-SRV] setSelectedMapStyle[" + selectedMapServerId + "]: '" + ((SecureKeyStore)store).getString2(key, "") + "' -> '" + style + "'");
        ((SecureKeyStore)store).saveString(key, style);
    }

    /**
     * Writes the serialized span and then its total hours, so getTrailDurationHours and
     * getTrailSpan's fallback agree with the span.
     */
    public final void setTrailSpan(final TrailSpan trailSpan) {
        ((SecureKeyStore)this.store).saveString("trail_history_period", kotlinx.serialization.json.Json.Default.encodeToString(TrailSpan.Companion.serializer(), trailSpan));
        ((SecureKeyStore)this.store).saveInt(trailSpan.toTotalHours(), "trail_duration_hours");
    }
}

// The static companion holder (it has no members).
final class AppSettingsCompanion {
}
