/*
 * Syncs the member store, passing the access key as given, null included.
 */
package app.core

import app.storage.StorageHubProvider

suspend fun offlineSyncCoroutine(userAccessKey: String?) = StorageHubProvider.get().memberStore.sync(userAccessKey)
