package app.storage

import app.location.DeviceStore
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.UserProfile
import kotlinx.serialization.json.Json
import app.logging.AppLogger
import java.io.File

/**
 * ────────────────────────────────────────────────────────────────────────
 * StorageLayer for user profile (displayName, ticker).
 * Stores whichever user is currently logged in.
 *
 * The "synced" field indicates whether the local data has been sent to the server:
 *   - false: Modified locally, needs to be sent to server
 *   - true : Successfully synced with server (no action needed)
 *
 * Workflow:
 *   1. User edits profile → save(profile) with synced=false → flag set
 *   2. The profile is sent to the server
 *   3. On success: markSynced(profile) → flag becomes true
 */
class UserProfileStorage(envData: DeviceStore) {
    companion object {
        private const val FILENAME = "user_profile.json"
    }
    /**
     * Unknown keys are ignored so that files holding extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * The file lives in the app's internal files directory.
     */
    private val profileFile = File(envData.context.filesDir, FILENAME)
    /**
     * This lock serialises file access only among callers of this instance.
     */
    private val lock = Any()

    /**
     * Load the currently logged-in user's profile (or create default if missing).
     * The profile includes a "synced" flag indicating whether local changes
     * have been successfully sent to the server.
     */
    fun load(): UserProfile = try {
        // save() takes the same lock inside this block. JVM monitors are reentrant, so the nested
        // call does not deadlock.
        synchronized(lock) {
            if (profileFile.exists()) {
                val text = profileFile.readText()
                json.decodeFromString(UserProfile.serializer(), text)
            } else {
                // Create default profile from currently logged-in MainUser
                val user = MainUser.INSTANCE.currentUser
                // The new default is written immediately with synced=false, so it counts as a
                // pending change.
                UserProfile(
                    userSecId = user.secId,
                    displayName = user.displayName,
                    ticker = "GU",  // Default ticker for new users
                    syncedToServer = false,
                ).also { save(it) }
            }
        }
    } catch (e: Exception) {
        // A read or decode failure returns a default without writing it. The unreadable file stays
        // on disk until the next save or markSynced.
        AppLogger.error("Error loading user profile, creating default", throwable = e)
        val user = MainUser.INSTANCE.currentUser
        UserProfile(
            userSecId = user.secId,
            displayName = user.displayName,
            ticker = "GU",  // Default ticker for new users
            syncedToServer = false,
        )
    }

    /**
     * Mark the current profile as synced to the server.
     * Call this after successfully updating the profile on the server.
     */
    fun markSynced(profile: UserProfile) {
        try {
            synchronized(lock) {
                // This writes the given profile as-is, replacing whatever the file holds. It does
                // not re-read the current file.
                val synced = profile.copy(syncedToServer = true)
                val text = json.encodeToString(UserProfile.serializer(), synced)
                profileFile.writeText(text)
                AppLogger.debug("User profile marked as synced to server")
            }
        } catch (e: Exception) {
            AppLogger.error("Error marking profile as synced", throwable = e)
        }
    }

    /**
     * Clear the profile file from storage.
     * Call this on logout to remove user-specific data.
     */
    fun clear() {
        try {
            synchronized(lock) {
                if (profileFile.exists()) {
                    profileFile.delete()
                    AppLogger.debug("UserProfileStorage: Cleared user profile file")
                }
            }
        } catch (e: Exception) {
            AppLogger.error("Error clearing user profile", throwable = e)
        }
    }

    /**
     * Stores the name and ticker the server has just accepted (a null ticker keeps the stored one),
     * marked synced.
     */
    fun saveUserProfile(displayName: String, ticker: String?) {
        val current = load()
        markSynced(current.copy(displayName = displayName, ticker = ticker ?: current.ticker))
    }

    /**
     * Save the current user's profile.
     * Always stamps lastUpdated = now (UTC ISO) and sets synced = false
     * since local changes haven't been sent to the server yet.
     */
    fun save(profile: UserProfile) {
        try {
            synchronized(lock) {
                // Every save resets synced to false, so markSynced is the only path that stores
                // true.
                val stamped = profile.copy(
                    lastUpdated = DateTime.nowIsoUtc(),
                    syncedToServer = false  // Local changes not yet sent to server
                )
                val text = json.encodeToString(UserProfile.serializer(), stamped)
                profileFile.writeText(text)
                AppLogger.debug(
                    "User profile saved locally: ${stamped.displayName} (${stamped.ticker}), " +
                    "lastUpdated: ${stamped.lastUpdated}"
                )
            }
        } catch (e: Exception) {
            // Errors are only logged, so callers cannot tell that the write failed.
            AppLogger.error("Error saving user profile", throwable = e)
        }
    }
}
