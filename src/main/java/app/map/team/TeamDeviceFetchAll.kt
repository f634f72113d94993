/*
 * Fetches every team device's trail concurrently and returns one triple of name, points and
 * integer per device.
 */
package app.map.team

import com.calvivan.xopoz.model.TeamDeviceCore
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import com.calvivan.xopoz.model.PozCore

suspend fun CoroutineScope.fetchAllTeamTrails(devices: ArrayList<TeamDeviceCore>, fragment: MapFragment): List<Triple<String, List<PozCore>, Int>> {

    val deferred = devices.map { core -> async { TrailDrawCoroutine(core, fragment, null).invokeSuspend(Unit) as Triple<String, List<PozCore>, Int> } }
    // Results follow device order; awaitAll throws if any fetch fails, and an empty device list
    // yields an empty list.
    return if (deferred.isNotEmpty()){deferred.awaitAll()} else emptyList()
}
