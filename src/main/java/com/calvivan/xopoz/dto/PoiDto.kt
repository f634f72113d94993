/*
 * Immutable record of one point of interest: its coordinates, radius, group link, last update and
 * sent flag.
 */
package com.calvivan.xopoz.dto

data class PoiDto(
    val id: Long = 0,
    val secId: String,
    val groupLocalId: Long,
    val name: String = "",
    val description: String = "",
    val latitude: Double,
    val longitude: Double,
    val radius: Int,
    val updatedAt: Long,
    val updatedBy: String,
    val isSent: Boolean = false
)
