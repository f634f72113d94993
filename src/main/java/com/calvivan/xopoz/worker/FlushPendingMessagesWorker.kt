/*
 * Runs as a WorkManager background job that uploads stored items the server has not yet received:
 * first pending messages from the geofence store, then POI groups, then POIs from the map store.
 * doWork checks the network, builds the API client from the key store, sends each unsent message
 * through sendMessageWithRetry and marks each success as sent, then calls flushPois. Both retry
 * helpers make up to three attempts with doubling delays and return only a Boolean, so an item
 * that fails is simply left unmarked. Groups go before POIs because a POI is only sent once its
 * group has a server secId.
 */
package com.calvivan.xopoz.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.remote.ApiClientProvider
import api.ApiFailure
import api.ApiResult
import api.ApiService
import api.ApiSuccess
import api.RemoteApiClient
import app.location.SecureKeyStore
import app.storage.StorageHub
import app.storage.StorageHubProvider
import app.log.AppLogger
import com.calvivan.xopoz.dto.MsgSecDto
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.MsgSec
import com.calvivan.xopoz.model.MsgType

/**
 * Worker for flushing pending messages, then unsent POI groups and POIs.
 */
class FlushPendingMessagesWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object
    {
    }

    override suspend fun doWork(): Result {
        app.log.AppLogger.logger.info("[STARTUP] WorkManager → ${FlushPendingMessagesWorker::class.simpleName}.doWork() entry")
        val logger = AppLogger.logger
        return try {
            logger.debug("FlushWorker: Starting flush cycle")

            // The same key store answers the network check and is passed to ApiClientProvider to
            // build the API client.
            val keyStore = SecureKeyStore(applicationContext)

            if (!keyStore.isNetworkAvailable()) {
                logger.debug("FlushWorker: Network unavailable, deferring flush")
                // Retry asks WorkManager to run the job again later, so an offline device defers
                // the whole flush instead of failing it.
                return Result.retry()
            }

            logger.debug("FlushWorker: Network available, proceeding")

            val storage = StorageHubProvider.get()
            val messageRepository = storage.geoFenceStore
            val apiService = ApiClientProvider.create(keyStore)

            val unsentMessages = messageRepository.getUnsentMessages()

            // Flush pending messages
            if (unsentMessages.isEmpty()) {
                logger.debug("FlushWorker: No unsent messages")
            } else {
                logger.info("FlushWorker: Found ${unsentMessages.size} unsent messages")

                // Batches of 50 only group the log output; messages are still sent one at a time,
                // e.g. 120 messages give batches of 50, 50 and 20.
                val batches = unsentMessages.chunked(50)
                var sentCount = 0
                var failedCount = 0

                batches.forEachIndexed { index, batch ->
                    logger.debug("FlushWorker: Processing batch ${index + 1}/${batches.size} (${batch.size} messages)")

                    batch.forEach { messageDto ->
                        val success = sendMessageWithRetry(messageDto, apiService)

                        if (success) {
                            // Only a confirmed send is marked, so a failed message is still
                            // returned by getUnsentMessages on a later run.
                            messageRepository.markAsSent(messageDto.secId)
                            sentCount++
                        } else {
                            failedCount++
                        }
                    }
                }

                logger.info("FlushWorker: Completed message flush - Sent: $sentCount, Failed: $failedCount")
            }

            // Flush POI groups and POIs
            flushPois(storage, apiService)

            // Success is returned even when some messages or POIs failed; only an exception
            // escaping this block turns into failure.
            Result.success()
        } catch (e: Exception) {
            logger.errorWithCause("FlushWorker: Fatal error during flush", emptyArray(), e)
            // Failure marks the work as failed, so WorkManager does not retry it as it does for
            // the offline case.
            Result.failure()
        }
    }

    // ============================================================================
    // POI flush
    // ============================================================================

    suspend fun flushPois(storage: StorageHub, apiService: ApiService) {
        val logger = AppLogger.logger
        // Errors here are caught and logged locally, so a POI problem never changes the result of
        // doWork.
        try {
            val poiRepo = storage.mapStore

            // Groups first
            val unsentGroups = poiRepo.getUnsentGroups()
            if (unsentGroups.isNotEmpty()) {
                logger.info("FlushWorker: Found ${unsentGroups.size} unsent POI groups")
                unsentGroups.forEach { group ->
                    val ok = pushPoiWithRetry {
                        apiService.savePoiGroup(group)
                    }
                    if (ok) {
                        poiRepo.markGroupSent(group.secId)
                        logger.debug("FlushWorker: POI group sent: ${group.name}")
                    }
                }
            }

            // Then POIs (require group secId to be assigned)
            val unsentPois = poiRepo.getUnsentPois()
            if (unsentPois.isEmpty()) return
            logger.info("FlushWorker: Found ${unsentPois.size} unsent POIs")

            // Each entry pairs the stored DTO, which holds groupLocalId, with the model object
            // that is sent.
            unsentPois.forEach { (poiDto, poi) ->
                val allGroups = poiRepo.getAllGroups()
                // Use groupLocalId from the dto directly to fetch the group's secId
                val groupSecId = storage.database.poiGroupDao()
                    .getByLocalId(poiDto.groupLocalId)?.secId
                    ?: return@forEach  // group has no secId yet, skip POI

                // groupSecId comes from the group row found by the POI's local group id; when it
                // is null the POI is skipped without being marked sent.
                val ok = pushPoiWithRetry {
                    apiService.savePoi(groupSecId, poi)
                }
                if (ok) {
                    poiRepo.markPoiSent(poi.secId)
                    logger.debug("FlushWorker: POI sent: ${poi.name}")
                }
            }
        } catch (e: Exception) {
            logger.errorWithCause("FlushWorker: Error during POI flush", emptyArray(), e)
        }
    }

    suspend fun pushPoiWithRetry(
        block: suspend () -> ApiResult<Boolean>
    ): Boolean {
        val logger = AppLogger.logger
        var delay = 1000L
        // Attempts are numbered 0 to 2, so the log shows 1/3 to 3/3.
        repeat(3) { attempt ->
            try {
                // A success returns its data directly, so a success carrying false ends the loop
                // with false and makes no further attempts.
                when (val result = block()) {
                    is ApiSuccess -> return result.data
                    is ApiFailure -> {
                        logger.warn("FlushWorker: POI push attempt ${attempt + 1}/3 failed: ${result.error}")
                        // Waiting only when attempt is below 2 gives delays of 1000 ms after the
                        // first try and 2000 ms after the second, with no wait after the last.
                        if (attempt < 2) { kotlinx.coroutines.delay(delay); delay *= 2 }
                    }
                }
            } catch (e: Exception) {
                logger.warnWithCause(e, "FlushWorker: POI push exception attempt ${attempt + 1}/3")
                // A thrown exception is handled like a failed result, with the same backoff.
                if (attempt < 2) { kotlinx.coroutines.delay(delay); delay *= 2 }
            }
        }
        return false
    }

    // ============================================================================
    // Send a single message with exponential backoff
    // ============================================================================

    suspend fun sendMessageWithRetry(
        messageDto: MsgSecDto,
        apiService: ApiService
    ): Boolean {
        val logger   = AppLogger.logger
        // MsgType.valueOf throws for a name that is not an enum constant. This happens outside the
        // retry loop, so such a message is logged and counted as failed without any attempt.
        val msg      = try { MsgSec(
            messageDto.secId,
            messageDto.secIdFrom,
            messageDto.secIdTo,
            messageDto.teamSecId,
            MsgType.valueOf(messageDto.msgType),
            messageDto.b64Payload,
            DateTime.fromIsoString(messageDto.timestamp)
        )
        } catch (e: Exception) {
            logger.warnWithCause(e, "FlushWorker: Cannot build message ${messageDto.secId}")
            return false
        }
        var delay  = 1_000L

        repeat(3) { attempt ->
            try {
                // The cast to RemoteApiClient happens inside the try, so if it fails the exception
                // is caught like any other and retried.
                val result = (apiService as RemoteApiClient).sendMessage(msg)

                when (result) {
                    is ApiSuccess -> {
                        // The extra log line appears only for sends that needed more than one
                        // attempt.
                        if (attempt > 0) logger.debug("FlushWorker: Message ${msg.secId} sent after ${attempt + 1} attempts")
                        return true
                    }
                    is ApiFailure -> {
                        logger.warn("FlushWorker: Attempt ${attempt + 1}/3 failed for ${msg.secId}: ${result.error}")
                        if (attempt < 2) { kotlinx.coroutines.delay(delay); delay *= 2 }
                    }
                }
            } catch (e: Exception) {
                logger.warnWithCause(e, "FlushWorker: Exception on attempt ${attempt + 1}/3 for ${msg.secId}")
                if (attempt < 2) { kotlinx.coroutines.delay(delay); delay *= 2 }
            }
        }

        // Reached only after three failures or exceptions, roughly 3 seconds of waiting in total,
        // and the caller then counts the message as failed.
        logger.error("FlushWorker: All 3 attempts exhausted for message ${msg.secId}")
        return false
    }
}
