/*
 * Runs the parallel trail fetch inside a fresh coroutineScope, so it returns only once every
 * device fetch finishes, and one failure cancels the others.
 */
package app.map.team

import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.coroutineScope
import com.calvivan.xopoz.model.PozCore

suspend fun loadTeamDevicesScope(devices: ArrayList<TeamDeviceCore>, fragment: MapFragment): List<Triple<String, List<PozCore>, Int>> {

    return coroutineScope { fetchAllTeamTrails(devices = devices, fragment = fragment) }
}
