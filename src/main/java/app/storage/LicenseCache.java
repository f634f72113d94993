package app.storage;

import app.auth.ValueMapper;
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
     * Thirty days: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms.
     */
    private static final long MONTH_IN_MILLIS = 2592000000L;
    public final File cacheFile;
    /**
     * Guards every write, read, delete and age check of cacheFile; it is per instance, so two
     * caches on the same file do not exclude each other.
     */
    public final Object lock;
    public final J3.p_2 json;

    public LicenseCache(DeviceStore envData) {
        m3.h_2.e("envData", envData);
        // envData must be a SecureKeyStore, otherwise the cast throws before any file is touched;
        // this is outside any catch.
        File filesDir = ((SecureKeyStore) envData).context.getFilesDir();
        m3.h_2.b(filesDir);
        this.cacheFile = new File(filesDir, "license.json");
        this.lock = new Object();
        this.json = r3.l_2.a(new ValueMapper(14));
    }

    public final void writeCache(License license) {
        m3.h_2.e("license", license);
        // Failures are logged and swallowed, so callers cannot tell whether the write happened.
        try {
            synchronized (this.lock) {
                J3.c_2 jsonCodec = this.json;
                jsonCodec.getClass();
                String encoded = jsonCodec.b(License.Companion.serializer(), license);
                io.ktor.utils.io.q_2.M(this.cacheFile, encoded);
                O3.c_2.a.a(
                        "License saved to cache: " + license.getLicenseType() + " expires " + license.getExpirationDate());
            }
        } catch (Exception e) {
            O3.c_2.a.c("Error saving license to cache", new Object[0], e);
        }
    }

    public final License readCache() {
        try {
            synchronized (this.lock) {
                if (this.cacheFile.exists()) {
                    // A stale file is left in place and null returned; the next write replaces it.
                    // isCacheFresh takes the same lock again, which Java allows on one thread.
                    if (!isCacheFresh()) {
                        O3.c_2.a.a("License cache expired, needs refresh");
                        return null;
                    }
                    String cached = io.ktor.utils.io.q_2.C(this.cacheFile);
                    J3.c_2 jsonCodec = this.json;
                    jsonCodec.getClass();
                    License license = (License) jsonCodec.a(cached, License.Companion.serializer());
                    O3.c_2.a.a(
                            "Loaded license from cache: " + license.getLicenseType() + " expires " + license.getExpirationDate());
                    return license;
                }
                O3.c_2.a.a("No license cache file found");
                return null;
            }
        } catch (Exception e) {
            // Unreadable or malformed JSON also yields null, the same as having no cache.
            O3.c_2.a.c("Error loading license from cache", new Object[0], e);
            return null;
        }
    }

    public final void clearCache() {
        try {
            synchronized (this.lock) {
                if (this.cacheFile.exists()) {
                    this.cacheFile.delete();
                    O3.c_2.a.a("License cache cleared");
                }
            }
        } catch (Exception e) {
            O3.c_2.a.c("Error clearing license cache", new Object[0], e);
        }
    }

    public final boolean isCacheFresh() {
        try {
            synchronized (this.lock) {
                if (this.cacheFile.exists()) {
                    // Age comes from the file's modification time, so each writeCache restarts the
                    // 30 days.
                    long lastModified = this.cacheFile.lastModified();
                    long ageMillis = System.currentTimeMillis() - lastModified;
                    // Strict comparison: a file exactly 30 days old is stale. A modification time
                    // in the future gives a negative age and counts as fresh.
                    boolean fresh = ageMillis < MONTH_IN_MILLIS;
                    if (!fresh) {
                        // Integer division truncates, so an age of 31.9 days logs 31.
                        O3.c_2.a.a("License cache expired: file age " + (ageMillis / 86400000) + " days");
                    }
                    return fresh;
                }
                return false;
            }
        } catch (Exception e) {
            O3.c_2.a.c("Error checking cache validity", new Object[0], e);
            return false;
        }
    }
}
