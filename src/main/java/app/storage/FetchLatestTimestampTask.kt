/*
 * Reads the latest stored position timestamp, parses it into a DateTime, publishes it to the
 * shared SyncRepository.lastSync and returns it.
 */
package app.storage

import com.calvivan.xopoz.model.DateTime

class FetchLatestTimestampTask(
    private val repository: SyncRepository
) {
    suspend fun run(): DateTime? {
        val dao = repository.database.teamPozSecDao()
        val lastSync = dao.getLatestTimestamp()?.let { DateTime.fromIsoString(it) }
        // Assigned even when null, so the shared value clears when nothing is stored.
        SyncRepository.lastSync = lastSync
        return lastSync
    }
}
