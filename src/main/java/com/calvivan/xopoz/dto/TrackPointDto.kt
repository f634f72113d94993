/*
 * One track point tied to its track by trackId; altitude and gpxTime may be null.
 */
package com.calvivan.xopoz.dto

data class TrackPointDto(
    val id: Int = 0,
    val trackId: Int,
    val lat: Double,
    val lon: Double,
    val altitude: Double?,
    val gpxTime: String?,
    val seq: Int,
)
