/*
 * Creates a POI under a group name; throws ClassCastException unless the repository is a
 * RemoteApiClient.
 */
package app.poi

import api.ApiService
import api.RemoteApiClient
import com.calvivan.xopoz.model.Poi

suspend fun poiSaveCoroutine(repository: ApiService, groupName: String,  poi: Poi) = (repository as RemoteApiClient).createPoi(groupName,poi)
