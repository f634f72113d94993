/*
 * Turns checkbox changes into selection or visibility updates, with kind choosing how owner,
 * subject and extra are cast. Kinds 0 and 1 add or remove geofence members or POIs in
 * GeoFencingFragment's selection maps, then refresh the send button and recap sentence. Kinds 2
 * and 3 reload the saved team visibility set from TeamsFragment's _vizStorage, change one team or
 * device entry and save it back. Kinds 0 and 2 go through the primary constructor and rely on the
 * caller's argument order: kind 0 needs (GeoFencingFragment, TeamDeviceCore, team id String) and
 * kind 2 needs (TeamInfo, TeamsFragment, ViewGroup); a wrong order throws ClassCastException on
 * the first click.
 */
package geofencing

import android.view.ViewGroup
import android.widget.CompoundButton
import app.util.AppLogger
import com.calvivan.xopoz.model.MemberViz
import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.model.TeamInfo
import com.calvivan.xopoz.model.TeamViz
import com.calvivan.xopoz.ui.geofencing.GeoFencingFragment
import com.calvivan.xopoz.ui.teams.TeamsFragment

/**
 * Handles checkbox changes for geofence member and POI selection and for team and device visibility.
 */
class SelectionChangeListener(
    private val owner: Any?,
    private val subject: Any?,
    private val extra: Any?,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    /**
     * Fixes the order for POI selection: owner is the fragment, subject the POI and extra the key.
     */
    constructor(poi: Poi, key: String, fragment: GeoFencingFragment) : this(fragment, poi, key, 1)

    /**
     * Fixes the order for device visibility: owner is the fragment, subject the device and extra
     * the team.
     */
    constructor(device: TeamDeviceCore, fragment: TeamsFragment, team: TeamInfo) : this(fragment, device, team, 3)

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Any kind other than 0, 1 or 2 falls to the device-visibility branch.
        when (kind) {
            0 -> {
                val fragment = owner as GeoFencingFragment
                // Ignore changes made programmatically while the team checkbox is being reset
                if (!fragment.isUpdatingCheckboxes) {
                    val device = subject as TeamDeviceCore
                    AppLogger.logger.debug("[USR-CLK] geofence member select ${device.displayName}: $isChecked")
                    val deviceId = device.deviceSecId
                    val teamId = extra as String
                    // The id combines team and device, e.g. team "t1" and device "d9" give
                    // "t1_d9", so the same device in two teams counts as two selections.
                    val memberId = "${teamId}_${deviceId}"
                    val memberName = "${device.ownerDisplayName} (${device.displayName})"
                    val pendingMembers = fragment.pendingMembers
                    val memberNames = fragment.memberNames
                    val selectedMemberIds = fragment.selectedMemberIds
                    if (isChecked) {
                        selectedMemberIds.add(memberId)
                        memberNames[memberId] = memberName
                        // All three maps share the same composite key, so the uncheck branch can
                        // clear every trace of the member.
                        pendingMembers[memberId] = Pair(teamId, device.deviceSecId)
                        // Selecting a single member deselects the whole team
                        if (fragment.selectedTeamIds.remove(teamId)) {
                            val teamCheckBox = fragment.teamCheckBoxes[teamId]
                            if (teamCheckBox != null) {
                                // The flag is raised only around this programmatic uncheck, so
                                // listeners that test isUpdatingCheckboxes ignore the change it
                                // causes.
                                fragment.isUpdatingCheckboxes = true
                                teamCheckBox.isChecked = false
                                fragment.isUpdatingCheckboxes = false
                            }
                        }
                    } else {
                        selectedMemberIds.remove(memberId)
                        memberNames.remove(memberId)
                        pendingMembers.remove(memberId)
                    }
                    // Both refreshes run after check and after uncheck, so the button state and
                    // summary always reflect the sets just changed.
                    fragment.updateSendButton()
                    fragment.updateRecapSentence()
                    AppLogger.logger.info("Member selection changed: " + memberId + " -> " + isChecked)
                }
                return
            }
            1 -> {
                val poi = subject as Poi
                AppLogger.logger.debug("[USR-CLK] geofence POI select ${poi.name}: $isChecked")
                // The POI id joins the key and the POI's secId, e.g. key "g1" and secId "p5" give
                // "g1_p5".
                val poiId = "${extra as String}_${poi.secId}"
                val poiName = poi.name

                val fragment = owner as GeoFencingFragment
                if (isChecked) {
                    fragment.selectedPoiIds.add(poiId)
                    fragment.poiNames[poiId] = poiName
                    // The pending map keeps the whole Poi object, while poiNames keeps only its
                    // name.
                    fragment.pendingPoiGroups[poiId] = poi
                } else {
                    fragment.selectedPoiIds.remove(poiId)
                    fragment.poiNames.remove(poiId)
                    fragment.pendingPoiGroups.remove(poiId)
                }

                AppLogger.logger.info("POI selection changed: " + poiId + " -> " + isChecked)

                fragment.updateSendButton()
                fragment.updateRecapSentence()
                return
            }
            2 -> {
                val team = owner as TeamInfo
                AppLogger.logger.debug("[USR-CLK] team visibility ${team.teamName}: $isChecked")
                // Here owner is the TeamInfo and subject the fragment, the reverse of the device
                // branch.
                val vizStorage = (subject as TeamsFragment)._vizStorage
                val teamId = team.secId
                // Each click reloads the saved set and writes back a changed copy rather than
                // holding state in the listener.
                val vizSet = vizStorage.load()
                val teams = vizSet.teams.toMutableList()
                // indexOfFirst gives -1 when the team has no entry yet, which appends a new
                // TeamViz carrying only the checkbox state.
                val index = teams.indexOfFirst { it.teamId == teamId }
                if (index >= 0) {
                    // copy changes only visible, keeping that team's saved member entries.
                    teams[index] = teams[index].copy(visible = isChecked)
                } else {
                    teams.add(TeamViz(teamId, isChecked))
                }
                vizStorage.save(vizSet.copy(teams = teams))
                AppLogger.logger.info("Set team $teamId visibility to $isChecked")
                // The new state is saved before it is applied to the team's member views.
                val membersContainer = extra as ViewGroup?
                TeamsFragment.applyVisibility(membersContainer!!, isChecked)
                return
            }
            else -> {
                val device = subject as TeamDeviceCore
                AppLogger.logger.debug("[USR-CLK] device visibility ${device.displayName}: $isChecked")
                val vizStorage = (owner as TeamsFragment)._vizStorage
                val teamId = (extra as TeamInfo).secId
                val deviceId = device.deviceSecId
                val vizSet = vizStorage.load()
                val teams = vizSet.teams.toMutableList()
                val index = teams.indexOfFirst { it.teamId == teamId }
                if (index >= 0) {
                    val teamViz = teams[index]
                    val members = teamViz.members.toMutableList()
                    // Members are matched on deviceSecId within the team found above.
                    val memberIndex = members.indexOfFirst { it.memberId == deviceId }
                    if (memberIndex >= 0) {
                        members[memberIndex] = members[memberIndex].copy(visible = isChecked)
                    } else {
                        members.add(MemberViz(deviceId, isChecked))
                    }
                    teams[index] = teamViz.copy(members = members)
                } else {
                    // A team with no saved entry is created as visible, holding just this device's
                    // setting.
                    teams.add(TeamViz(teamId, true, listOf(MemberViz(deviceId, isChecked))))
                }
                // The whole visibility set is saved again, including teams this click did not
                // touch.
                vizStorage.save(vizSet.copy(teams = teams))
                AppLogger.logger.info("Set member $deviceId in team $teamId visibility to $isChecked")
                return
            }
        }
    }
}
