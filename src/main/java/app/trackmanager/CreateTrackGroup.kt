/*
 * Inserts a new track group row with the caller's name, stamped with the current UTC time.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackGroupDto
import com.calvivan.xopoz.model.DateTime

internal suspend fun createTrackGroup(fragment: TrackManagerFragment, name: String) = fragment._database.trackGroupDao().insert(
    TrackGroupDto(
        0,
        name,
        DateTime.nowIsoUtc(),
    )
)
