/*
 * Declares the storage operations for geofence configuration records: insert and whole-record
 * update, active-flag change, deletion by id, team, age or all, and lookups by id, team, device,
 * point of interest, plus a count. Every method takes a trailing d_2 argument and returns an
 * untyped Object.
 */
package com.calvivan.xopoz.dto;

import b3.d_2;

/**
 * DAO for Geofence configurations.
 */
public interface IGeoFenceConfigDao {
    Object insertGeoFenceConfig(GeoFenceConfigDto config, d_2 continuation);

    Object updateGeoFenceConfig(GeoFenceConfigDto config, d_2 continuation);

    Object updateGeoFenceConfigActiveStatus(String geoFenceId, boolean isActive, String updatedBy, d_2 continuation);

    Object deleteGeoFenceConfig(String geoFenceId, d_2 continuation);

    Object deleteGeoFenceConfigsForTeam(String teamId, d_2 continuation);

    Object getGeoFenceConfigById(String geoFenceId, d_2 continuation);

    Object getAllGeoFenceConfigs(d_2 continuation);

    Object getActiveGeoFenceConfigs(d_2 continuation);

    Object getGeoFenceConfigsForTeam(String teamId, d_2 continuation);

    Object getActiveGeoFenceConfigsForDevice(String deviceId, d_2 continuation);

    Object getGeoFenceConfigsForPoi(String poiId, d_2 continuation);

    Object getGeoFenceConfigsMonitoringDevice(String deviceId, d_2 continuation);

    Object deleteAll(d_2 continuation);

    /**
     * The cutoff arrives as a String, not a numeric time, so this signature does not fix its
     * format.
     */
    Object deleteOlderThan(String olderThanTimestamp, d_2 continuation);

    Object getGeoFenceConfigCount(d_2 continuation);
}
