/*
 * Moves a local point, identified by its secId, into the named folder.
 */
package app.points.coroutines

import com.calvivan.xopoz.model.Poi
import com.calvivan.xopoz.ui.points.PointsFragment

suspend fun movePoiToFolderTask(fragment: PointsFragment, poi: Poi, folderName: String) =
    fragment._poiLocalRepo.movePoiToFolder(poi.secId, folderName)
