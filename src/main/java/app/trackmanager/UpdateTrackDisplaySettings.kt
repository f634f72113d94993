/*
 * Writes a track's title, layout, sort order, scale and font into its row, found by id, in one DAO
 * call without switching dispatcher.
 */
package app.trackmanager

import com.calvivan.xopoz.dto.TrackDto

internal class UpdateTrackDisplaySettings(
    private val owner: TrackManagerFragment,
    private val track: TrackDto,
    private val title: String,
    private val layout: Int,
    private val sortOrder: Byte,
    private val scale: Float,
    private val font: String
){
    suspend operator fun invoke(){
        val trackDao = owner._database.trackDao()
        trackDao.updateDisplaySettings(track.id, title, layout, sortOrder, scale, font)
    }
}
