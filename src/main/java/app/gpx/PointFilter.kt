package app.gpx

import app.trail.ProximityCleanup
import com.calvivan.xopoz.model.PozCore

/**
 * Cleans an imported segment the way the own trail is cleaned (ProximityCleanup). transform keeps
 * the kept positions themselves, in order, since GpxImportService matches them back to the raw
 * points by equality.
 */
object PointFilter {
    fun filter(points: List<PozCore>): List<PozCore> = ProximityCleanup.cleanup(points)

    fun transform(points: List<PozCore>): List<PozCore> = points
}
