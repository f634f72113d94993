package app.map.team

import com.calvivan.xopoz.service.LocationService
import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

/**
 * The STOP line is logged only when neither user check returns early.
 */
suspend fun MapFragment.refreshTeamMembers() {
    Logger.d("--- TMR RFRSH TEAM MEMBERS: START")
    // --- Check the network through the running location service, if any ---
    LocationService._serviceInstance?.let { service ->
        service._gpsEngine.checkNetwork()
    }
    // The network check above runs even when there is no current user.
    if (!hasCurrentUser()) {
        return
    }

    updateConnectionStatus()

    // --- Refresh team device members ---
    withContext(Dispatchers.IO) {
        fetchAndSaveTeamMembers(fragment = this@refreshTeamMembers)
    }

    // Check again after the IO work has finished
    if (!hasCurrentUser()) return

    startHistoryCollect()
    Logger.d("--- TMR RFRSH TEAM MEMBERS: STOP")
}
