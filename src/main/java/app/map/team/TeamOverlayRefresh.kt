/*
 * Fetches and saves team members on the IO dispatcher, then starts history collection only if a
 * current user still exists.
 */
package app.map.team

import com.calvivan.xopoz.ui.map.MapFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MapFragment.refreshTeamOverlay(){
    withContext(Dispatchers.IO){fetchAndSaveTeamMembers(fragment = this@refreshTeamOverlay)}
    if (hasCurrentUser()) {startHistoryCollect()}
}
