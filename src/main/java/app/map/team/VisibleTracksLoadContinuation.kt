/*
 * Fetches every track that the track DAO reports as visible.
 */
package app.map.team

import com.calvivan.xopoz.ui.map.MapFragment

suspend fun MapFragment.loadVisibleTracks() = _database.trackDao().getAllVisible()
