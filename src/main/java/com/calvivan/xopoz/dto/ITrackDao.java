/*
 * Declares the track operations: reading all tracks, one by id, a group or only the visible ones,
 * inserting, updating, deleting one track or a group, and changing visibility or display settings.
 * Every method takes a d_2 and returns Object.
 */
package com.calvivan.xopoz.dto;

import app.context.d_2;

public interface ITrackDao {
    Object getAll(d_2 continuation);

    Object getById(int id, d_2 continuation);

    Object insert(TrackDto track, d_2 continuation);

    Object update(TrackDto track, d_2 continuation);

    Object delete(int id, d_2 continuation);

    Object deleteByGroup(int groupId, d_2 continuation);

    Object getByGroup(int groupId, d_2 continuation);

    Object getAllVisible(d_2 continuation);

    Object updateVisible(int id, boolean visible, d_2 continuation);

    Object updateDisplaySettings(int id, String color, int lineWidth, byte lineStyle, float alpha, String iconBase64, d_2 continuation);
}
