/*
 * Caches one AuthData in sec-cached-authdata.bin. Saving turns it into JSON, then UTF-8 bytes,
 * then encrypts them with the device key from the SecureKeyStore; loading runs the same steps
 * backwards. Save, load and clear each do their file work while synchronized on the lock object,
 * so within one instance these steps do not interleave. Nothing is thrown to callers: every
 * failure is logged, and load returns null when there is no file or it cannot be read back.
 */
package app.storage;

import app.logging.AppLogger;

import app.location.DeviceStore;
import app.location.SecureKeyStore;
import com.calvivan.xopoz.model.AuthData;
import com.calvivan.xopoz.model.Krypto;

import java.io.File;

public final class AuthDataCache {

    public final DeviceStore envData;
    public final File cacheFile;
    public final Object lock;
    /**
     * ignoreUnknownKeys lets a file written with extra fields still decode.
     */
    public final kotlinx.serialization.json.Json json;

    public AuthDataCache(DeviceStore deviceStore) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceStore, "_envData");
        this.envData = deviceStore;
        this.json = kotlinx.serialization.json.JsonKt.Json(kotlinx.serialization.json.Json.Default, builder -> { builder.setIgnoreUnknownKeys(true); return kotlin.Unit.INSTANCE; });
        // The DeviceStore passed in must be a SecureKeyStore; the constructor casts it, and a
        // ClassCastException follows otherwise.
        this.cacheFile = new File(((SecureKeyStore) deviceStore).getKeyDirectory(), "sec-cached-authdata.bin");
        this.lock = new Object();
    }

    /**
     * Writes 0xFF over every byte of the file before deleting it; a 48-byte file gets 48 bytes of
     * 0xFF. An empty file is deleted without the overwrite, and the info line is logged even when
     * no file existed.
     */
    public final void clearCache() {
        try {
            synchronized (this.lock) {
                if (this.cacheFile.exists()) {
                    int length = (int) this.cacheFile.length();
                    if (length > 0) {
                        // Overwrite the contents before deleting the file
                        byte[] bArr = new byte[length];
                        for (int i = 0; i < length; i++) {
                            bArr[i] = -1;
                        }
                        kotlin.io.FilesKt.writeBytes(this.cacheFile, bArr);
                    }
                    this.cacheFile.delete();
                }
                AppLogger.logger.info("[AUTH] AuthData cache cleared securely");
            }
        } catch (Exception e) {
            AppLogger.logger.error("[AUTH] Failed to clear AuthData cache", new Object[0], e);
        }
    }

    public final AuthData loadAuthData() {
        try {
            synchronized (this.lock) {
                if (!this.cacheFile.exists()) {
                    return null;
                }
                byte[] encryptedData = kotlin.io.FilesKt.readBytes(this.cacheFile);
                // The key is fetched on every call, so a changed device key affects the very next
                // load.
                byte[] key = ((SecureKeyStore) this.envData).getLocalDeviceKey();
                byte[] decrypted = Krypto.Companion.decryptMessage(encryptedData, key);
                String jsonString = new String(decrypted, kotlin.text.Charsets.UTF_8);
                kotlinx.serialization.json.Json jsonCodec = this.json;
                jsonCodec.getClass();
                AuthData authData = (AuthData) jsonCodec.decodeFromString(AuthData.Companion.serializer(), jsonString);
                AppLogger.logger.debug("[AUTH] AuthData retrieved successfully");
                return authData;
            }
        } catch (IllegalArgumentException e) {
            // Any IllegalArgumentException deletes the file, including kotlinx
            // SerializationException from a body that decrypts but does not parse; other
            // exceptions leave the file in place.
            AppLogger.logger.warn(e, "[AUTH] Stale sec-cached-authdata.bin (wrong device key) - hard-deleting");
            // clearCache runs after the synchronized block has been left, and takes the lock again
            // itself.
            clearCache();
        } catch (Exception e10) {
            AppLogger.logger.error("[AUTH] Failed to retrieve AuthData", new Object[0], e10);
        }
        return null;
    }

    public final void saveAuthData(AuthData authData) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(authData, "authData");
        try {
            synchronized (this.lock) {
                byte[] key = ((SecureKeyStore) this.envData).getLocalDeviceKey();
                kotlinx.serialization.json.Json jsonCodec = this.json;
                jsonCodec.getClass();
                byte[] bytes = jsonCodec.encodeToString(AuthData.Companion.serializer(), authData).getBytes(kotlin.text.Charsets.UTF_8);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                byte[] encrypted = Krypto.Companion.encryptMessage(bytes, key);
                // writeBytes replaces the whole file, so only the latest AuthData is kept.
                kotlin.io.FilesKt.writeBytes(this.cacheFile, encrypted);
                StringBuilder sb = new StringBuilder("[AUTH] AuthData cached securely for user: ");
                sb.append(authData.getUser().getDisplayName());
                AppLogger.logger.info(sb.toString());
            }
        } catch (Exception e) {
            AppLogger.logger.error("[AUTH] Failed to cache AuthData", new Object[0], e);
        }
    }
}
