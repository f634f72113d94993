/*
 * Holds one track row: its group, display settings, visibility and summary statistics with a
 * bounding box; id defaults to 0 and durationSec may be null.
 */
package com.calvivan.xopoz.dto

data class TrackDto(
    val id: Int = 0,
    val groupId: Int,
    val name: String,
    val color: Int,
    val opacity: Byte,
    val thickness: Float,
    val lineStyle: String,
    val isVisible: Boolean,
    val pointCount: Int,
    val distance: Double,
    val bboxMinLat: Double,
    val bboxMaxLat: Double,
    val bboxMinLon: Double,
    val bboxMaxLon: Double,
    val importedAt: String,
    val durationSec: Long?
)
