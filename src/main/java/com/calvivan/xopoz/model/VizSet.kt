/*
 * Serializable bundle of team and POI-group visuals; both lists default to empty, so VizSet() is a
 * valid empty set.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable

@Serializable
data class VizSet(
    val teams: List<TeamViz> = emptyList(),
    val poiGroups: List<PoiGroupViz> = emptyList()
)
