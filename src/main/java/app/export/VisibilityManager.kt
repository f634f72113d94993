package app.export

import app.location.DeviceStore
import com.calvivan.xopoz.model.MemberViz
import com.calvivan.xopoz.model.PoiGroupViz
import com.calvivan.xopoz.model.TeamViz
import com.calvivan.xopoz.model.VizSet
import kotlinx.serialization.json.Json
import app.logging.AppLogger
import java.io.File

/**
 * Manager for team visibility operations
 * Handles saving and loading team visibility to/from internal storage
 */
class VisibilityManager(_envData: DeviceStore) {

    companion object {
        private const val VISIBILITY_FILENAME = "team-visibility.json"
    }

    private val visibilityFile = File(_envData.getKeyDirectory(), VISIBILITY_FILENAME)
    private val fileLock = Any()
    /**
     * Lenient parsing also accepts relaxed JSON, such as unquoted keys and values.
     */
    private val stringFormat = Json { isLenient = true }
    private var cachedVizSet: VizSet? = null

    /**
     * Save visibility container to storage
     */
    fun saveVizSet(visibilityContainer: VizSet) {
        try {
            synchronized(fileLock) {
                val jsonString = stringFormat.encodeToString(VizSet.serializer(), visibilityContainer)
                visibilityFile.writeText(jsonString)
                AppLogger.debug("Saved team visibility for ${visibilityContainer.teams.size} teams to ${visibilityFile.absolutePath}")
                // The cache is dropped rather than set to the saved value, so the next load reads
                // the file just written.
                cachedVizSet = null
            }
        } catch (e: Exception) {
            AppLogger.error("Error saving team visibility", arrayOf(), e)
        }
    }

    /**
     * Clear visibility file (all teams visible again)
     */
    fun clearVisibilityFile() {
        try {
            synchronized(fileLock) {
                if (visibilityFile.exists()) {
                    visibilityFile.delete()
                    AppLogger.info("Cleared team visibility file: ${visibilityFile.name}")
                }
                // Reset even when no file existed, so later loads return the default set.
                cachedVizSet = null
            }
        } catch (e: Exception) {
            AppLogger.error("Error clearing team visibility", arrayOf(), e)
        }
    }

    /**
     * Check if a team is visible based on saved visibility data
     */
    fun isTeamVisible(teamId: String): Boolean {
        val container = loadVizSet()
        val teamViz = container.teams.find { it.teamId == teamId }
        return teamViz?.isVisible ?: true // Default to visible if not found
    }

    /**
     * Check if a member is visible based on saved visibility data
     */
    fun isMemberVisible(teamId: String, androidId: String): Boolean {
        val container = loadVizSet()
        val teamViz = container.teams.find { it.teamId == teamId }
        // A team with no member list counts every member as visible.
        if (teamViz != null && teamViz.members != null) {
            val memberViz = teamViz.members.find { it.memberId == androidId }
            val visible = memberViz?.isVisible ?: true // Default to visible if not found
            AppLogger.debug("isMemberVisible: $teamId.$androidId :  $visible")
            return visible
        }
        AppLogger.debug("isMemberVisible: $teamId.$androidId :  true")
        return true // Default to visible if team or member not found
    }

    fun isPoiGroupVisible(groupSecId: String): Boolean {
        val container = loadVizSet()
        val poiGroupViz = container.poiGroups.find { it.groupSecId == groupSecId }
        return poiGroupViz?.isVisible ?: true
    }

    fun setPoiGroupVisibility(groupSecId: String, visible: Boolean) {
        val container = loadVizSet()
        val groups = container.poiGroups.toMutableList()
        val idx = groups.indexOfFirst { it.groupSecId == groupSecId }
        if (idx >= 0) {
            // copy keeps the group's other fields and changes only isVisible.
            groups[idx] = groups[idx].copy(isVisible = visible)
        } else {
            groups.add(PoiGroupViz(groupSecId = groupSecId, isVisible = visible))
        }
        // saveVizSet catches and logs its own errors, so a failed write is not reported here, and
        // the debug line below is logged anyway.
        saveVizSet(container.copy(poiGroups = groups))
        AppLogger.debug("Set POI group $groupSecId visibility to $visible")
    }

    fun isDeviceVisible(teamId: String, deviceSecId: String): Boolean = isMemberVisible(teamId, deviceSecId)

    fun setTeamVisibility(teamId: String, visible: Boolean) {
        val container = loadVizSet()
        val teams = container.teams.toMutableList()
        val idx = teams.indexOfFirst { it.teamId == teamId }
        if (idx >= 0) teams[idx] = teams[idx].copy(isVisible = visible) else teams.add(TeamViz(teamId, visible))
        saveVizSet(container.copy(teams = teams))
    }

    /** A team without an entry gets one that stays visible and holds only this device's setting. */
    fun setDeviceVisibility(teamId: String, deviceSecId: String, visible: Boolean) {
        val container = loadVizSet()
        val teams = container.teams.toMutableList()
        val idx = teams.indexOfFirst { it.teamId == teamId }
        val team = if (idx >= 0) teams[idx] else TeamViz(teamId)
        val members = team.members.filter { it.memberId != deviceSecId } + MemberViz(deviceSecId, visible)
        if (idx >= 0) teams[idx] = team.copy(members = members) else teams.add(team.copy(members = members))
        saveVizSet(container.copy(teams = teams))
    }

    /**
     * Load visibility container from storage
     */
    fun loadVizSet(): VizSet {
        cachedVizSet?.let { return it }
        var loadFailed = false
        val container = try {
            synchronized(fileLock) {
                if (visibilityFile.exists()) {
                    val jsonString = visibilityFile.readText()
                    val loaded = stringFormat.decodeFromString(VizSet.serializer(), jsonString)
                    AppLogger.debug("Loaded team visibility for ${loaded.teams.size} teams")
                    loaded
                } else {
                    AppLogger.debug("No team visibility file found, using default (all visible)")
                    // Empty container (all teams visible by default)
                    VizSet()
                }
            }
        } catch (e: Exception) {
            AppLogger.error("Error loading team visibility, using default", arrayOf(), e)
            loadFailed = true
            VizSet()
        }
        // A missing file is cached as an empty VizSet too, so the file is not read again
        // until a save or clear resets the cache. A failed load is not cached and is retried.
        if (!loadFailed) cachedVizSet = container
        return container
    }
}
