/*
 * Declares the stored team-position operations: inserting one or many positions, reading them by
 * device or after a timestamp, reading the latest timestamp and the row count, and deleting by
 * age, device, team, timestamps or a kept device list. Every method takes a d_2 and returns
 * Object.
 */
package com.calvivan.xopoz.dto;

import app.context.d_2;

import java.util.List;

public interface ITeamPozSecDao {
    Object insertPosition(TeamPozSecDto position, d_2 continuation);

    Object insertPositions(List<TeamPozSecDto> positions, d_2 continuation);

    Object getPositionsByDevice(String deviceSecId, d_2 continuation);

    Object getPositionsSince(String sinceTimestamp, d_2 continuation);

    Object getLatestTimestamp(d_2 continuation);

    // Deletes the team's positions of every device that is not in the given list.
    Object keepPositionsByTeam(String teamSecId, List<String> deviceSecIds, d_2 continuation);

    Object deleteOlderThan(String cutoffTimestamp, d_2 continuation);

    Object deletePositionsByDevice(String deviceSecId, d_2 continuation);

    Object deletePositionsByTeam(String teamSecId, d_2 continuation);

    Object deleteByTimestampsForDevice(String teamSecId, String deviceSecId, List<String> timestamps, d_2 continuation);

    Object getPositionCount(d_2 continuation);
}
