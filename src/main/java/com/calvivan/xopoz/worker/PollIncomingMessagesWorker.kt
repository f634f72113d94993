/*
 * Runs one background poll cycle as a WorkManager coroutine worker. It checks connectivity, pushes
 * pending POI groups, POIs and daily device stats, and then, only when the device belongs to at
 * least one team, sends unsent messages before fetching, storing and broadcasting new ones. The
 * POI and stats flushes catch their own errors, so a problem there never blocks message exchange.
 * Foreground state is read at the start and end of the cycle only for lifecycle logging.
 * WorkManager gets retry when offline or when the fetch fails, failure on an exception that
 * escapes a step, and success otherwise.
 */
package com.calvivan.xopoz.worker

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import api.ApiResult
import api.PollApi
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.DeviceStats
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType
import data.AppContainer
import data.MessageStore
import app.location.SecureKeyStore as DeviceSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import network.ApiClient

/**
 * Periodic poll for incoming messages; pending POIs, device stats and unsent
 * messages are flushed first.
 */
class PollIncomingMessagesWorker(
	context: Context,
	params: WorkerParameters
) : CoroutineWorker(context, params) {
	override suspend fun doWork(): Result {
		// Sampled before any setup, so a cold start caused by this poll is
		// distinguishable from a poll firing inside an already open user session.
		val backgrounded = !isAppInForeground()
		if (backgrounded) {
			AppLogger.debug("[LIFECYCLE] app started on poll wakeup")
		} else {
			AppLogger.debug("[LIFECYCLE] poll wakeup fired inside an active user session")
		}
		AppLogger.debug("[STARTUP] WorkManager → ${this::class.simpleName}.doWork() entry")

		// The finally block runs the end-of-cycle log on every exit path, including a Throwable
		// that is not an Exception and so escapes the catch in pollCycle.
		return try {
			pollCycle()
		} finally {
			logCycleEnd(backgrounded)
		}
	}

	private suspend fun pollCycle(): Result {
		return try {
			AppLogger.info("PollWorker: Starting poll cycle")

			// Setup dependencies
			val deviceSession = DeviceSession(applicationContext)
			// An offline device returns retry before the container or API client is built, so no
			// flush is attempted without a network.
			if (!deviceSession.isOnline()) {
				// No network: let WorkManager retry later
				AppLogger.info("PollWorker: Network unavailable, deferring poll")
				return Result.retry()
			}
			AppLogger.info("PollWorker: Network available, proceeding")
			val container = AppContainer.get()
			val pollApi = ApiClient.create(deviceSession)
			// Both flushes run before the team check, so pending POIs and stats are still pushed
			// for a device that has no teams.
			flushPoiGroups(pollApi, container)
			flushDeviceStats(pollApi, container, deviceSession)
			val teamRepository = container.teamRepository()
			val myTeams = teamRepository.teams()
			// A null team list is treated like an empty one: the cycle ends with success and skips
			// both sending and receiving messages.
			if (myTeams.isNullOrEmpty()) {
				AppLogger.info("PollWorker: device has no teams, skipping message send/receive")
				return Result.success()
			}

			val messageStore = container.messageStore()

			// Outgoing messages are flushed before the fetch within the same cycle; an exception
			// from unsentMessages itself is not caught here and turns the cycle into failure.
			flushUnsentMessages(pollApi, messageStore)

			// Fetch new messages
			receiveMessages(pollApi, messageStore)
		} catch (ex: Exception) {
			AppLogger.error("PollWorker: Fatal error during poll", throwable = ex)
			Result.failure()
		}
	}

	private suspend fun flushPoiGroups(
		pollApi: PollApi,
		container: AppContainer
	) {
		try {
			val syncService = container.sync()
			val pendingGroups = syncService.pendingGroups()
			// Groups are flushed before POIs. Only a Success whose value is true marks a group as
			// synced, so a false result or a Failure leaves it pending for the next poll.
			for (group in pendingGroups) {
				val isPostSuccess = pollApi.sendGroup(group)
				if (isPostSuccess is ApiResult.Success && isPostSuccess.value) {
					syncService.markGroupSynced(group.secId)
					AppLogger.info("PollWorker: Flushed POI group ${group.name}")
				}
			}
			val pendingPois = syncService.pendingPois()
			for ((poiDto, poiEntity) in pendingPois) {
				// A POI is sent under its group's secId, looked up through the local group id. If
				// the group row is missing or has no secId yet, the POI is skipped and stays
				// pending.
				val groupEntity = container.database().poiGroupDao()
					.getByLocalId(poiDto.groupLocalId)
					?: continue
				val groupSecId = groupEntity.secId ?: continue
				val isPostSuccess = pollApi.sendPoi(groupSecId, poiEntity)
				if (isPostSuccess is ApiResult.Success && isPostSuccess.value) {
					syncService.markPoiSynced(poiEntity.secId)
					AppLogger.info("PollWorker: Flushed POI ${poiEntity.name}")
				}
			}
		} catch (ex: Exception) {
			// The error is logged as a warning and not rethrown, so the stats flush and message
			// steps still run.
			AppLogger.warn(ex, "PollWorker: Error during opportunistic POI flush")
		}
	}

	private suspend fun flushDeviceStats(
		pollApi: PollApi,
		container: AppContainer,
		deviceSession: DeviceSession
	) {
		try {
			val deviceSecId = deviceSession.deviceSecId()
			// Without a device secId the stats cannot be attributed, so every pending day waits
			// for a later poll.
			if (deviceSecId == null) {
				// Device not registered yet - retry on a later poll.
				AppLogger.info("PollWorker: no deviceSecId yet, skipping device stats flush")
				return
			}

			val repository = container.deviceStats

			val pending = repository.pendingStats()
			for (dto in pending) {
				val stats = DeviceStats(
					deviceSecId = deviceSecId,
					day = dto.dayUtc,
					nbPoz = dto.nbPoz,
					nbCrash = dto.nbCrash,
					intTimeApp = dto.foregroundSec,
					appVersion = dto.appVersion,
					os = dto.os
				)
				// Each pending day is sent separately. Only an accepted result (true) marks that
				// day as sent; false or Failure leaves it pending.
				when (val result = pollApi.sendDeviceStats(stats)) {
					is ApiResult.Success -> {
						if (result.value) {
							repository.markSent(dto.dayUtc)
							AppLogger.info("PollWorker: Flushed device stats ${dto.dayUtc}")
						} else {
							AppLogger.warn("PollWorker: Device stats ${dto.dayUtc} not accepted (non-204)")
						}
					}

					is ApiResult.Failure ->
						AppLogger.warn("PollWorker: Failed to flush device stats ${dto.dayUtc}: ${result.reason}")
				}
			}
		} catch (ex: Exception) {
			AppLogger.warn(ex, "PollWorker: Error during device stats flush")
		}
	}

	private suspend fun flushUnsentMessages(
		pollApi: PollApi,
		messageStore: MessageStore
	) {
		val unsent = messageStore.unsentMessages()
		if (unsent.isEmpty()) return
		AppLogger.debug("PollWorker: Found ${unsent.size} unsent messages, flushing first")
		for (msgDto in unsent) {
			// The try wraps each message, so one bad record does not stop the rest. For example,
			// MsgType.valueOf throws IllegalArgumentException for an unknown type string, which is
			// logged here before moving on.
			try {
				val msgSec = MsgSec(
					secId = msgDto.secId,
					from = msgDto.secIdFrom,
					to = msgDto.secIdTo,
					teamSecId = msgDto.teamSecId,
					msgType = MsgType.valueOf(msgDto.msgType),
					payloadB64 = msgDto.b64Payload,
					dateTime = DateTime.fromIsoString(msgDto.timestamp)
				)
				// Unlike the POI and stats flushes, any Success marks the message as sent, without
				// checking a boolean value.
				when (val result = pollApi.sendMessage(msgSec)) {
					is ApiResult.Success -> {
						messageStore.markSent(msgDto.secId)
						AppLogger.info("PollWorker: Flushed message ${msgSec.secId}")
					}

					is ApiResult.Failure -> {
						AppLogger.warn("PollWorker: Failed to flush message ${msgSec.secId}: ${result.reason}")
					}
				}
			} catch (ex: Exception) {
				AppLogger.warn(ex, "PollWorker: Exception flushing message ${msgDto.secId}")
			}
		}
	}

	private suspend fun receiveMessages(
		pollApi: PollApi,
		messageStore: MessageStore
	): Result {
		var result: Result
		when (val receiveResult = pollApi.receiveMessages()) {
			is ApiResult.Success -> {
				val newMessages = receiveResult.value
				// An empty batch ends with success and sends no broadcast.
				if (newMessages.isEmpty()) {
					AppLogger.info("PollWorker: no message to process")
					result = Result.success()
				} else {
					AppLogger.debug("PollWorker: Received ${newMessages.size} new messages")
					// A save failure is logged and the loop continues.
					for (msgSec in newMessages) {
						try {
							messageStore.saveReceived(msgSec)
							AppLogger.info("PollWorker: Saved Rx message ${msgSec.secId}")
						} catch (ex: Exception) {
							AppLogger.error("PollWorker: Failed to save Rx message ${msgSec.secId}", throwable = ex)
						}
					}
					// All messages processed - now broadcast their arrival
					val intent = Intent("com.calvivan.xopoz.NEW_MESSAGES_RECEIVED")
					// The count is the full batch size, so it still includes messages whose save
					// failed. For example, 3 received with 1 failed save still broadcasts 3.
					intent.putExtra("message_count", newMessages.size)
					applicationContext.sendBroadcast(intent)
					AppLogger.debug("PollWorker: Broadcast com.calvivan.xopoz.NEW_MESSAGES_RECEIVED event")
					result = Result.success()
				}
			}

			is ApiResult.Failure -> {
				AppLogger.error("PollWorker: Failed to get messages: ${receiveResult.reason}")
				// A failed fetch asks WorkManager to retry, even though the flushes before it may
				// already have succeeded.
				result = Result.retry()
			}
		}
		return result
	}

	private suspend fun logCycleEnd(backgrounded: Boolean) {
		// !backgrounded means a user session was already open before this
		// poll ran (see doWork entry), so there is nothing more to check.
		if (!backgrounded) {
			AppLogger.debug("[LIFECYCLE] poll wakeup cycle complete - user session active, app stays open")
			return
		}
		// The state is read again because the user may have opened the app while the poll was
		// running.
		val nowForeground = isAppInForeground()
		if (!nowForeground) {
			AppLogger.debug("[LIFECYCLE] app closing after poll wakeup - woke only to check messages, no GPS/TPS acquired (user had closed the app)")
		} else {
			AppLogger.debug("[LIFECYCLE] poll wakeup cycle complete - user session active, app stays open")
		}
	}

	/** Reads the process lifecycle state on the main thread; any failure counts as background. */
	private suspend fun isAppInForeground(): Boolean {
		return try {
			// The process lifecycle is read on the main dispatcher. STARTED or RESUMED counts as
			// foreground.
			withContext(Dispatchers.Main) {
				ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
			}
		} catch (ex: Exception) {
			AppLogger.warn(ex, "PollWorker: could not read foreground state, assuming background")
			false
		}
	}
}
