/*
 * Clears the shared storage hub's session; logout runs it on the IO dispatcher.
 */
package app.auth

import app.storage.StorageHubProvider

internal suspend fun clearDatabaseJob() {
    StorageHubProvider.get().clearSession()
}
