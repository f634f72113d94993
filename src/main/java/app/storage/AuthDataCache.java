package app.storage;

import app.auth.ValueMapper;
import app.location.DeviceStore;
import app.location.SecureKeyStore;
import com.calvivan.xopoz.model.AuthData;
import com.calvivan.xopoz.model.Krypto;

import java.io.File;

/**
 * Keeps one AuthData on disk, encrypted with the local device key. Every file access holds lock,
 * so one instance never interleaves save, load and clear.
 */
public final class AuthDataCache {

    public final DeviceStore envData;
    public final File cacheFile;
    public final Object lock;
    public final J3.p_2 json;

    public AuthDataCache(DeviceStore deviceStore) {
        m3.h_2.e("_envData", deviceStore);
        this.envData = deviceStore;
        this.json = r3.l_2.a(new ValueMapper(12));
        this.cacheFile = new File(((SecureKeyStore) deviceStore).getKeyDirectory(), "sec-cached-authdata.bin");
        this.lock = new Object();
    }

    public final void clearCache() {
        try {
            synchronized (this.lock) {
                if (this.cacheFile.exists()) {
                    int length = (int) this.cacheFile.length();
                    if (length > 0) {
                        // Overwrite the contents before deleting the file
                        byte[] bArr = new byte[length];
                        for (int i = 0; i < length; i++) {
                            // Fills the file with 0xFF bytes before deleting it, so the old
                            // ciphertext is overwritten.
                            bArr[i] = -1;
                        }
                        io.ktor.utils.io.q_2.L(this.cacheFile, bArr);
                    }
                    this.cacheFile.delete();
                }
                // Logged after any successful pass, including when no file existed.
                O3.c_2.a.d("[AUTH] AuthData cache cleared securely");
            }
        } catch (Exception e) {
            O3.c_2.a.c("[AUTH] Failed to clear AuthData cache", new Object[0], e);
        }
    }

    public final AuthData loadAuthData() {
        try {
            synchronized (this.lock) {
                if (!this.cacheFile.exists()) {
                    return null;
                }
                byte[] encryptedData = io.ktor.utils.io.q_2.B(this.cacheFile);
                byte[] key = ((SecureKeyStore) this.envData).getLocalDeviceKey();
                // Only the local device key can decrypt this file, so a key change makes an
                // existing cache unreadable.
                byte[] decrypted = Krypto.Companion.decryptMessage(encryptedData, key);
                String jsonString = new String(decrypted, t3.a_2.a);
                J3.c_2 jsonCodec = this.json;
                jsonCodec.getClass();
                AuthData authData = (AuthData) jsonCodec.a(jsonString, AuthData.Companion.serializer());
                O3.c_2.a.a("[AUTH] AuthData retrieved successfully");
                return authData;
            }
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is treated as a key mismatch and the file is removed, so
            // later loads return null rather than failing again.
            O3.c_2.a.g(e, "[AUTH] Stale sec-cached-authdata.bin (wrong device key) - hard-deleting");
            clearCache();
        } catch (Exception e10) {
            O3.c_2.a.c("[AUTH] Failed to retrieve AuthData", new Object[0], e10);
        }
        // Every failure path returns null, just as a missing file does.
        return null;
    }

    /**
     * Overwrites any earlier cache. Failures are logged and swallowed, so the caller cannot tell
     * whether the write happened.
     */
    public final void saveAuthData(AuthData authData) {
        m3.h_2.e("authData", authData);
        try {
            synchronized (this.lock) {
                byte[] key = ((SecureKeyStore) this.envData).getLocalDeviceKey();
                J3.c_2 jsonCodec = this.json;
                jsonCodec.getClass();
                byte[] bytes = jsonCodec.b(AuthData.Companion.serializer(), authData).getBytes(t3.a_2.a);
                m3.h_2.d("getBytes(...)", bytes);
                byte[] encrypted = Krypto.Companion.encryptMessage(bytes, key);
                io.ktor.utils.io.q_2.L(this.cacheFile, encrypted);
                StringBuilder sb = new StringBuilder("[AUTH] AuthData cached securely for user: ");
                sb.append(authData.getUser().getDisplayName());
                O3.c_2.a.d(sb.toString());
            }
        } catch (Exception e) {
            O3.c_2.a.c("[AUTH] Failed to cache AuthData", new Object[0], e);
        }
    }
}
