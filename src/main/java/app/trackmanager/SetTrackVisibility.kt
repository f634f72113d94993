/*
 * Stores one track's visible flag by id through the track DAO, and the toggle runs this on IO.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackDto

internal suspend fun setTrackVisibility(fragment: TrackManagerFragment, track: TrackDto, visible: Boolean) {
    fragment._database.trackDao().updateVisible(track.id, visible)
}
