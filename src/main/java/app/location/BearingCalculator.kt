package app.location

import app.logging.AppLogger
import com.calvivan.xopoz.model.PozCore
import com.calvivan.xopoz.model.Speed
import com.calvivan.xopoz.model.SpeedUnit
import javax.inject.Inject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Only isMoving needs the injected time provider; the other helpers live in the companion and need
 * no instance.
 */
class BearingCalculator @Inject constructor(
    private val _timeProvider: TimeProvider
) {
    /**
     * Determines if a device is currently moving based on position history.
     *
     * Uses distance and speed calculations to detect movement.
     *
     * @param pozLine Position history (most recent position last)
     * @return true if the device is moving, false otherwise
     */
    fun isMoving(pozLine: List<PozCore>?): Boolean {
        try {
            // At least two fixes are needed to compare positions.
            if (pozLine.isNullOrEmpty() || pozLine.size < 2) return false

            val latestPos = pozLine[pozLine.size - 1]

            // Check if we have a recent timestamp
            val currentTime = _timeProvider.currentTimeMillis()
            val posTime = latestPos.timestamp.toTimestamp()
            // A latest fix more than 120 s old counts as stationary, whatever the distance.
            if (currentTime - posTime > 120000L)
                return false

            // Check distance from previous position
            val prevPos = findPreviousSample(pozLine) ?: return false
            val distance = latestPos.distanceTo(prevPos)
            // Blends average and minimum distance, e.g. average 60 m and min 40 m give 50 m, which
            // is not over 50, so not moving.
            val avgDistance = (distance.average + distance.min) / 2.0
            val movingByDistance = avgDistance > 50.0

            // Check speed
            val currentSpeed = coreSpeed(prevPos, latestPos, SpeedUnit.KMH)
            // Below 1.9 km/h counts as stationary. A NaN speed fails the comparison and so counts
            // as moving.
            val movingBySpeed = !(currentSpeed.value < 1.9)

            // Device is considered moving if it meets the distance criterion
            // and the speed criterion
            return movingByDistance && (movingBySpeed != false)
        } catch (ex: Exception) {
            AppLogger.error("Error detecting movement", ex)
            return false
        }
    }
    
    /**
     * isMoving reaches findPreviousSample and coreSpeed from here.
     */
    companion object {

        /**
         * Calculates bearing given position history
         *
         * @param pozLine Position history (most recent position last)
         * @return Bearing in degrees (0-360), or 0 if unable to calculate
         */
        fun calculateBearing(pozLine: List<PozCore>?): Float {
            try {
                // 0f here means no data, but it is also a valid north bearing.
                if (pozLine.isNullOrEmpty() || pozLine.size < 2) return 0f

                // If we have fewer than 3 positions, fall back to simple 2-point calculation
                if (pozLine.size < 3) {
                    // Use most recent two points
                    val recentPos = pozLine[pozLine.size - 1]
                    // Exactly two fixes: use their direction as is.
                    val prevPos = pozLine[pozLine.size - 2]
                    return movementBearing(recentPos, prevPos)
                }

                // Check if we have significant movement between the two most recent positions
                val recentPos = pozLine[pozLine.size - 1]
                val prevPos = pozLine[pozLine.size - 2]
                val distance = recentPos.distanceTo(prevPos)

                // If there's significant movement between most recent positions, use their direction
                // Use average distance as representative value for threshold check
                if (distance.average > 50.0) {
                    // A jump over 50 m between the last two fixes overrides smoothing.
                    return movementBearing(recentPos, prevPos)
                }

                // Use the weighted algorithm
                return weightedBearing(pozLine)
            } catch (ex: Exception) {
                AppLogger.error("Error in calculateBearing", ex)
                return 0f
            }
        }

        /**
         * Calculate bearing using an accuracy-weighted vector sum
         *
         * Weights each position pair by its distance relative to the accuracy
         *
         * @param pozLine Position history (most recent position last)
         * @return Calculated bearing in degrees (0-360)
         */
        private fun weightedBearing(pozLine: List<PozCore>): Float {
            // Uses at most the 4 newest fixes, giving up to 3 segments.
            try {
                // We'll use a maximum of 4 positions for bearing calculation
                val maxPositions = minOf(4, pozLine.size)

                // Take the most recent maxPositions, ordered from oldest to newest
                val orderedPositions = pozLine.takeLast(maxPositions)

                // Variables for vector addition
                var totalWeight = 0.0
                // x is the east component (sin) and y the north component (cos), so atan2(x, y)
                // yields a compass bearing clockwise from north.
                var weightedX = 0.0
                var weightedY = 0.0

                // Iterate through all positions, looking at sequential pairs
                for (i in 1 until orderedPositions.size) {
                    val current = orderedPositions[i]
                    val previous = orderedPositions[i - 1]

                    // Effective accuracy is the mean of both points' accuracy,
                    // each floored at 1
                    val currentAccuracy = if (current.accuracy < 1f) 1f else current.accuracy
                    val previousAccuracy = if (previous.accuracy < 1f) 1f else previous.accuracy
                    // e.g. accuracies 0.5 and 9 become 1 and 9, so the effective accuracy is 5.
                    // The floor keeps near-zero accuracy from inflating weights.
                    val effectiveAccuracy = (currentAccuracy + previousAccuracy) / 2f

                    // Calculate distance between points
                    val distance = current.distanceTo(previous).average

                    // Weight: distance relative to accuracy, at least 0.1
                    val weight = maxOf(distance / effectiveAccuracy, 0.1)

                    // Only include this segment if the distance is meaningful
                    if (distance > 10.0) {
                        // Segments of 10 m or less are dropped. A kept 30 m segment at accuracy 5
                        // weighs 6; 20 m at accuracy 300 is floored to 0.1.
                        val segmentBearing = movementBearing(current, previous)

                        // Convert bearing to vector components
                        val radians = Math.toRadians(segmentBearing.toDouble())
                        val x = sin(radians) * weight
                        val y = cos(radians) * weight

                        // Add to our weighted vector sum
                        weightedX += x
                        weightedY += y
                        // Every kept segment adds at least 0.1, so the total stays below 0.1 only
                        // when no segment was kept.
                        totalWeight += weight
                    }
                }

                // If we have no valid weights, fall back to the most recent segment
                if (totalWeight < 0.1) {
                    // Needs two positions; calculateBearing only calls this with three or more.
                    return movementBearing(orderedPositions.last(), orderedPositions[orderedPositions.size - 2])
                }

                // Convert vector back to angle
                val resultBearingRadians = atan2(weightedX, weightedY)
                // atan2 returns -180..180 degrees; adding 360 and taking the remainder maps e.g.
                // -90 to 270.
                var resultBearingDegrees = Math.toDegrees(resultBearingRadians)

                // Normalize to 0-360
                resultBearingDegrees = (resultBearingDegrees + 360.0) % 360.0

                return resultBearingDegrees.toFloat()
            } catch (ex: Exception) {
                // The fallback still uses the last two fixes and can itself fail on fewer than
                // two.
                AppLogger.error("Error in accuracy-weighted bearing calculation", ex)
                // Fall back to the most recent segment if weighted calculation fails
                return movementBearing(pozLine.last(), pozLine[pozLine.size - 2])
            }
        }

        /**
         * Calculate bearing between two points
         *
         * @param current Current position
         * @param previous Previous position
         * @return Bearing in degrees (0-360)
         */
        private fun movementBearing(current: PozCore, previous: PozCore?): Float {
            // A missing previous fix yields 0f.
            if (previous == null) return 0f

            try {
                // Previous goes first, so the bearing points in the direction of travel.
                return bearingBetween(
                    previous.latitude, previous.longitude,
                    current.latitude, current.longitude
                )
            } catch (ex: Exception) {
                AppLogger.error("Error calculating movement bearing", ex)
                return 0f
            }
        }

        /**
         * Calculates the initial bearing from one coordinate to another
         *
         * @param lat1 Starting latitude in degrees
         * @param lon1 Starting longitude in degrees
         * @param lat2 Ending latitude in degrees
         * @param lon2 Ending longitude in degrees
         * @return Bearing in degrees (0-360)
         */
        fun bearingBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
            try {
                // Convert to radians
                val lat1Rad = Math.toRadians(lat1)
                val lat2Rad = Math.toRadians(lat2)
                val deltaLonRad = Math.toRadians(lon2 - lon1)

                // Calculate bearing
                val y = sin(deltaLonRad) * cos(lat2Rad)
                // Initial great-circle bearing (forward azimuth) formula.
                val x = cos(lat1Rad) * sin(lat2Rad) - sin(lat1Rad) * cos(lat2Rad) * cos(deltaLonRad)

                // Convert to degrees
                var bearingDegrees = Math.toDegrees(atan2(y, x))

                // Normalize to 0-360
                bearingDegrees = (bearingDegrees + 360.0) % 360.0

                // e.g. due east along the equator gives y=1, x=0, which is 90 degrees.
                return bearingDegrees.toFloat()
            } catch (ex: Exception) {
                AppLogger.error("Error calculating bearing coordinates", ex)
                return 0f
            }
        }
        
        /**
         * Calculates the current speed based on position history
         *
         * @param pozLine Position history (most recent position last)
         * @param unit Desired speed unit for the result
         * @return Calculated speed with specified unit, or 0 if not enough data
         */
        fun calculateSpeed(pozLine: List<PozCore>?, unit: SpeedUnit): Speed {
            try {
                if (pozLine.isNullOrEmpty() || pozLine.size < 2) {
                    return Speed(0.0, unit)
                }

                // Most recent position
                val latestPos = pozLine[pozLine.size - 1]

                // Find a position at least 60 seconds older
                val prevPos = findPreviousSample(pozLine) ?: return Speed(0.0, unit)

                // A baseline of 60 s or more smooths jitter from closely spaced fixes.
                return coreSpeed(prevPos, latestPos, unit)
            } catch (ex: Exception) {
                AppLogger.error("Error calculating speed", ex)
                return Speed(0.0, unit)
            }
        }
        
        /**
         * Finds appropriate previous sample for speed calculation
         *
         * @param pozLine Position history
         * @return The previous PozCore, or null if not found
         */
        private fun findPreviousSample(pozLine: List<PozCore>?): PozCore? {
            try {
                if (pozLine.isNullOrEmpty() || pozLine.size < 2) return null

                val latestPos = pozLine[pozLine.size - 1]
                val latestTime = latestPos.timestamp.toTimestamp()

                var prevPos: PozCore? = null

                // Start from second-to-last and look backward
                for (i in pozLine.size - 2 downTo 0) {
                    val time = pozLine[i].timestamp.toTimestamp()
                    // Assumes the list is time-ordered, oldest first; ages are measured from the
                    // latest fix.
                    val ageMs = latestTime - time

                    // Use the newest position that is at least 60 seconds older
                    if (ageMs >= 60000L) {
                        // Stops at the first, i.e. newest, fix that qualifies.
                        prevPos = pozLine[i]
                        break
                    }
                }

                // If no position is 60+ seconds older, use the oldest position
                if (prevPos == null && pozLine.size >= 2) {
                    // If the whole history spans under 60 s, speed uses the full span.
                    prevPos = pozLine[0]  // Most distant from now
                }

                return prevPos
            } catch (ex: Exception) {
                AppLogger.error("Error finding previous sample", ex)
                return null
            }
        }

        /**
         * Calculates core speed between two positions
         *
         * @param prevPos Previous position
         * @param currentPos Current position
         * @param unit Desired speed unit for the result
         * @return Calculated speed with specified unit
         */
        private fun coreSpeed(prevPos: PozCore, currentPos: PozCore, unit: SpeedUnit): Speed {
            try {
                val distance = currentPos.distanceTo(prevPos)
                // Use average distance as representative value
                val avgDistance = distance.average

                // Calculate core speed in meters per second
                val timeMs = currentPos.timestamp.toTimestamp() - prevPos.timestamp.toTimestamp()
                val timeSeconds = timeMs.toDouble() / 1000.0

                // Avoid division by zero
                if (timeSeconds <= 0.0)
                    // Equal or reversed timestamps give zero instead of an infinite or negative
                    // speed.
                    return Speed(0.0, unit)

                // e.g. 120 m over 60 s is 2 m/s, then scaled by unit.conversionFactor.
                val speedMs = avgDistance / timeSeconds  // speed in m/s

                // Convert to desired units
                val speedValue = speedMs * unit.conversionFactor

                return Speed(speedValue, unit)
            } catch (ex: Exception) {
                AppLogger.error("Error in core speed calculation", ex)
                return Speed(0.0, unit)
            }
        }
    }
}
