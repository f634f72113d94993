/*
 * Track group record whose id defaults to 0; createdAt is held as text.
 */
package com.calvivan.xopoz.dto

data class TrackGroupDto(
    val id: Int = 0,
    val name: String,
    val createdAt: String,
)
