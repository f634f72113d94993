/*
 * Keeps points of interest (POIs) and the groups (folders) holding them in a local database
 * through two DAOs, and converts between DTO rows and model objects with the companion's extension
 * functions. Local edits set isSent to false. syncFromRoot writes server state with isSent true
 * and prunes sent groups that the server no longer lists. markPoiSent and markGroupSent set the
 * flag after an upload. The push and sync methods launch fire-and-forget coroutines on the IO
 * dispatcher, and most of their jobs are handed this repository. Most lookups by secId or name
 * scan the full getAll() list in memory.
 */
package app.storage

import api.ApiService
import app.core.ColorPalette
import app.logging.AppLogger
import com.calvivan.xopoz.dto.PoiDto
import com.calvivan.xopoz.dto.PoiGroupDto
import com.calvivan.xopoz.dto.XopozDatabase
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GeoZone
import com.calvivan.xopoz.model.MainUser
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.PoiGroup
import com.calvivan.xopoz.model.PoiRoot
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

class PoiRepository(val db: XopozDatabase) {

    /**
     * This is a getter, so db.poiDao() is called on each use rather than stored once; the same
     * holds for poiGroupDao.
     */
    private val poiDao get() = db.poiDao()
    private val poiGroupDao get() = db.poiGroupDao()

    suspend fun getAllPois(): List<Poi> = poiDao.getAll().map { it.toPoi() }

    /** The names the geofencing screens call these by. */
    suspend fun getAll(): List<Poi> = getAllPois()
    /**
     * This non-suspending pass-through goes to the companion's exact-coordinate match.
     */
    fun findMatchingPoi(pois: List<Poi>, zone: GeoZone): Poi? = findPoiAtLocation(pois, zone)

    /**
     * It runs one POI query per group, so the cost grows with the number of groups; a group with
     * no rows gets an empty points list.
     */
    suspend fun getAllGroups(): List<PoiGroup> =
        poiGroupDao.getAll().map { group ->
            val pois = poiDao.getByGroupLocalId(group.id).map { it.toPoi() }
            group.toPoiGroup(pois)
        }

    suspend fun getPoiRoot(): PoiRoot {
        val groupDtos = poiGroupDao.getAll()
        val groups = groupDtos.map { group ->
            val pois = poiDao.getByGroupLocalId(group.id).map { it.toPoi() }
            group.toPoiGroup(pois)
        }
        // Only group timestamps count here, not POI timestamps. With no groups, maxOfOrNull gives
        // null and the value falls back to DateTime.Min. For example, groups stamped 100 and 250
        // yield DateTime.fromTimestamp(250).
        val lastUpdate = groupDtos
            .maxOfOrNull { it.updatedAt }
            ?.let { DateTime.fromTimestamp(it) }
            ?: DateTime.Min
        return PoiRoot(groups, lastUpdate)
    }

    suspend fun getGroupNamesByTeam(teamSecId: String): List<String> =
        poiGroupDao.getByTeamSecId(teamSecId).map { it.name }

    /**
     * Unsent groups come back without their POIs, because an empty list is passed to the
     * conversion.
     */
    suspend fun getUnsentGroups(): List<PoiGroup> =
        poiGroupDao.getUnsent().map { it.toPoiGroup(emptyList()) }

    /**
     * Each row is paired with its model, so callers keep the DTO's local id and group link next to
     * the Poi.
     */
    suspend fun getUnsentPois(): List<Pair<PoiDto, Poi>> =
        poiDao.getUnsent().map { it to it.toPoi() }

    /**
     * This overload always saves into a private folder with no team.
     */
    suspend fun savePoi(
        lat: Double,
        lon: Double,
        accuracyMeters: Int,
        folderName: String,
        locationName: String
    ): Poi = savePoi(lat, lon, accuracyMeters, folderName, locationName, true, null)

    suspend fun savePoi(
        lat: Double,
        lon: Double,
        accuracyMeters: Int,
        folderName: String,
        locationName: String,
        isPrivate: Boolean,
        teamSecId: String?
    ): Poi {
        // The folder is matched on name, privacy and team together, so a private folder and a
        // shared folder with the same name stay apart. If none matches, one is created and all
        // groups are re-read to get its local id; first() throws NoSuchElementException if that
        // re-read still finds no match.
        val group = poiGroupDao.getAll().firstOrNull {
            it.name == folderName && it.isPrivate == isPrivate && it.teamSecId == teamSecId
        } ?: run {
            if (isPrivate)
                createPrivateGroup(folderName)
            else
                createSharedGroup(folderName, teamSecId!!)
            poiGroupDao.getAll().first {
                it.name == folderName && it.isPrivate == isPrivate && it.teamSecId == teamSecId
            }
        }

        // One timestamp stamps both the new POI and its folder, so the two carry the same
        // updatedAt.
        val now = DateTime.now()
        val newPoi = Poi(
            secId = UUID.randomUUID().toString(),
            name = locationName,
            description = "",
            latitude = lat,
            longitude = lon,
            radius = accuracyMeters,
            updatedAt = now,
            updatedBy = MainUser.INSTANCE.currentUser.displayName
        )
        poiDao.insert(newPoi.toPoiDto(group.id))
        // Bumping the folder's updatedAt makes getPoiRoot and getLatestUpdatedAt reflect this
        // save.
        poiGroupDao.update(
            group.copy(updatedAt = now.toTimestamp())
        )
        AppLogger.logger.info("Saved new POI: ${newPoi.name} to folder '$folderName' at location=AVAILABLE")
        return newPoi
    }

    suspend fun updatePoi(poi: Poi): Boolean {
        // The POI is matched by secId across all rows. The stored row keeps its local id and
        // group, and isSent is reset to false so the row counts as unsent again.
        val existing = poiDao.getAll().firstOrNull { it.secId == poi.secId }
        if (existing == null) {
            AppLogger.logger.warn("POI with ID ${poi.secId} not found for update")
            return false
        }

        // Whatever updatedAt the caller passed is replaced with the current time.
        val updated = poi.copy(updatedAt = DateTime.now())
        poiDao.update(updated.toPoiDto(existing.groupLocalId).copy(id = existing.id, isSent = false))
        AppLogger.logger.info("Updated POI: ${poi.name}")
        return true
    }

    suspend fun deletePoi(id: String): Boolean {
        // It returns false without deleting when no row has this secId; otherwise it removes the
        // row by its local id.
        val existing = poiDao.getAll().firstOrNull { it.secId == id }
        if (existing == null) return false
        poiDao.deleteByLocalId(existing.id)
        AppLogger.logger.info("Deleted POI: $id")
        return true
    }

    suspend fun movePoiToFolder(poiSecId: String, folderName: String): String? {
        val poi = poiDao.getAll().firstOrNull { it.secId == poiSecId }
        // The target folder is found by name alone, so when names repeat, the first group in
        // getAll order is used. It returns null if the POI or the folder is missing, and otherwise
        // returns the target's secId.
        val targetGroup = poiGroupDao.getAll().firstOrNull { it.name == folderName }
        if (poi == null || targetGroup == null) {
            if (poi == null)
                AppLogger.logger.warn("movePointToFolder failed: poi not found (secId=$poiSecId)")
            else
                AppLogger.logger.warn("movePointToFolder failed: group not found (name=$folderName)")
            return null
        }
        val now = DateTime.now().toTimestamp()
        // The old folder is read before the move so that it, too, gets a fresh updatedAt and is
        // marked unsent; if it no longer exists, only the target is bumped.
        val oldGroup = poiGroupDao.getAll().firstOrNull { it.id == poi.groupLocalId }
        poiDao.update(poi.copy(groupLocalId = targetGroup.id, updatedAt = now, isSent = false))
        if (oldGroup != null)
            poiGroupDao.update(oldGroup.copy(updatedAt = now, isSent = false))
        poiGroupDao.update(targetGroup.copy(updatedAt = now, isSent = false))
        AppLogger.logger.info("Moved POI $poiSecId to folder $folderName (secId=${targetGroup.secId})")
        return targetGroup.secId
    }

    suspend fun createPrivateGroup(name: String): Boolean = insertPrivateGroup(name, ColorPalette.defaultHex)

    /**
     * It returns false without inserting when the current user already owns a private group with
     * this name; another user's private group with the same name does not block it.
     */
    suspend fun insertPrivateGroup(name: String, htmlColor: String): Boolean {
        val currentUser = MainUser.INSTANCE.currentUser
        val user = currentUser.secId
        if (poiGroupDao.getAll().any { it.ownerSecId == user && it.isPrivate && it.name == name }) {
            AppLogger.logger.warn("Private group '$name' already exists")
            return false
        }
        val newGroup = PoiGroup(
            secId = UUID.randomUUID().toString(),
            ownerSecId = user,
            name = name,
            updatedAt = DateTime.now(),
            isPrivate = true,
            teamSecId = null,
            htmlColor = htmlColor
        )
        poiGroupDao.insert(newGroup.toPoiGroupDto())
        AppLogger.logger.info("Created private group: $name")
        return true
    }

    suspend fun createSharedGroup(name: String, teamSecId: String): Boolean =
        insertSharedGroup(name, teamSecId, ColorPalette.defaultHex)

    suspend fun insertSharedGroup(name: String, teamSecId: String, htmlColor: String): Boolean {
        val currentUser = MainUser.INSTANCE.currentUser
        val user = currentUser.secId
        // It returns false when any group listed for this team already has the name, whoever owns
        // it.
        val teamGroups = poiGroupDao.getByTeamSecId(teamSecId)
        if (teamGroups.any { it.name == name }) {
            AppLogger.logger.warn("Shared group '$name' already exists for team $teamSecId")
            return false
        }
        val newGroup = PoiGroup(
            secId = UUID.randomUUID().toString(),
            ownerSecId = user,
            name = name,
            updatedAt = DateTime.now(),
            isPrivate = false,
            teamSecId = teamSecId,
            htmlColor = htmlColor
        )
        poiGroupDao.insert(newGroup.toPoiGroupDto())
        AppLogger.logger.info("Created shared group: $name for team $teamSecId")
        return true
    }

    suspend fun deleteGroup(name: String): String? {
        // It deletes the first group with this name, whatever its team or privacy, and returns
        // that group's secId, or null when no group matches.
        val group = poiGroupDao.getAll().firstOrNull { it.name == name } ?: return null
        poiGroupDao.deleteByLocalId(group.id)
        AppLogger.logger.info("Deleted group: $name")
        return group.secId
    }

    suspend fun updateGroup(secId: String, name: String, htmlColor: String): Boolean {
        val group = poiGroupDao.getAll().firstOrNull { it.secId == secId }
        if (group == null) return false
        // Name, colour and updatedAt are overwritten, and isSent is reset so the change counts as
        // unsent.
        poiGroupDao.update(group.copy(name = name, htmlColor = htmlColor, updatedAt = DateTime.now().toTimestamp(), isSent = false))
        AppLogger.logger.info("Updated group properties: $secId -> name=$name, color=$htmlColor")
        return true
    }

    fun pushPoiToFolder(api: ApiService, poiSecId: String, otherGroupSecId: String?) {
        // Each push starts a new, unscoped coroutine and returns at once, so the caller gets no
        // result or error back; a null target group secId ends the coroutine with no work.
        CoroutineScope(Dispatchers.IO).launch {
            StorageHubProvider.get().fireMovePoi(api, poiSecId, otherGroupSecId ?: return@launch, this@PoiRepository)
        }
    }

    fun pushGroup(api: ApiService, group: PoiGroup?) {
        CoroutineScope(Dispatchers.IO).launch {
            // A null group ends the coroutine before any job is built.
            FirePushGroupJob(api, group ?: return@launch, this@PoiRepository).run()
        }
    }

    fun pushPoiCreate(api: ApiService, groupSecId: String, poi: Poi) {
        CoroutineScope(Dispatchers.IO).launch {
            FirePushPoiJob(api, groupSecId, poi, this@PoiRepository).run()
        }
    }

    fun pushGroupUpdate(api: ApiService, group: PoiGroup?) {
        CoroutineScope(Dispatchers.IO).launch {
            FireUpdateGroupAction(api, group ?: return@launch, this@PoiRepository).execute()
        }
    }

    fun pushPoiUpdate(api: ApiService, poi: Poi) {
        CoroutineScope(Dispatchers.IO).launch {
            FireUpdatePoiAction(api, poi, this@PoiRepository).execute()
        }
    }

    /** The names and shapes the points screen calls these by. */
    suspend fun insertGroup(name: String, htmlColor: String): Boolean = insertPrivateGroup(name, htmlColor)

    /**
     * This overload is the same as createSharedGroup above, but with an explicit colour instead of
     * the default.
     */
    suspend fun createSharedGroup(name: String, teamSecId: String, htmlColor: String): Boolean =
        insertSharedGroup(name, teamSecId, htmlColor)

    /**
     * The POI always goes into a private folder with no team, because this calls the five-argument
     * savePoi.
     */
    suspend fun createPoi(lat: Double, lon: Double, radius: Int, folderName: String, name: String): Poi =
        savePoi(lat, lon, radius, folderName, name)

    /** Moves the POI into the team's group with this secId (group names repeat across teams). */
    suspend fun movePoiToFolder(poiId: String, oldFolderSecId: String?, newFolderSecId: String, teamSecId: String?): String? {
        val poi = poiDao.getAll().firstOrNull { it.secId == poiId }
        // The target must match both secId and team; a null teamSecId only matches groups that
        // have no team.
        val target = poiGroupDao.getAll().firstOrNull { it.secId == newFolderSecId && it.teamSecId == teamSecId }
        if (poi == null || target == null) return null
        val now = DateTime.now().toTimestamp()
        poiDao.update(poi.copy(groupLocalId = target.id, updatedAt = now, isSent = false))
        // The old folder is found by secId alone, so a null or unknown oldFolderSecId just skips
        // that bump. This overload logs nothing on failure.
        poiGroupDao.getAll().firstOrNull { it.secId == oldFolderSecId }?.let { poiGroupDao.update(it.copy(updatedAt = now, isSent = false)) }
        poiGroupDao.update(target.copy(updatedAt = now, isSent = false))
        return target.secId
    }

    /**
     * The companion version launches fireDeleteGroup for this secId on the IO dispatcher.
     */
    fun syncGroup(api: ApiService, groupSecId: String) = Companion.syncGroup(api, groupSecId)

    fun syncPoi(api: ApiService, poiSecId: String) = Companion.syncPoi(api, poiSecId)

    /** The service's and the event viewer's names. */
    suspend fun findByZone(zone: GeoZone): Poi? = findPoiInZone(zone)
    fun findPoiAtLocation(pois: List<Poi>, zone: GeoZone): Poi? = Companion.findPoiAtLocation(pois, zone)

    companion object {
        // Both coordinates are compared with exact Double equality and radius is ignored, so a
        // point 0.00001 degrees away does not match. The first match in list order wins.
        fun findPoiAtLocation(pois: List<Poi>, zone: GeoZone): Poi? =
            pois.firstOrNull {
                it.latitude == zone.latitude && it.longitude == zone.longitude
            }

        fun syncGroup(api: ApiService, groupSecId: String) {
            CoroutineScope(Dispatchers.IO).launch {
                StorageHubProvider.get().fireDeleteGroup(api, groupSecId)
            }
        }

        fun syncPoi(api: ApiService, poiSecId: String) {
            CoroutineScope(Dispatchers.IO).launch {
                // It launches fireDeletePoi for this secId and returns at once.
                StorageHubProvider.get().fireDeletePoi(api, poiSecId)
            }
        }

        // The timestamp becomes a DateTime, and the local id and group link are dropped.
        fun PoiDto.toPoi() = Poi(
            secId = secId,
            name = name,
            description = description,
            latitude = latitude,
            longitude = longitude,
            radius = radius,
            updatedAt = DateTime.fromTimestamp(updatedAt),
            updatedBy = updatedBy
        )

        // The points are taken from the argument, not loaded here.
        fun PoiGroupDto.toPoiGroup(pois: List<Poi>) = PoiGroup(
            secId = secId,
            ownerSecId = ownerSecId,
            name = name,
            points = pois,
            updatedAt = DateTime.fromTimestamp(updatedAt),
            isPrivate = isPrivate,
            teamSecId = teamSecId,
            htmlColor = htmlColor
        )

        // Fields not set here, such as id and isSent, keep PoiDto's defaults; updatePoi and
        // syncFromRoot copy their own values in afterwards.
        fun Poi.toPoiDto(groupLocalId: Long) = PoiDto(
            secId = secId,
            groupLocalId = groupLocalId,
            name = name,
            description = description,
            latitude = latitude,
            longitude = longitude,
            radius = radius,
            updatedAt = updatedAt.toTimestamp(),
            updatedBy = updatedBy
        )

        // The group's points are not written; each PoiDto carries its own groupLocalId instead.
        fun PoiGroup.toPoiGroupDto() = PoiGroupDto(
            secId = secId,
            ownerSecId = ownerSecId,
            name = name,
            isPrivate = isPrivate,
            teamSecId = teamSecId,
            htmlColor = htmlColor,
            updatedAt = updatedAt.toTimestamp()
        )
    }

    /**
     * This loads every POI and then runs the exact-coordinate match.
     */
    suspend fun findPoiInZone(zone: GeoZone): Poi? =
        findPoiAtLocation(getAllPois(), zone)

    /**
     * Server groups are keyed by owner plus secId, and each one is updated in place or inserted
     * with isSent true. CancellationException is rethrown so that coroutine cancellation still
     * propagates; any other exception is logged and returns false.
     */
    suspend fun syncFromRoot(root: PoiRoot): Boolean {
        return try {
            root.groups.forEach { group ->
                val existingGroup = poiGroupDao.getByOwnerAndSecId(group.ownerSecId, group.secId)
                val groupDbId = if (existingGroup != null) {
                    // The update keeps the existing local id, so POIs that point at this group
                    // stay linked.
                    poiGroupDao.update(group.toPoiGroupDto().copy(id = existingGroup.id, isSent = true))
                    existingGroup.id
                } else {
                    // The value returned by insertOrReplace is used as the new group's local id
                    // for its POIs below.
                    poiGroupDao.insertOrReplace(group.toPoiGroupDto().copy(isSent = true))
                }

                group.points.forEach { poi ->
                    val existingPoi = poiDao.getByGroupLocalId(groupDbId).find { it.secId == poi.secId }
                    if (existingPoi != null) {
                        poiDao.update(poi.toPoiDto(groupDbId).copy(id = existingPoi.id, isSent = true))
                    } else {
                        poiDao.insertOrReplace(poi.toPoiDto(groupDbId).copy(isSent = true))
                    }
                }
            }
            // For example, server groups (u1, g1) and (u2, g1) give two distinct keys, so a local
            // (u1, g2) is not in the set.
            val serverKeys = root.groups.map { it.ownerSecId to it.secId }.toSet()
            // Drop local groups that were already synced but are no longer on the server
            poiGroupDao.getAll().forEach { localGroup ->
                if ((localGroup.ownerSecId to localGroup.secId) !in serverKeys) {
                    // Only groups already marked sent are deleted, so unsent local groups survive
                    // until they are pushed.
                    if (localGroup.isSent) {
                        poiGroupDao.deleteByLocalId(localGroup.id)
                        AppLogger.logger.info("Removed stale group: ${localGroup.name} (secId=${localGroup.secId})")
                    }
                }
            }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.logger.warn("syncFromRoot failed: ${e.message}")
            false
        }
    }

    suspend fun getLatestUpdatedAt(): DateTime? {
        // With no groups this returns null, whereas getPoiRoot falls back to DateTime.Min.
        val latest = poiGroupDao.getAll().maxOfOrNull { it.updatedAt } ?: return null
        return DateTime.fromTimestamp(latest)
    }

    suspend fun markPoiSent(poiSecId: String) {
        // An unknown secId makes this a silent no-op, and markGroupSent below works the same way.
        val poi = poiDao.getAll().firstOrNull { it.secId == poiSecId } ?: return
        poiDao.markAsSent(poi.id)
    }

    suspend fun markGroupSent(groupSecId: String) {
        val group = poiGroupDao.getAll().firstOrNull { it.secId == groupSecId } ?: return
        poiGroupDao.markAsSent(group.id)
    }
}
