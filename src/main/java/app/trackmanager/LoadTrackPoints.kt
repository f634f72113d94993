/*
 * Reads one track's points by id through the point DAO's getByTrackOrdered, and export calls it on
 * IO.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackDto

internal suspend fun loadTrackPoints(fragment: TrackManagerFragment, track: TrackDto) = fragment._database.trackPointDao().getByTrackOrdered(track.id)
