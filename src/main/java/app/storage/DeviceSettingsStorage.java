package app.storage;

import app.location.DeviceStore;
import app.location.SecureKeyStore;
import app.auth.ValueMapper;
import com.calvivan.xopoz.model.Device;
import com.calvivan.xopoz.model.DeviceDetails;

import java.io.File;

/**
 * Keeps the local device's DeviceDetails as plain JSON in the app files directory. All reads and
 * writes hold lock.
 */
public final class DeviceSettingsStorage {
    public final J3.p_2 json;
    public final Object lock;
    public final File settingsFile;

    public DeviceSettingsStorage(DeviceStore deviceStore) {
        m3.h_2.e("envData", deviceStore);
        this.json = r3.l_2.a(new ValueMapper(13));
        File filesDir = ((SecureKeyStore) deviceStore).context.getFilesDir();
        m3.h_2.b(filesDir);
        this.settingsFile = new File(filesDir, "local-device-settings.json");
        this.lock = new Object();
    }

    public final void clearSettings() {
        try {
            synchronized (this.lock) {
                // A missing file is not an error; nothing is deleted or logged.
                if (this.settingsFile.exists()) {
                    this.settingsFile.delete();
                    O3.c_2.a.a("DeviceSettingsStorage: Cleared local device settings");
                }
            }
        } catch (Exception e) {
            O3.c_2.a.c("DeviceSettingsStorage: Failed to clear device settings", new Object[0], e);
        }
    }

    public final DeviceDetails loadDeviceDetails() {
        DeviceDetails deviceDetails = null;
        try {
            synchronized (this.lock) {
                if (this.settingsFile.exists()) {
                    String jsonString = io.ktor.utils.io.q_2.C(this.settingsFile);
                    try {
                        J3.c_2 jsonCodec = this.json;
                        // The current DeviceDetails format is tried first; any parse failure falls
                        // back to the older Device format.
                        DeviceDetails deviceDetails2 = (DeviceDetails) jsonCodec.a(jsonString, DeviceDetails.Companion.serializer());
                        O3.c_2.a.a("DeviceSettingsStorage: Loaded device settings for " + deviceDetails2.getHardwareId());
                        deviceDetails = deviceDetails2;
                    } catch (Exception e) {
                        // Fall back to the older Device format and store it in the new one
                        try {
                            J3.c_2 jsonCodec2 = this.json;
                            Device device = (Device) jsonCodec2.a(jsonString, Device.Companion.serializer());
                            // Only the fields that DeviceDetails shares with Device are carried
                            // over.
                            DeviceDetails newDetails = new DeviceDetails(device.getHardwareId(), device.getSecId(), device.getManufacturer(), device.getModel(), device.getDisplayName(), device.getTicker(), device.getColor());
                            O3.c_2.a.a("DeviceSettingsStorage: Converted old Device format to DeviceDetails for " + newDetails.getHardwareId());
                            // saveDeviceDetails takes lock again; Java monitors are reentrant, so
                            // this does not block. After the save the file is in the new format,
                            // so the conversion runs only once.
                            saveDeviceDetails(newDetails);
                            deviceDetails = newDetails;
                        } catch (Exception e2) {
                            // A file that parses in neither format stays in place, and null is
                            // returned.
                            O3.c_2.a.c("DeviceSettingsStorage: Failed to parse device settings in any format", new Object[0], e2);
                        }
                    }
                } else {
                    O3.c_2.a.a("DeviceSettingsStorage: No local device settings file found");
                }
            }
        } catch (Exception e4) {
            O3.c_2.a.c("DeviceSettingsStorage: Failed to load device settings", new Object[0], e4);
        }
        // Null when the file is missing, unparseable, or reading it threw.
        return deviceDetails;
    }

    public final void saveDeviceDetails(DeviceDetails deviceDetails) {
        m3.h_2.e("deviceDetails", deviceDetails);
        try {
            synchronized (this.lock) {
                J3.c_2 jsonCodec = this.json;
                String string = jsonCodec.b(DeviceDetails.Companion.serializer(), deviceDetails);
                // Replaces the whole file. Errors are logged and swallowed.
                io.ktor.utils.io.q_2.M(this.settingsFile, string);
                O3.c_2.a.a("DeviceSettingsStorage: Saved device settings for " + deviceDetails.getHardwareId() + " - " + deviceDetails.getDisplayName());
            }
        } catch (Exception e) {
            O3.c_2.a.c("DeviceSettingsStorage: Failed to save device settings", new Object[0], e);
        }
    }
}
