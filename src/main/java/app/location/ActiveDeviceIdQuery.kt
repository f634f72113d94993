package app.location

/**
 * Reads DB for active device.
 */
suspend fun DatabaseHolder.getActiveDeviceSecId(): String? {
    // Step 1: Load the database connection
    val database = this.database.value

    // Step 2: Query for active device
    return database.localDeviceDao().getActiveDeviceSecId()
}
