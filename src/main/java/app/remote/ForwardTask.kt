/*
 * Deletes a stored device by id through the client's deviceIdSource, cast to SecureKeyStore.
 */
package app.remote

import app.location.SecureKeyStore

suspend fun XopozApiClient.forgetDevice(deviceSecId: String) {
    (deviceIdSource as SecureKeyStore).deleteDevice(deviceSecId)
}
