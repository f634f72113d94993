/*
 * Runs one background poll cycle. It may restart the location service after an OS kill. If the
 * network is up, it pushes locally pending POI groups, POIs and daily device stats, then pulls
 * messages for a device that belongs to a team, stores unseen ones and broadcasts their ids
 * in-process. The POI flush and the stats flush each catch their own exceptions, so neither can
 * block the message pull. Any other exception ends the run with failure. Foreground state is read
 * at entry and again in the finally block, so the log tells whether this wakeup launched the app
 * and whether the app stayed open.
 */
package com.calvivan.xopoz.worker

import android.app.ForegroundServiceStartNotAllowedException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import api.ApiFailure
import api.ApiSuccess
import app.location.SecureKeyStore
import app.location.ServiceLifecycleTracker
import app.remote.ApiClientProvider
import app.storage.StorageHubProvider
import com.calvivan.xopoz.model.DeviceStats
import com.calvivan.xopoz.service.LocationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class PullMessagesWorker(
  context: Context,
  params: WorkerParameters
) : CoroutineWorker(context, params) {

  override suspend fun doWork(): Result {
    // Captured before any work so the finally block can compare it with the state at exit.
    val wokeWhileInBackground = !isInForeground()
    if (wokeWhileInBackground) {
      Logger.logger.info("[LIFECYCLE] app started on poll wakeup")
    } else {
      Logger.logger.info("[LIFECYCLE] poll wakeup fired inside an active user session")
    }
    Logger.logger.info("[STARTUP] WorkManager → ${this::class.simpleName}.doWork() entry")
    return try {
      Logger.logger.debug("PollWorker: Starting poll cycle")

      // Restart the location service only when the OS killed it and both the overlay
      // and the location permission are granted; otherwise rely on START_STICKY.
      val secureKeyStore = SecureKeyStore(applicationContext)
      if (!LocationService.isServiceRunning()) {
        val tracker = ServiceLifecycleTracker(secureKeyStore)
        if (tracker.detectOsKill()) {
          val overlayAllowed = Settings.canDrawOverlays(applicationContext)
          val fgsLocationGranted = secureKeyStore.hasLocationPermission()
          // A restart is attempted only when both checks pass. Either one missing leads to the
          // warning branch and no start call.
          if (overlayAllowed && fgsLocationGranted) {
            try {
              Logger.logger.info("PollWorker: LocationService OS-killed — restarting service")
              LocationService.startService(applicationContext)
            } catch (e: Exception) {
              // The SDK check comes first because ForegroundServiceStartNotAllowedException exists
              // only from API 31. Short-circuit evaluation keeps the type test from running on
              // older releases.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e is ForegroundServiceStartNotAllowedException) {
                Logger.logger.warn(e, "PollWorker: OS refused background FGS start despite exemptions — relying on START_STICKY")
              } else {
                Logger.logger.error("PollWorker: Failed to restart OS-killed LocationService", e = e)
              }
            }
          } else {
            Logger.logger.warn(
              "PollWorker: Skipping OS-kill restart — canDrawOverlays=$overlayAllowed " +
              "hasLocationPermission=$fgsLocationGranted (relying on START_STICKY)"
            )
          }
        }
      }

      if (!secureKeyStore.isNetworkAvailable()) {
        Logger.logger.debug("PollWorker: Network unavailable, deferring poll")
        // Returns before any flush or pull so WorkManager reschedules the run. The finally block
        // still logs the lifecycle state.
        return Result.retry()
      }

      Logger.logger.debug("PollWorker: Network available, proceeding")

      val store = StorageHubProvider.getInstance()
      val apiClient = ApiClientProvider.create(secureKeyStore)

      // Flush pending POI changes
      try {
        val poiDao = store.getMapStore()
        val pendingGroups = poiDao.getUnsentGroups()
        for (group in pendingGroups) {
          val result = apiClient.createPoiGroup(group)
          // An ApiSuccess whose data is false counts like a failure: the group is not marked sent
          // and stays pending.
          if (result is ApiSuccess && result.data) {
            poiDao.markGroupSent(group.secId)
            Logger.logger.debug("PollWorker: Flushed POI group ${group.name}")
          }
        }

        val pendingPois = poiDao.getUnsentPois()
        // Each pending entry pairs a DTO, which carries the group's local id, with the stored POI
        // that is sent.
        for ((dto, poiRoom) in pendingPois) {
          val groupRoom = store.database.poiGroupDao().getByLocalId(dto.groupLocalId)
            ?: continue
          // A POI is skipped, and left unsent, when its group row is missing or has no secId yet.
          val groupSecId = groupRoom.secId ?: continue
          val result = apiClient.createPoi(groupSecId, poiRoom)
          if (result is ApiSuccess && result.data) {
            poiDao.markPoiSent(poiRoom.secId)
            Logger.logger.debug("PollWorker: Flushed POI ${poiRoom.name}")
          }
        }
      } catch (e: Exception) {
        Logger.logger.warn(e, "PollWorker: Error during opportunistic POI flush")
      }

      // Flush pending device stats rollups; only accepted ones are marked sent,
      // the others stay pending.
      try {
        val devSecId = secureKeyStore.getActiveDevSecId()
        // Without an active device secId no stats payload can be built, so the whole stats flush
        // is skipped.
        if (devSecId != null) {
          val routeDao = store.routeStore
          val pendingStats = routeDao.loadUnsentStats()
          for (dto in pendingStats) {
            val payload = DeviceStats(
              deviceSecId = devSecId,
              dayUtc = dto.dayUtc,
              nbPoz = dto.nbPoz,
              nbCrash = dto.nbCrash,
              foregroundSec = dto.foregroundSec,
              appVersion = dto.appVersion,
              os = dto.os
            )
            when (val result = apiClient.pushDeviceStats(payload)) {
              is ApiSuccess -> {
                if (result.data) {
                  // Marking is keyed by dayUtc, so each call marks the rollup for that one day.
                  routeDao.markAsSent2(dto.dayUtc)
                  Logger.logger.debug("PollWorker: Flushed device stats ${dto.dayUtc}")
                } else {
                  Logger.logger.warn("PollWorker: Device stats ${dto.dayUtc} not accepted (non-204)")
                }
              }
              is ApiFailure -> {
                Logger.logger.warn("PollWorker: Failed to flush device stats ${dto.dayUtc}: ${result.error}")
              }
            }
          }
        } else {
          Logger.logger.debug("PollWorker: no deviceSecId yet, skipping device stats flush")
        }
      } catch (e: Exception) {
        Logger.logger.warn(e, "PollWorker: Error during device stats flush")
      }

      // Don't send/receive messages if device has no team,
      // or no message to process
      val teamSecIds = store.getPrefStore().getTeamSecIds()
      // A null or empty team list ends the run with success before any message request.
      if (teamSecIds.isNullOrEmpty()) {
        Logger.logger.debug("PollWorker: device has no teams, skipping message send/receive")
        return Result.success()
      }
      val msgStorage = store.getGeoFenceStore()

      // Pull messages from the server
      when (val msgResult = apiClient.getMessages()) {
        is ApiSuccess -> {
          val messages = msgResult.data
          // An empty server response is a success with no broadcast.
          if (messages.isEmpty()) {
            Logger.logger.debug("PollWorker: no message to process")
            return Result.success()
          }
          Logger.logger.info("PollWorker: Received ${messages.size} message(s) from server")

          // Only process secIds we haven't already saved locally.
          val knownSecIds = msgStorage.getAllSecIds()
          // Duplicates are dropped by secId. For example, pulling 5 messages of which 3 are
          // already stored leaves 2 to save.
          val newMessages = messages.filter { it.secId !in knownSecIds }
          if (newMessages.isEmpty()) {
            Logger.logger.info("PollWorker: all ${messages.size} pulled message(s) already stored locally, nothing new")
            return Result.success()
          }

          // Save new messages locally and collect their secIds.
          val newSecIds = mutableListOf<String>()
          // A failed save is logged and skipped. Its secId is left out of newSecIds, so the
          // broadcast lists only messages that were saved.
          for (message in newMessages) {
            try {
              msgStorage.saveRxMessage(message)
              newSecIds += message.secId
              Logger.logger.debug("PollWorker: Saved Rx message ${message.secId}")
            } catch (e: Exception) {
              Logger.logger.error("PollWorker: Failed to save Rx message ${message.secId}", e = e)
            }
          }

          // Broadcast the new secIds locally so observers can react.
          val newMessagesEvent = Intent("com.calvivan.xopoz.NEW_MSG_PULLED").apply {
            putStringArrayListExtra("new_sec_ids", ArrayList(newSecIds))
            putExtra("message_count", newSecIds.size)
          }
          LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(newMessagesEvent)
          Logger.logger.info("PollWorker: Broadcast com.calvivan.xopoz.NEW_MSG_PULLED event (${newSecIds.size} new)")

        }
        is ApiFailure -> {
          Logger.logger.error("PollWorker: Failed to get messages: ${msgResult.error}")
          // A failed message fetch asks WorkManager to retry. The POI and stats flushes earlier in
          // this run are not undone.
          return Result.retry()
        }
      }

      Result.success()
    } catch (e: Exception) {
      Logger.logger.error("PollWorker: Fatal error during poll", e = e)
      // Reached by exceptions outside the two flush blocks, for example from the team lookup, the
      // message fetch or the secId lookup. The result is failure, not retry.
      Result.failure()
    } finally {
      // When this wakeup started the process in background, report whether the app then
      // stays open (a user session is active) or closes.
      if (wokeWhileInBackground && !isInForeground()) {
        Logger.logger.info("[LIFECYCLE] app closing after poll wakeup - woke only to check messages, no GPS/TPS acquired (user had closed the app)")
      } else {
        Logger.logger.info("[LIFECYCLE] poll wakeup cycle complete - user session active, app stays open")
      }
    }
  }

  /**
   * Indicates whether the app is currently in foreground (visible to user).
   * Uses ProcessLifecycleOwner to check if app is in STARTED or RESUMED state.
   *
   * @return true if app is in foreground, false if in background
   */
  suspend fun isInForeground(): Boolean {
    // Any exception while reading the lifecycle is treated as background (false). That makes the
    // wakeup count as a background start and can make the exit log report the app as closing.
    return try {
      withContext(Dispatchers.Main) {
        // True for the STARTED and RESUMED states. It is false for CREATED, for example once every
        // activity is stopped, and it is read on the main dispatcher.
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
      }
    } catch (e: Exception) {
      Logger.logger.warn(e, "PollWorker: could not read foreground state, assuming background")
      false
    }
  }
}
