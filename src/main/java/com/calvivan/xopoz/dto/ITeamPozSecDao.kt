package com.calvivan.xopoz.dto

interface ITeamPozSecDao {
    suspend fun insertPosition(dto: TeamPozSecDto)

    suspend fun insertPositions(positions: List<TeamPozSecDto>)

    suspend fun getPositionsByDevice(deviceSecId: String): List<TeamPozSecDto>

    suspend fun getPositionsSince(timestamp: String): List<TeamPozSecDto>

    suspend fun getLatestTimestamp(): String?

    // Deletes the team's positions of every device that is not in the given list.
    suspend fun keepPositionsByTeam(teamSecId: String, keep: List<String>): Int

    /**
     * Strict cutoff: rows whose timestamp equals the cutoff are kept.
     */
    suspend fun deleteOlderThan(timestamp: String): Int

    suspend fun deletePositionsByDevice(deviceSecId: String): Int

    suspend fun deletePositionsByTeam(teamSecId: String)

    /**
     * Deletes only rows that match the team, the device and one of the listed timestamps. An empty
     * list deletes nothing.
     */
    suspend fun deleteByTimestampsForDevice(teamSecId: String, deviceSecId: String, timestamps: List<String>): Int

    suspend fun getPositionCount(): Long
}
