/*
 * Declares the position store operations. Every call except insertPosition is scoped to one
 * device's localId. Timestamps are passed as strings to select ranges, track which rows were
 * pushed and delete rows. Each method takes a trailing d_2 argument and returns Object.
 */
package com.calvivan.xopoz.dto;

import app.context.d_2;

public interface IMainUserPozSecDao {
    Object insertPosition(MainUserPozSecDto position, d_2 c);
    Object getLatestPosition(long localId, d_2 c);
    Object getPositionsFromTimestamp(long localId, String sinceTimestamp, d_2 c);
    Object getUnpushedPositions(long localId, d_2 c);
    Object markAsPushed(long localId, String timestamp, d_2 c);
    Object deleteOlderThan(long localId, String olderThanTimestamp, d_2 c);
    Object deleteAllForDevice(long localId, d_2 c);
    Object getPositionCount(long localId, d_2 c);

    Object getAllPositions(long localId, d_2 c);

    Object deleteByTimestamp(long localId, String timestamp, d_2 c);

    Object getPositionsBetween(long localId, String startTimestamp, String endTimestamp, d_2 c);

    /**
     * These are list versions of markAsPushed and deleteByTimestamp, applied to many timestamps
     * under a single localId.
     */
    Object markMultipleAsPushed(long localId, java.util.List<String> timestamps, d_2 c);

    Object deleteByTimestamps(long localId, java.util.List<String> timestamps, d_2 c);

    Object overwriteAllWithFakeData(long localId, String n, d_2 c);
}
