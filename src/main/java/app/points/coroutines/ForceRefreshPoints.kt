package app.points.coroutines

import api.ApiFailure
import api.ApiSuccess
import app.logging.AppLogger
import com.calvivan.xopoz.R
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.ui.points.PointsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Performs the actual force refresh operation
 */
internal suspend fun ForceRefreshPoints(fragment: PointsFragment) {
        // Both layouts are looked up before the try so the success path and the catch can each
        // clear their spinners.
        val sharedRefreshLayout = fragment.binding.root.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        val privateRefreshLayout = fragment.binding.root.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_layout_private)
        
        try {
            // Step 1: Get the timestamp of the latest local POI data
            val latestPoiTimestamp: DateTime? = withContext(Dispatchers.IO) {
                purgePoiCache(fragment)
            }
            
            // A null timestamp means no local POI data, so the server check is skipped and a full
            // server-then-device sync runs.
            if (latestPoiTimestamp != null) {
                // Step 2: Check if there is newer data on the server
                val checkResult = fragment._apiService.checkPoiUpdates(latestPoiTimestamp)
                
                when (checkResult) {
                    is ApiSuccess<Boolean> -> {
                        // Server sync runs only when the check reports newer data; device sync
                        // follows either way.
                        if (checkResult.data) {
                            AppLogger.d("Server has newer POI data - syncing")
                            // Step 3: If new data, sync with server
                            fragment.ensurePoiSyncedWithServer()
                        } else {
                            AppLogger.d("POI data is up to date - no changes on server")
                        }
                        // Step 4: Always sync with device
                        fragment.ensurePoiSyncedWithDevice()
                    }
                    is ApiFailure -> {
                        // On a failed check neither sync runs; only the spinners are cleared
                        // below.
                        AppLogger.w("Failed to check for POI updates: ${checkResult.message}")
                    }
                }
            } else {
                // No local data, perform full sync
                AppLogger.d("No local POI timestamp - performing full sync")
                fragment.ensurePoiSyncedWithServer()
                fragment.ensurePoiSyncedWithDevice()
            }
            // Always hide refresh indicator
            sharedRefreshLayout.isRefreshing = false
            privateRefreshLayout.isRefreshing = false
        } catch (e: Exception) {
            // An exception from any step still clears both spinners, so the refresh indicator does
            // not stay on.
            AppLogger.e("Failed to force refresh POI", e)
            sharedRefreshLayout.isRefreshing = false
            privateRefreshLayout.isRefreshing = false
        }
    }
