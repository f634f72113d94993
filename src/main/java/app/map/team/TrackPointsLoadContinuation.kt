/*
 * Fetches a track's points by its id through the DAO's ordered query.
 */
package app.map.team

import com.calvivan.xopoz.dto.TrackDto
import com.calvivan.xopoz.ui.map.MapFragment

suspend fun MapFragment.loadTrackPoints(track: TrackDto) =
    _database.trackPointDao().getByTrackOrdered(track.id)
