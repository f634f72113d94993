/*
 * Submits a support ticket from the support form's current inputs and attaches log zips and
 * screenshots to it, resuming an earlier partial submission where possible. Progress lives on the
 * fragment: pendingTicketId, selectedIds (attached log names) and pendingUris (attached
 * screenshots) record what is already uploaded, and they are cleared only after every step
 * succeeds. Each network step runs on Dispatchers.IO, in order: create the ticket, attach logs,
 * attach screenshots. The outcome reaches the fragment through a success or error continuation run
 * on Dispatchers.Main.
 */
package app.support.ticket

import api.ApiFailure
import api.ApiSuccess
import com.calvivan.xopoz.model.Priority
import com.calvivan.xopoz.model.SupportTicket
import com.calvivan.xopoz.model.TicketType
import com.calvivan.xopoz.ui.support.SupportFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import logs.LogFiles
import java.util.concurrent.CancellationException

/**
 * Implements a suspend function type, so an instance can be launched directly as a coroutine body;
 * invoke receives the scope but does not use it.
 */
class SubmitTicketLambda(private val fragment: SupportFragment) : suspend (CoroutineScope) -> Unit {
    /** The form the submit button (SupportClickListener) launches; the continuation argument is unused. */
    constructor(fragment: SupportFragment, completion: kotlin.coroutines.Continuation<*>?) : this(fragment)

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val description = fragment._descriptionInput.text.toString().trim()
            val includeLogs = fragment._includeLogsCheckbox.isChecked
            val deviceInfo = fragment.collectDeviceInfo()
            // Only the first five files LogFiles returns are considered, so any later logs are
            // never attached.
            val zipFiles = if (includeLogs) {
                LogFiles.listLogFiles().take(5)
            } else {
                emptyList()
            }
            // Counts only the work still outstanding. For example, with no pending ticket, three
            // zips of which one is already in selectedIds, and two new screenshots, the total is 1
            // + 2 + 2 = 5.
            val totalSteps =
                (if (fragment.pendingTicketId == null) 1 else 0) +
                        (zipFiles.count { it.name !in fragment.selectedIds }) +
                        (fragment.screenshotUris.count { it !in fragment.pendingUris })
            val type = when {
                fragment._bugRadio.isChecked -> TicketType.BUG
                fragment._questionRadio.isChecked -> TicketType.QUESTION
                else -> TicketType.FEEDBACK
            }
            val categories = listOf(
                "ACCOUNT", "CRASH", "GEOFENCING", "GPS", "MAPS",
                "NOTIFICATIONS", "OTHER", "POI", "PRIVACY", "SECURITY",
                "SETTINGS", "SOS", "SUPPORT", "TEAM", "TRACKS", "USER_INTERFACE"
            )
            // The spinner position indexes this list directly, so a position of -1 or above 15
            // throws, and the catch below routes it to the error continuation.
            val category = categories[fragment._categorySpinner.selectedItemPosition]
            val ticket = SupportTicket(
                subject = "${type.name} $category",
                description = description,
                ticketType = type,
                category = category,
                priority = Priority.NORMAL,
                metadata = """
                                    {
                                        "device": "${deviceInfo.manufacturer} ${deviceInfo.model}",
                                        "android": "${deviceInfo.androidVersion}",
                                        "sdk": ${deviceInfo.sdkInt},
                                        "appVersion": "${deviceInfo.appVersion}",
                                        "versionCode": ${deviceInfo.versionCode},
                                        "androidId": "${deviceInfo.androidId}",
                                        "locationPermission": ${deviceInfo.hasLocationPermission},
                                        "batteryOptimizationIgnored": ${deviceInfo.isBatteryOptimizationIgnored},
                                        "notificationPermission": ${deviceInfo.hasNotificationPermission},
                                        "overlayPermission": ${deviceInfo.hasOverlayPermission},
                                        "gpsProviderEnabled": ${deviceInfo.isGpsProviderEnabled},
                                        "networkProviderEnabled": ${deviceInfo.isNetworkProviderEnabled},
                                        "timeZoneId": "${deviceInfo.timeZoneId}",
                                        "timeZoneOffsetHours": ${deviceInfo.timeZoneOffsetHours}
                                    }
                                """.trimIndent()
            )
            var completed = 0
            // A ticket id kept from a failed earlier attempt is reused, so a retry attaches files
            // to the same ticket instead of creating another.
            val ticketId = fragment.pendingTicketId ?: run {
                val result = withContext(Dispatchers.IO) {
                    SubmitTicketCoroutine(fragment, ticket).run()
                }
                val newTicketId = when (result) {
                    is ApiSuccess -> result.data as String
                    is ApiFailure -> throw Exception(result.message)
                }
                // Stored before any attachment upload, so a later failure leaves the id available
                // for the next attempt.
                fragment.pendingTicketId = newTicketId
                fragment.reportUploadProgress(++completed, totalSteps)
                newTicketId
            }
            // Starts from the logs attached in earlier attempts, so those count toward the
            // threshold of three below.
            var attachedLogs = fragment.selectedIds.size
            for (zip in zipFiles) {
                if (zip.name !in fragment.selectedIds) {
                    val logResult = withContext(Dispatchers.IO) {
                        ZipUploadTask(
                            fragment,
                            zip,
                            ticketId
                        ).run()
                    }
                    if (logResult is ApiFailure) {
                        // Once at least three logs are attached, a failed log upload no longer aborts the ticket.
                        if (attachedLogs < 3) throw Exception(logResult.message)
                        AppLogger.logger.warn(
                            "Log attach failed after %d logs, tolerating: %s",
                            arrayOf<Any>(attachedLogs, logResult.message)
                        )
                        // Stops attaching logs but still goes on to the screenshots and success
                        // path; the skipped zips stay out of selectedIds.
                        break
                    }
                    // Recorded after each success, so a retry skips this file.
                    fragment.selectedIds.add(zip.name)
                    attachedLogs++
                    fragment.reportUploadProgress(++completed, totalSteps)
                }
            }
            val contentResolver = fragment.requireActivity().contentResolver
            for (uri in fragment.screenshotUris) {
                if (uri !in fragment.pendingUris) {
                    val screenshotResult =
                        withContext(Dispatchers.IO) {
                            UploadScreenshotCoroutine(
                                fragment,
                                uri,
                                contentResolver,
                                ticketId
                            ).run()
                        }
                    // Any screenshot failure aborts, leaving pendingUris holding the screenshots
                    // that did succeed.
                    if (screenshotResult is ApiFailure) throw Exception(screenshotResult.message)
                    fragment.pendingUris.add(uri)
                    fragment.reportUploadProgress(++completed, totalSteps)
                }
            }
            // Reset only after every upload has succeeded, so the next submission starts a new
            // ticket with no attachments carried over.
            fragment.pendingTicketId = null
            fragment.selectedIds.clear()
            fragment.pendingUris.clear()
            withContext(Dispatchers.Main) {
                TicketSubmitSuccessContinuation(fragment, ticketId).run()
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates rather than being reported as a
            // submission error.
            throw e
        } catch (exception: Exception) {
            AppLogger.logger.error(
                "Exception during ticket submission",
                arrayOf<Any?>(),
                exception
            )
            // Every other failure, including ticket creation, log uploads below the threshold,
            // screenshots and bad spinner positions, ends here, with the fragment's pending state
            // left for a retry.
            withContext(Dispatchers.Main) {
                TicketSubmitErrorContinuation(
                    fragment,
                    exception
                ).run()
            }
        }
    }
}
