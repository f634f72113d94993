/*
 * Screens each platform location fix through a fixed chain of checks and forwards only the fixes
 * that pass. The order is: timestamp newer than the last accepted fix, implied speed, refresh
 * interval, GPS setting, accuracy, and finally provider. An accepted fix updates `lastLocation`,
 * `lastProcessTime` and `bestAccuracy`, which the next call's checks read. Provider enable and
 * disable events report GPS status through the same `gpsCallback`.
 */
package app.location

import android.location.Location
import app.location.DeviceStore as EnvData
import android.location.LocationListener
import android.location.LocationManager
import app.logging.AppLogger
import com.calvivan.xopoz.model.DateTime
import com.calvivan.xopoz.model.GpsStatus
import com.calvivan.xopoz.model.PozCore

/**
 * Location listener that filters incoming fixes (obsolete timestamp, implied
 * speed, refresh interval, GPS setting, accuracy, provider) before
 * forwarding them to the callbacks.
 */
class LocationCallback(
    private val gpsCallback: (GpsStatus) -> Unit,
    private val networkCallback: (Location) -> Unit,
    private val envData: EnvData
) : LocationListener {

    /**
     * Last accepted fix. Its timestamp is the obsolete threshold and its position is the base for
     * the implied-speed check; while it is null the threshold is 0.
     */
    private var lastLocation: PozCore? = null
    /**
     * Wall-clock time of the last accepted gps fix. Starting at 0 lets network fixes pass the 120
     * s fallback check from the start.
     */
    private var lastGpsTime = 0L
    private var lastProcessTime = 0L
    private var refreshPeriod = 60000L

    /**
     * A fix arriving inside the refresh window is kept only if its accuracy radius is smaller than
     * this value, which is set from the last accepted fix.
     */
    private var bestAccuracy = Float.MAX_VALUE

    companion object {
        /**
         * The fix time is kept as a DateTime, so the obsolete check can read it back with
         * toTimestamp.
         */
        private fun Location.toPozCore(): PozCore {
            return PozCore(this.latitude, this.longitude, this.accuracy, DateTime.fromTimestamp(this.time))
        }
    }

    fun setRefreshPeriod(period: Long) {
        AppLogger.logger.d("---- setRefreshPeriod :$period ms")
        this.refreshPeriod = period
    }

    override fun onLocationChanged(location: Location) {
        AppLogger.logger.d("---- LocationCallback: [${location.provider?.padEnd(7, ' ')}] location=AVAILABLE, acc=${location.accuracy.toInt()}m, time=${location.time}")

        val obsoleteThreshold = lastLocation?.timestamp?.toTimestamp() ?: 0L
        // Fixes with an equal timestamp are dropped too, so a repeated fix is never processed
        // twice.
        if (location.time <= obsoleteThreshold) {
            AppLogger.logger.i("---- Location rejected: Obsolete timestamp: ${location.time} <= $obsoleteThreshold")
            return
        }

        // Speed is distance in km divided by the gap in hours. For example, 2 km over 6 s gives 2
        // / (6/3600) = 1200 km/h, so the fix is rejected.
        lastLocation?.let { last ->
            val timeDiffMs = location.time - obsoleteThreshold
            val timeDiffKmPerSec = timeDiffMs.toDouble() / 1000.0
            if (timeDiffKmPerSec > 0) {
                val distKm = location.toPozCore().distanceTo(last).average.toDouble() / 1000.0
                val timeDiffHours = timeDiffKmPerSec / 3600.0
                val implSpeedKmh = distKm / timeDiffHours

                if (implSpeedKmh > 1000) {
                    AppLogger.logger.w("---- Location rejected: implied speed ${implSpeedKmh.toInt()} km/h > 1000 km/h limit")
                    return
                }
            }
        }

        // Spacing is measured on the wall clock, not on fix times. With refreshPeriod 60000, a fix
        // 20 s after the last one passes only if its accuracy beats bestAccuracy.
        val timeSinceLastMs = System.currentTimeMillis() - lastProcessTime
        if (timeSinceLastMs < refreshPeriod) {
            if (location.accuracy < bestAccuracy) AppLogger.logger.d("---- Location accepted despite refresh interval: Better accuracy ${location.accuracy}m < ${bestAccuracy}m")
            else {
                AppLogger.logger.d("---- Location rejected: ${timeSinceLastMs / 1000}sec since last process (interval: ${refreshPeriod / 1000}sec), accuracy not better (${location.accuracy}m >= ${bestAccuracy}m)")
                return
            }
        }

        // This check runs for every provider, so a disabled GPS setting also drops network fixes.
        if (!(envData as SecureKeyStore).isGpsProviderEnabled()) {
            AppLogger.logger.i("Location ignored (provided by [${location.provider?.padEnd(8, ' ')}]) - GPS provider disabled by user")
            return
        }

        // A radius of exactly 110 m is still accepted.
        if (location.accuracy > 110.0f) {
            AppLogger.logger.i("Accuracy is too high (${location.accuracy}m) => ignore this sample")
            return
        }

        // Both accepted branches report ACTIVE before passing the raw Location to networkCallback.
        when (location.provider) {
            "gps" -> {
                AppLogger.logger.d("---- GPS CALLBACK RECEIVED")
                lastLocation = location.toPozCore()
                lastGpsTime = System.currentTimeMillis()
                lastProcessTime = System.currentTimeMillis()
                bestAccuracy = location.accuracy
                gpsCallback(GpsStatus.ACTIVE)
                networkCallback(location)
            }
            "network" -> {
                // Integer division truncates, so a gap of 120.9 s counts as 120 and the network
                // fix is still ignored.
                val gpsFallbackAgeSec = (System.currentTimeMillis() - lastGpsTime) / 1000
                if (gpsFallbackAgeSec > 120) {
                    AppLogger.logger.d("---- NETWORK CALLBACK RECEIVED - (Used as GPS fallback transparent to user)")
                    lastLocation = location.toPozCore()
                    lastProcessTime = System.currentTimeMillis()
                    bestAccuracy = location.accuracy
                    gpsCallback(GpsStatus.ACTIVE)
                    networkCallback(location)
                } else {
                    AppLogger.logger.d("         Network location ignored (GPS recently active - ${gpsFallbackAgeSec}sec ago)")
                }
            }
            else -> AppLogger.logger.w("Unknown location provider: ${location.provider}")
        }
    }

    /**
     * Only a GPS provider change reaches gpsCallback; other providers are only logged.
     */
    override fun onProviderDisabled(provider: String) {
        when (provider) {
            LocationManager.GPS_PROVIDER -> {
                AppLogger.logger.w("GPS provider disabled: $provider")
                gpsCallback(GpsStatus.DISABLED)
            }
            LocationManager.NETWORK_PROVIDER -> AppLogger.logger.w("Network provider disabled: $provider (indoor fallback unavailable)")
            else -> AppLogger.logger.w("Location provider disabled: $provider")
        }
    }

    override fun onProviderEnabled(provider: String) {
        when (provider) {
            LocationManager.GPS_PROVIDER -> {
                AppLogger.logger.d("GPS provider enabled: $provider")
                gpsCallback(GpsStatus.ACTIVE)
            }
            LocationManager.NETWORK_PROVIDER -> AppLogger.logger.d("Network provider enabled: $provider (backup for indoor use)")
            else -> AppLogger.logger.d("Location provider enabled: $provider")
        }
    }

}
