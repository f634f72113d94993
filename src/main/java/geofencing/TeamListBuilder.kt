/*
 * Rebuilds the team member picker. It refreshes the map of team names from stored team infos, then
 * clears the container and the view maps. If there are no cached devices, it shows a message and
 * stops. Otherwise, for each team it adds a header row, with a fanout checkbox and an arrow
 * toggle, followed by an indented container of device checkboxes. That container is visible only
 * while the team is in expandedGroupIds. Through groupPoiViews and checkBoxesByGroup the listeners
 * reach each other's boxes. Checking a team unchecks its devices, and checking a device unchecks
 * its team.
 */
package geofencing

import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.calvivan.xopoz.R
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment
import fonts.FontLoader

class TeamListBuilder(private val fragment: GeoFencingFragment) {
    
    suspend fun build() {
        // Get team info for group names
        val teamInfos = fragment._storageHub.prefStore.getTeamInfos() ?: emptyList()
        // The map is cleared and refilled, so names of teams missing from the stored infos
        // disappear. A null info list leaves the map empty.
        fragment.memberNames.clear()
        teamInfos.forEach { teamInfo ->
            fragment.memberNames[teamInfo.secId] = teamInfo.teamName
        }
        val devices = fragment._teamLocationCache.getCachedDevices()
        // The views and both maps are reset together, so the maps only ever hold checkboxes from
        // this build.
        fragment.binding.teamMembersContainer.removeAllViews()
        fragment.groupPoiViews.clear()
        fragment.checkBoxesByGroup.clear()

        if (devices.isEmpty()) {
            val noDataText = TextView(fragment.requireContext()).apply {
                text = "No team members available. Join a team first to use GeoFencing."
                textSize = 14f
                alpha = 0.7f
                setPadding(16, 16, 16, 16)
                typeface = FontLoader.getFont(fragment.requireContext(), R.font.vibur_regular)
            }
            fragment.binding.teamMembersContainer.addView(noDataText)
            // Returning early leaves groupPoiViews and checkBoxesByGroup empty.
            return
        }
        
        // Group devices by team
        val devicesByTeam = devices.groupBy { it.teamSecId }
        
        // Teams appear in the order they first occur in the cached device list, because groupBy
        // keeps insertion order.
        devicesByTeam.forEach { (teamId, group) ->
            val headerLayout = LinearLayout(fragment.requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, 16, 0, 8)
            }

            // Create expandable group header with team fanout checkbox
            val teamFanoutCheckbox = CheckBox(fragment.requireContext()).apply {
                // Get team name if known, else fall back to the team ID
                val teamName = fragment.memberNames[teamId] ?: teamId
                text = "Team: ${teamName} (${group.size} devices)"
                textSize = 16f
                setTextColor(resources.getColor(android.R.color.holo_blue_dark, null))
                
                // Checking the team dims its box to 0.7 alpha and unchecks each of the team's
                // device boxes. Each of those unchecks fires the device listener with false, so
                // onPoiSelectionChanged reports every removal.
                setOnCheckedChangeListener { _, checked -> 
                    fragment.groupPoiViews[teamId]?.alpha = if (checked) 0.7f else 1.0f
                    if (checked) {
                        // If team is selected, clear individual device selections for this team
                        val groupDevices = fragment.checkBoxesByGroup[teamId] ?: mutableListOf<CheckBox>()
                        groupDevices.forEach { it.isChecked = false }
                    }
                }
            }
            // The box is stored under the team id so that device listeners can find it and uncheck
            // it.
            fragment.groupPoiViews[teamId] = teamFanoutCheckbox

            val arrowText = TextView(fragment.requireContext()).apply {
                text = if (fragment.expandedGroupIds.contains(teamId)) "▼" else "▶"
                textSize = 16f
                setTextColor(resources.getColor(android.R.color.holo_blue_dark, null))
                setPadding(8, 0, 0, 0)
            }

            headerLayout.addView(teamFanoutCheckbox)
            headerLayout.addView(arrowText)
            headerLayout.setOnClickListener {
                // remove returns false when the team was collapsed, so the id is then added, and
                // one click toggles the state either way.
                if (!fragment.expandedGroupIds.remove(teamId)) fragment.expandedGroupIds.add(teamId)
                arrowText.text = if (fragment.expandedGroupIds.contains(teamId)) "▼" else "▶"
                // Each device box's parent is the same memberContainer, so this sets one
                // container's visibility once per box, to the same value.
                fragment.checkBoxesByGroup[teamId]?.forEach { checkBox ->
                    (checkBox.parent as? LinearLayout)?.visibility =
                        if (fragment.expandedGroupIds.contains(teamId)) LinearLayout.VISIBLE else LinearLayout.GONE
                }
            }
            fragment.binding.teamMembersContainer.addView(headerLayout)

            // Create container for device members (collapsible)
            val memberContainer = LinearLayout(fragment.requireContext()).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(32, 0, 0, 0) // Indent device members
            }
            // The list is registered before the device boxes are made, so each add below finds it.
            fragment.checkBoxesByGroup[teamId] = mutableListOf()

            group.forEach { device ->
                val deviceCheckBox = CheckBox(fragment.requireContext()).apply {
                    text = "${device.ownerDisplayName} (${device.displayName})"
                    textSize = 14f
                    setPadding(0, 4, 0, 4)
                    
                    setOnCheckedChangeListener { _, checked -> 
                        if (checked) {
                            // If individual device is selected, uncheck team fanout
                            fragment.groupPoiViews[teamId]?.isChecked = false
                        }
                        fragment.onPoiSelectionChanged(device, checked) 
                    }
                }
                fragment.checkBoxesByGroup[teamId]?.add(deviceCheckBox)
                memberContainer.addView(deviceCheckBox)
            }
            
            // The starting visibility matches the arrow, and expandedGroupIds is never cleared
            // here, so a team expanded before a rebuild stays expanded.
            memberContainer.visibility = if (fragment.expandedGroupIds.contains(teamId)) LinearLayout.VISIBLE else LinearLayout.GONE
            fragment.binding.teamMembersContainer.addView(memberContainer)
        }
    }
}
