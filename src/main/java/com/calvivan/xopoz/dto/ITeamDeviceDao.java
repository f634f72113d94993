/*
 * Declares the asynchronous operations on team device records: insert if absent, update and
 * upsert, lookup by team or secId, listing and counting, delete by secId or by team, keeping a
 * given list for a team, and a position query given a raw since string. Each operation takes a
 * Continuation and returns Object.
 */
package com.calvivan.xopoz.dto;

import app.context.Continuation;

import java.util.List;

public interface ITeamDeviceDao {
    Object insertDeviceIfNotExists(TeamDeviceDto device, Continuation $completion);

    Object updateDevice(TeamDeviceDto device, Continuation $completion);

    Object upsertDevice(TeamDeviceDto device, Continuation $completion);

    Object getDevices(String teamSecId, Continuation $completion);

    Object getAllDevices(Continuation $completion);

    Object getDeviceBySecId(String secId, Continuation $completion);

    Object deleteDeviceBySecId(String secId, Continuation $completion);

    Object keepDevices(String teamSecId, List<String> list, Continuation $completion);

    Object deleteDevices(String teamSecId, Continuation $completion);

    Object getDeviceCount(Continuation $completion);

    Object getDevicesWithPositionsSinceRaw(String since, Continuation $completion);
}
