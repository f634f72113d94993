/*
 * Chooses the repository call from isNetworkError: true creates a private group for poiId, and
 * false creates a shared group, which requires a non-null poiCode.
 */
package app.map.team

import com.calvivan.xopoz.ui.map.MapFragment

suspend fun lookupPoi(isNetworkError: Boolean, mapFragment: MapFragment, poiId: String, poiCode: String?): Boolean {
    return if (isNetworkError) {
        mapFragment._poiLocalRepo.createPrivateGroup(poiId)
    } else {
        mapFragment._poiLocalRepo.createSharedGroup(poiId, poiCode!!)
    }
}
