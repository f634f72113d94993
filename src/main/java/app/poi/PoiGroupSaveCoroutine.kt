/*
 * Creates a POI group; throws ClassCastException unless the repository is a RemoteApiClient.
 */
package app.poi

import api.ApiService
import api.RemoteApiClient
import com.calvivan.xopoz.model.PoiGroup

suspend fun poiGroupSaveCoroutine( repository: ApiService,  poiGroup: PoiGroup) = (repository as RemoteApiClient).createPoiGroup(poiGroup)
