/*
 * Keeps a list of TeamInfo as JSON, encrypted with the local device key, in a file in the key
 * directory, and mirrors it in cachedTeams. Reads go through loadTeams: memory first, then the
 * file, whose result is then stored in memory. saveTeams writes the file before memory. memoryLock
 * guards the field and diskLock the file. The only nesting is diskLock then memoryLock, when
 * loadTeams calls clear, so diskLock must never be taken while memoryLock is held.
 */
package app.storage;

import com.calvivan.xopoz.model.Krypto;

import com.calvivan.xopoz.model.TeamInfo;



import app.location.DeviceStore;

import app.location.SecureKeyStore;

import app.logging.AppLogger;





import java.io.File;

import java.util.List;

// Encrypted on-disk cache of team data with an in-memory copy.
public final class TeamCache {
    public static final TeamCacheCompanion Companion = new TeamCacheCompanion();
    public final kotlinx.serialization.json.Json json;
    public final DeviceStore envData;
    public final File cacheFile;
    public final Object memoryLock;
    public final Object diskLock;
    public List cachedTeams;

    public TeamCache(final DeviceStore _envData) {
        this.envData = _envData;
        // ignoreUnknownKeys lets a file with fields the TeamInfo serializer does not know still
        // decode.
        this.json = kotlinx.serialization.json.JsonKt.Json(kotlinx.serialization.json.Json.Default, builder -> { builder.setIgnoreUnknownKeys(true); return kotlin.Unit.INSTANCE; });
        this.cacheFile = new File(((SecureKeyStore)_envData).getKeyDirectory(), "sec-cached-teaminfo.bin");
        this.memoryLock = new Object();
        this.diskLock = new Object();
    }

    // Overwrites the file contents before deleting it.
    public final void clear() {
        synchronized (this.memoryLock) {
            this.cachedTeams = null;
        }
        // Memory is already cleared, so a failure here leaves only the file behind.
        synchronized (this.diskLock) {
            try {
                if (this.cacheFile.exists()) {
                    final int n = (int)this.cacheFile.length();
                    if (n > 0) {
                        // The blank buffer matches the file length, so a 300-byte file is
                        // overwritten with 300 bytes of 0xFF before it is deleted.
                        final byte[] blank = new byte[n];
                        for (int i = 0; i < n; ++i) {
                            blank[i] = -1;
                        }
                        kotlin.io.FilesKt.writeBytes(this.cacheFile, blank);
                    }
                    this.cacheFile.delete();
                }
                AppLogger.Companion.debug("Team data cache cleared securely");
            }
            catch (final Exception ex) {
                AppLogger.Companion.error("Error clearing team data cache", new Object[0], ex);
            }
        }
    }

    /** The name the test screen reads the cached teams by. */
    public final List<TeamInfo> read() {
        return loadTeams();
    }

    /** The name the drawer's SOS cell reads the cached teams by. */
    public final List<TeamInfo> getTeams() {
        return loadTeams();
    }

    /**
     * Returns the cached list object itself when one is held; returns null when neither memory nor
     * a file has teams.
     */
    public final List<TeamInfo> loadTeams() {
        synchronized (this.memoryLock) {
            final List cachedTeams = this.cachedTeams;
            if (cachedTeams != null) {
                return cachedTeams;
            }
        }
        List list;
        synchronized (this.diskLock) {
            final boolean exists = this.cacheFile.exists();
            list = null;
            if (!exists) {
                return null;
            }
            try {
                // Decryption and JSON decoding happen here; kotlinx serialization errors extend
                // IllegalArgumentException, so bad JSON lands in the catch below too, while other
                // exceptions propagate.
                final List teams = (List)this.json.decodeFromString(kotlinx.serialization.builtins.BuiltinSerializersKt.ListSerializer(TeamInfo.Companion.serializer()), new String(Krypto.Companion.decryptMessage(kotlin.io.FilesKt.readBytes(this.cacheFile), ((SecureKeyStore)this.envData).getLocalDeviceKey()), kotlin.text.Charsets.UTF_8));
                AppLogger.Companion.debug("Retrieved " + teams.size() + " cached teams from disk");
                list = teams;
            }
            catch (final IllegalArgumentException ex) {
                AppLogger.Companion.warn(ex, "Stale sec-cached-teaminfo.bin (wrong device key) - hard-deleting");
                // clear runs while diskLock is held; Java monitors are reentrant, so it can take
                // diskLock again, and it also takes memoryLock inside.
                this.clear();
            }
        }
        synchronized (this.memoryLock) {
            // Only a successful read is cached, so after a miss or a wipe the next call checks the
            // disk again.
            if (list != null) {
                this.cachedTeams = list;
            }
        }
        return list;
    }

    /** The secIds of the cached teams, null when none are cached (the message pull worker, H4). */
    public final List<String> getTeamSecIds() {
        // A null result stays null; an empty team list gives an empty id list, with the order
        // kept.
        final List<TeamInfo> teams = loadTeams();
        if (teams == null) {
            return null;
        }
        final List<String> ids = new java.util.ArrayList<>();
        for (final TeamInfo team : teams) {
            ids.add(team.getSecId());
        }
        return ids;
    }

    public final boolean isCacheFresh() {
        return isFresh();
    }

    // Fresh means non-empty and modified within the last hour.
    public final boolean isFresh() {
        boolean fresh;
        synchronized (this.diskLock) {
            // 3600000 ms is one hour: a file modified 59 minutes ago (3540000 ms) is fresh, and
            // one modified 61 minutes ago is not.
            fresh = this.cacheFile.exists() && this.cacheFile.length() > 0L && System.currentTimeMillis() - this.cacheFile.lastModified() < 3600000L;
        }
        // Dropping the memory copy makes the next loadTeams read the file again.
        if (!fresh) {
            synchronized (this.memoryLock) {
                this.cachedTeams = null;
            }
        }
        AppLogger.Companion.debug("Cache is recent: " + fresh);
        return fresh;
    }

    public final void saveTeams(final List list) {
        // Errors from encryption or writing are not caught here, and memory then keeps the old
        // list, because it is updated only after the write succeeds.
        synchronized (this.diskLock) {
            final byte[] key = ((SecureKeyStore)this.envData).getLocalDeviceKey();
            final byte[] bytes = this.json.encodeToString((kotlinx.serialization.SerializationStrategy) kotlinx.serialization.builtins.BuiltinSerializersKt.ListSerializer(TeamInfo.Companion.serializer()), list).getBytes(kotlin.text.Charsets.UTF_8);
            kotlin.io.FilesKt.writeBytes(this.cacheFile, Krypto.Companion.encryptMessage(bytes, key));
            AppLogger.Companion.debug("Saved " + list.size() + " teams to cache");
        }
        synchronized (this.memoryLock) {
            this.cachedTeams = list;
        }
    }
}

// The static companion holder (it has no members).
final class TeamCacheCompanion {
}
