/*
 * Two-way sync of the point tree. It reads the local root and fetches the server root; if the
 * fetch fails it logs and returns before anything changes. It merges the two roots, stores the
 * merged result locally, then pushes it back only when some merged group is missing on the server
 * or is newer locally. All exceptions are caught and logged, so callers never see a failure.
 */
package app.points.coroutines

import api.ApiFailure
import api.ApiSuccess
import app.log.AppLogger
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun poiSyncCoroutine(fragment: PointsFragment) {
    AppLogger.logger.info("SyncData() - Starting POI sync")

    try {
        val localRoot = fragment._poiLocalRepo.getPoiRoot()

        val serverResult = fragment._apiService.getPoiRoot()
        val serverData = when (serverResult) {
            is ApiSuccess -> serverResult.value
            is ApiFailure -> {
                AppLogger.logger.warn("SyncData() - Failed to get server data: ${serverResult.message}")
                return
            }
        }
        AppLogger.logger.info("SyncData() - Got server data: ${serverData.groups.size} folders")

        // The merged root is saved locally before any push, so a rejected or failed push still
        // leaves the merged data on the device.
        val mergedRoot = localRoot.mergeRoot(serverData)
        fragment._poiLocalRepo.syncFromRoot(mergedRoot)

        val serverGroupKeys = serverData.groups
            .map { Pair(it.secId, it.ownerSecId) }
            .toMutableList()

        // Push when a merged group is missing on the server or is newer locally
        val needsServerUpdate = mergedRoot.groups.any { localRootFolder ->
            val serverRootFolder = serverData.groups.firstOrNull { serverRootFolder ->
                Pair(serverRootFolder.secId, serverRootFolder.ownerSecId) == Pair(
                    localRootFolder.secId,
                    localRootFolder.ownerSecId
                )
            }
            // Groups are matched by the pair of secId and ownerSecId. For example, a local
            // timestamp of 2000 against a server one of 1500 triggers a push, while equal
            // timestamps do not.
            serverRootFolder == null || localRootFolder.updatedAt.toTimestamp() > serverRootFolder.updatedAt.toTimestamp()
        }
        // An empty merged root is never pushed, so an empty local and server state causes no
        // upload.
        if (mergedRoot.groups.isNotEmpty() && needsServerUpdate) {
            when (val result = fragment._apiService.updatePoiRoot(mergedRoot)) {
                is ApiSuccess -> {
                    if (result.value) {
                        AppLogger.logger.info("SyncData() - Successfully pushed local changes to server")
                    } else {
                        AppLogger.logger.warn("SyncData() - Server rejected push (returned false)")
                    }
                }
                is ApiFailure -> {
                    AppLogger.logger.warn("SyncData() - Failed to push to server: ${result.message}")
                }
            }
        }
        AppLogger.logger.info("SyncData() - POI sync completed successfully")
    } catch (e: Exception) {
        AppLogger.logger.error("Error in SyncData()", e)
    }
}
