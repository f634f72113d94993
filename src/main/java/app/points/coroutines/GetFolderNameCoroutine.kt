/*
 * Deletes the named group locally and returns deleteGroup's nullable result.
 */
package app.points.coroutines

import com.calvivan.xopoz.ui.points.PointsFragment

internal suspend fun PointsFragment.getFolderNameCoroutine(folderName: String): String? {
    return _poiLocalRepo.deleteGroup(folderName)
}
