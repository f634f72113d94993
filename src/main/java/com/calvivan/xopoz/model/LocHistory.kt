/*
 * Groups one user's and device's positions, exposing the whole list and its final entry.
 */
package com.calvivan.xopoz.model

data class LocHistory(
    val userId: String,
    val deviceId: String,
    val teamId: String?,
    val positions: List<PozCore>
) {
    /**
     * last() throws on an empty positions list.
     */
    val currentPosition: PozCore
        get() = positions.last()

    val trackPositions: List<PozCore>
        get() = positions
}
