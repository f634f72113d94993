package app.teams

import com.calvivan.xopoz.ui.teams.TeamsFragment
import logging.AppLogger

suspend fun loadTeamsFromCache(fragment: TeamsFragment) {
    // Every failure, from the cache read to the API refresh, is logged and swallowed, so the
    // caller gets no signal.
    try {
        // 1. Charger immédiatement depuis le cache pour l'affichage instantané
        val cachedTeams = fragment._teamsViewModel.loadFromCache()
        if (cachedTeams.isNotEmpty()) {
            AppLogger.i("Displaying " + cachedTeams.size + " teams from cache")
        }

        // 2. Vérifier si le cache est encore valide
        if (!fragment._teamsViewModel.teamCacheDao.isCacheFresh()) {
            // The refresh depends only on freshness, so an empty cache that is still fresh
            // triggers no API call.
            AppLogger.i("Cache is obsolete, triggering API refresh")
            // Rafraîchir depuis l'API
            fragment._teamsViewModel.refreshFromApi()
            AppLogger.d("API refresh triggered - UI will auto-update via LiveData")
        } else {
            AppLogger.i("Cache is recent, no API refresh needed")
        }
    } catch (e: Exception) {
        AppLogger.e("Failed to load teams data", e)
    }
}
