package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

/**
 * Returns the repository's latest updatedAt; a null result passes through.
 */
internal suspend fun purgePoints(fragment: PointsFragment): Long? {
    return fragment._poiLocalRepo.getLatestUpdatedAt()
}
