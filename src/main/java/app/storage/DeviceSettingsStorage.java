/*
 * Keeps the local device's DeviceDetails as pretty-printed JSON in local-device-settings.json in
 * the app files directory, with every read, write and delete under one lock object. Loading
 * decodes the DeviceDetails shape first; if that fails it tries the older Device shape, converts
 * it and writes it back in the new shape. read and load simply delegate to loadDeviceDetails.
 * Failures are logged instead of thrown, so load gives null and save or clear return quietly.
 */
package app.storage;

import app.logging.AppLogger;

import app.location.DeviceStore;
import app.location.SecureKeyStore;
import com.calvivan.xopoz.model.Device;
import com.calvivan.xopoz.model.DeviceDetails;

import java.io.File;

public final class DeviceSettingsStorage {
    public final kotlinx.serialization.json.Json json;
    public final Object lock;
    public final File settingsFile;

    public DeviceSettingsStorage(DeviceStore deviceStore) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStore, "envData");
        // ignoreUnknownKeys tolerates extra fields; prettyPrint only changes how saved files look.
        this.json = kotlinx.serialization.json.JsonKt.Json(kotlinx.serialization.json.Json.Default, builder -> { builder.setIgnoreUnknownKeys(true); builder.setPrettyPrint(true); return kotlin.Unit.INSTANCE; });
        // deviceStore must be a SecureKeyStore, and a null files directory makes checkNotNull
        // throw, so construction fails in either case.
        File filesDir = ((SecureKeyStore) deviceStore).getContext().getFilesDir();
        kotlin.jvm.internal.Intrinsics.checkNotNull(filesDir);
        this.settingsFile = new File(filesDir, "local-device-settings.json");
        this.lock = new Object();
    }

    /**
     * The debug line is logged only when a file was there to delete.
     */
    public final void clearSettings() {
        try {
            synchronized (this.lock) {
                if (this.settingsFile.exists()) {
                    this.settingsFile.delete();
                    AppLogger.logger.debug("DeviceSettingsStorage: Cleared local device settings");
                }
            }
        } catch (Exception e) {
            AppLogger.logger.error("DeviceSettingsStorage: Failed to clear device settings", new Object[0], e);
        }
    }

    /** The name the test screen reads the local device by. */
    public final DeviceDetails read() {
        return loadDeviceDetails();
    }

    /** The map's name for {@link #loadDeviceDetails()}. */
    public final DeviceDetails load() {
        return loadDeviceDetails();
    }

    /**
     * Returns null when the file is missing, cannot be read, or matches neither JSON shape.
     */
    public final DeviceDetails loadDeviceDetails() {
        DeviceDetails deviceDetails = null;
        try {
            synchronized (this.lock) {
                if (this.settingsFile.exists()) {
                    String jsonString = kotlin.io.FilesKt.readText(this.settingsFile, kotlin.text.Charsets.UTF_8);
                    try {
                        kotlinx.serialization.json.Json jsonCodec = this.json;
                        DeviceDetails deviceDetails2 = (DeviceDetails) jsonCodec.decodeFromString(DeviceDetails.Companion.serializer(), jsonString);
                        AppLogger.logger.debug("DeviceSettingsStorage: Loaded device settings for " + deviceDetails2.getHardwareId());
                        deviceDetails = deviceDetails2;
                    } catch (Exception e) {
                        // Fall back to the older Device format and store it in the new one
                        try {
                            kotlinx.serialization.json.Json jsonCodec2 = this.json;
                            Device device = (Device) jsonCodec2.decodeFromString(Device.Companion.serializer(), jsonString);
                            // The seven Device fields map one-to-one, in this order, onto the
                            // DeviceDetails constructor; reordering them would put values in the
                            // wrong slots.
                            DeviceDetails newDetails = new DeviceDetails(device.getHardwareId(), device.getSecId(), device.getManufacturer(), device.getModel(), device.getDisplayName(), device.getTicker(), device.getColor());
                            AppLogger.logger.debug("DeviceSettingsStorage: Converted old Device format to DeviceDetails for " + newDetails.getHardwareId());
                            // saveDeviceDetails takes the same lock again while it is held here;
                            // Java monitors are re-entrant, so this does not block. If that save
                            // fails it only logs, the converted details are still returned, and
                            // the next load converts again.
                            saveDeviceDetails(newDetails);
                            deviceDetails = newDetails;
                        } catch (Exception e2) {
                            AppLogger.logger.error("DeviceSettingsStorage: Failed to parse device settings in any format", new Object[0], e2);
                        }
                    }
                } else {
                    AppLogger.logger.debug("DeviceSettingsStorage: No local device settings file found");
                }
            }
        } catch (Exception e4) {
            AppLogger.logger.error("DeviceSettingsStorage: Failed to load device settings", new Object[0], e4);
        }
        return deviceDetails;
    }

    /**
     * Overwrites the whole file with the new JSON; the debug line includes the hardware id and
     * display name.
     */
    public final void saveDeviceDetails(DeviceDetails deviceDetails) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceDetails, "deviceDetails");
        try {
            synchronized (this.lock) {
                kotlinx.serialization.json.Json jsonCodec = this.json;
                String string = jsonCodec.encodeToString(DeviceDetails.Companion.serializer(), deviceDetails);
                kotlin.io.FilesKt.writeText(this.settingsFile, string, kotlin.text.Charsets.UTF_8);
                AppLogger.logger.debug("DeviceSettingsStorage: Saved device settings for " + deviceDetails.getHardwareId() + " - " + deviceDetails.getDisplayName());
            }
        } catch (Exception e) {
            AppLogger.logger.error("DeviceSettingsStorage: Failed to save device settings", new Object[0], e);
        }
    }
}
