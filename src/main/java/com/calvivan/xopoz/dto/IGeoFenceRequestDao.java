/*
 * Declares the storage operations for GeoFenceRequestDto records: insert, update, lookups by id,
 * device or team, active filters, counting, and deletes by id, team, age and departed devices.
 * Every method returns Object and takes a trailing d_2 parameter whose type argument names the
 * value produced. Update and delete methods produce Integer and the count produces Long.
 */
package com.calvivan.xopoz.dto;

import Y2.v_2;

import androidx.annotation.NonNull;

import app.context.d_2;

import java.util.List;

public interface IGeoFenceRequestDao {

    /**
     * Insert, full update and the team delete produce v_2 rather than a row count.
     */
    Object insertGeoFenceRequest(@NonNull GeoFenceRequestDto geofenceRequest, @NonNull d_2<? super v_2> $completion);

    Object getAllGeoFenceRequests(@NonNull d_2<? super List<GeoFenceRequestDto>> $completion);

    Object getGeoFenceRequestById(@NonNull String geofenceId, @NonNull d_2<? super GeoFenceRequestDto> $completion);

    Object getGeoFenceRequestsMonitoringDevice(@NonNull String deviceSecId, @NonNull d_2<? super List<GeoFenceRequestDto>> $completion);

    Object getGeoFenceRequestsForTeam(@NonNull String teamSecId, @NonNull d_2<? super List<GeoFenceRequestDto>> $completion);

    /**
     * The requester id and the list of device ids are passed together to a single call.
     */
    Object deleteRulesForDepartedDevices(@NonNull String requesterDeviceSecId, @NonNull List<String> latestDeviceSecIds, @NonNull d_2<? super Integer> $completion);

    Object deleteGeoFenceRequest(@NonNull String geofenceId, @NonNull d_2<? super Integer> $completion);

    /**
     * Both status updates take a deviceId alongside the geofenceId and produce an Integer.
     */
    Object updateGeoFenceRequestActiveStatus(@NonNull String geofenceId, boolean isActive, @NonNull String deviceId, @NonNull d_2<? super Integer> $completion);

    Object updateGeoFenceRequestDeniedStatus(@NonNull String geofenceId, boolean isDenied, @NonNull String deviceId, @NonNull d_2<? super Integer> $completion);

    Object getActiveGeoFenceRequestsForDevice(@NonNull String deviceId, @NonNull d_2<? super List<GeoFenceRequestDto>> $completion);

    Object deleteAll(@NonNull d_2<? super Integer> $completion);

    Object getActiveGeoFenceRequests(@NonNull d_2<? super List<GeoFenceRequestDto>> $completion);

    Object updateGeoFenceRequest(@NonNull GeoFenceRequestDto geofenceRequest, @NonNull d_2<? super v_2> $completion);

    Object getGeoFenceRequestCount(@NonNull d_2<? super Long> $completion);

    Object deleteGeoFenceRequestsForTeam(@NonNull String teamSecId, @NonNull d_2<? super v_2> $completion);

    /**
     * The threshold is passed as a String, not as a number.
     */
    Object deleteOlderThan(@NonNull String thresholdTimestamp, @NonNull d_2<? super Integer> $completion);
}
