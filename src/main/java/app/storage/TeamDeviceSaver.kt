/*
 * Writes team devices from TeamDeviceSec models into the Room tables: one upserted device row per
 * device plus its position fixes. The device whose id equals envData's active device id is
 * skipped. Each device is handled inside its own try, so one failing device is logged and the
 * others still save. The outer try guards the active-id lookup and the final summary log.
 */
package app.storage

import com.calvivan.xopoz.dto.TeamDeviceDto
import com.calvivan.xopoz.dto.TeamPozSecDto
import com.calvivan.xopoz.model.TeamDeviceSec

/**
 * Saves a list of team devices to ROOM database
 * @param devices List of team devices to save
 */
suspend fun StorageHub.saveTeamDevices(
    devices: List<TeamDeviceSec>
) {
    // Catches failures outside the per-device handling, such as reading the active device id.
    try {

        // Get main device ID to exclude from saving
        val mainDeviceSecId = envData.getActiveDevSecId()
        // These counters feed only the summary log. savedCount counts upserted devices, and
        // withPositionsCount counts those that also had positions.
        var savedCount = 0
        var withPositionsCount = 0

        for (device in devices) {
            try {
                 // Skip main device - it's stored in device table, not team_devices
                if (device.deviceSecId == mainDeviceSecId) {
                    logger.debug("    Skipping main device ${device.deviceSecId} - not stored in team_devices table")
                    continue
                }

                // 1. Save device record
                database.teamDeviceDao().upsertDevice(
                    TeamDeviceDto(
                        teamSecId = device.teamSecId,
                        deviceSecId = device.deviceSecId,
                        manufacturerName = device.manufacturer,
                        modelName = device.model,
                        displayName = device.displayName,
                        ticker = device.ticker,
                        color = device.color,
                        ownerSecId = device.ownerSecId,
                        ownerDisplayName = device.ownerDisplayName,
                        ownerTicker = device.ownerTicker,
                        lastActiveTimestamp = device.lastActive.toTimestamp()
                    )
                )
                // Counted before the positions are written, so a device whose position insert then
                // fails still counts as saved.
                savedCount++

                // 2. Save positions
                if (device.pozSecs.isNotEmpty()) {
                    withPositionsCount++
                    val positionDtos = device.pozSecs.map { position ->
                        TeamPozSecDto(
                            teamSecId = device.teamSecId,
                            deviceSecId = device.deviceSecId,
                            timestamp = position.timestamp.toIsoDateTime(),
                            xordb64 = position.coordinates.dataBase64,
                            accuracy = position.accuracy,
                            batteryLevel = position.batteryLevel
                        )
                    }
                    database.teamPozSecDao().insertPositions(positionDtos)

                    logger.debug("    Added ${positionDtos.size} positions for device ${device.deviceSecId}")
                }

            } catch (e: Exception) {
                // Logs the team id and ticker, then moves on to the next device. The device row
                // may already be stored when only its positions failed.
                logger.error("Error processing device ${device.teamSecId}.${device.ticker}: ${e.message}", throwable = e)
            }
        }

        logger.info("---- Saved $savedCount team devices to ROOM database ($withPositionsCount with new positions)")

    } catch (e: Exception) {
        logger.error("Failed to save team devices to ROOM database", throwable = e)
    }
}
