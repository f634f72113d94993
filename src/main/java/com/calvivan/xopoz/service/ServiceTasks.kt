package com.calvivan.xopoz.service

import android.location.Location
import app.location.evaluateGeoFencesTask
import app.location.initGpsHistoryTask
import app.location.notifyGeofence
import app.location.registerGeofence
import app.location.removeGeofence
import app.location.removeGeofenceRemote
import app.location.saveMsgHistoryTask
import app.location.sonarCheckTask
import app.location.staleTeamFetchTask
import app.location.updateGeofenceActive
import app.storage.LocalLocationStorage
import com.calvivan.xopoz.model.GeoFenceParam
import com.calvivan.xopoz.model.MsgSec

/*
 * The service's names for its jobs, which app/location holds as functions of their own. The engine's
 * processing of each fix runs in the sonar check (sonarCheckTask), after which the map is told of the
 * new position; beside it, each fix is checked against the monitored geofences.
 */

typealias PollWorker = com.calvivan.xopoz.worker.PullMessagesWorker

suspend fun processLocationUpdate2(_context: LocationService, location: Location) = evaluateGeoFencesTask(_context, location)
suspend fun evaluateSonarCheck(_context: LocationService, location: Location) {
    sonarCheckTask(_context, location)
    // The fix is stored now: the map redraws the own position.
    _context.broadcastPositionUpdate()
}
suspend fun fetchStaleTeams(_context: LocationService) = staleTeamFetchTask(_context)
suspend fun initGpsHistory(_context: LocationService) = initGpsHistoryTask(_context)
suspend fun initTrailCache(storage: LocalLocationStorage) = storage.initTrailCache()
suspend fun forwardMessage(_context: LocationService, message: MsgSec) = saveMsgHistoryTask(_context, message)
suspend fun geofenceNotify(message: MsgSec, param: GeoFenceParam, _context: LocationService, entered: Boolean) =
    _context.notifyGeofence(message, param, entered)
suspend fun geofenceRegister(_context: LocationService, param: GeoFenceParam, message: MsgSec) = _context.registerGeofence(message, param)
suspend fun geofenceRemove(_context: LocationService, param: GeoFenceParam) = _context.removeGeofence(param)
suspend fun geofenceActiveUpdate(_context: LocationService, param: GeoFenceParam) = _context.updateGeofenceActive(param)
suspend fun geofenceRemoteRemove(param: GeoFenceParam) = removeGeofenceRemote(param)
