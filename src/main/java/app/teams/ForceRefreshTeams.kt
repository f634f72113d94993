/*
 * Reloads the teams from the API for the teams screen, then turns off the swipe-refresh spinner
 * whether the reload succeeds or throws.
 */
package app.teams

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calvivan.xopoz.R
import com.calvivan.xopoz.ui.teams.TeamsFragment
import logging.AppLogger

suspend fun forceRefreshTeams(fragment: TeamsFragment) {
    // Use the SwipeRefreshLayout from the binding
    val binding = fragment.binding
    // This cast runs outside the try block, so a root of another type throws to the caller instead
    // of being logged.
    val container = binding.root as ConstraintLayout
    val refreshLayout = container.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_tracks)
    try {
        // Forcer un rafraîchissement complet depuis l'API
        fragment._teamsViewModel.refreshFromApi()
        AppLogger.d("Forced API refresh completed")
        refreshLayout.setRefreshing(false)
    } catch (e: Exception) {
        // Errors are logged and not rethrown, so callers never see a failed refresh.
        AppLogger.e("Failed to force refresh teams", e)
        refreshLayout.setRefreshing(false)
    }
}
