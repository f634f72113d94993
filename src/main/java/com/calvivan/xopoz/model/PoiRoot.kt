/*
 * Holds POI groups with a root timestamp and merges a local root with a server copy. mergeRoot
 * pairs groups by (secId, ownerSecId), keeps unpaired groups unchanged and hands each pair to
 * mergeGroup, which builds on the later-stamped group and settles points by secId. Each merged
 * group and the merged root take the newest timestamp beneath them.
 */
package com.calvivan.xopoz.model

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class PoiRoot(
    val groups: List<PoiGroup>,
    @Serializable(with = DateTimeSerializer::class)
    val updatedAt: DateTime = DateTime.now()
) {

    /**
     * Filters on every call; an unknown teamSecId yields an empty list.
     */
    fun getSharedGroupsForTeam(teamSecId: String): List<PoiGroup> {
        return groups.filter { group ->
            !group.isPrivate &&
                    group.teamSecId == teamSecId
        }
    }

    fun getNextGroupId(): String =
       UUID.randomUUID().toString()

    val privateGroups: List<PoiGroup>
        get() = groups.filter { it.isPrivate }

    val sharedGroups: List<PoiGroup>
        get() = groups.filter { !it.isPrivate }

    private fun mergeGroup(groupA: PoiGroup, groupB: PoiGroup): PoiGroup {
        // Ties go to groupA, so the local group passed by mergeRoot wins equal timestamps.
        val (newerGroup, olderGroup) =
            if (groupA.updatedAt.toTimestamp() >= groupB.updatedAt.toTimestamp()) {
                groupA to groupB
            } else {
                groupB to groupA
            }

        // Indexes the older group's points by secId for lookup.
        val newerPointsById = olderGroup.points.associateBy { it.secId }

        // Only the newer group's point ids are kept; an older point replaces its match only when
        // strictly later, e.g. 180 beats 150.
        val mergedPoints = newerGroup.points
            .map { point ->
                val matchingPoint = newerPointsById[point.secId]
                if (matchingPoint != null && point.updatedAt.toTimestamp() < matchingPoint.updatedAt.toTimestamp()) {
                    matchingPoint
                } else {
                    point
                }
            }

        val latestPointUpdatedAt = mergedPoints.maxOfOrNull { it.updatedAt.toTimestamp() } ?: 0L
        // The group stamp becomes the later of itself and its points: group 200 with newest point
        // 250 gives 250, and with no points it keeps its own stamp.
        val mergedGroupUpdatedAt = maxOf(newerGroup.updatedAt.toTimestamp(), latestPointUpdatedAt)

        return newerGroup.copy(
            points = mergedPoints,
            updatedAt = DateTime.fromTimestamp(mergedGroupUpdatedAt),
        )
    }

    fun mergeRoot(server: PoiRoot): PoiRoot {
        // An empty local root stamped no earlier than the server's wins outright, dropping the
        // server's groups.
        if (this.groups.isEmpty() && server.groups.isNotEmpty() &&
            this.updatedAt.toTimestamp() >= server.updatedAt.toTimestamp()) {
            return PoiRoot(groups = emptyList(), updatedAt = this.updatedAt)
        }
        // Groups are matched by (secId, ownerSecId)
        val localGroupsByKey = groups.associateBy { group -> Pair(group.secId, group.ownerSecId) }
        val serverGroupsByKey = server.groups.associateBy { group -> Pair(group.secId, group.ownerSecId) }
        val mergedGroups = (localGroupsByKey.keys + serverGroupsByKey.keys)
            .map { key ->
                val localGroup = localGroupsByKey[key]
                val serverGroup = serverGroupsByKey[key]
                when {
                    // Keys come from one map or the other, so both lookups are never null
                    // together.
                    localGroup == null -> serverGroup!!
                    serverGroup == null -> localGroup
                    else -> mergeGroup(localGroup, serverGroup)
                }
            }

        val latestGroupUpdatedAt = mergedGroups.maxOfOrNull { it.updatedAt.toTimestamp() }

        return PoiRoot(
            groups = mergedGroups,
            updatedAt = latestGroupUpdatedAt?.let { DateTime.fromTimestamp(it) } ?: DateTime.Min
        )
    }

}
