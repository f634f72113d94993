package com.calvivan.xopoz.model

import android.location.Location
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlin.math.abs

/**
 * Model class representing a poz with geolocation information
 */
@Serializable
data class PozCore (
    /**  Latitude where the poz was recorded in degrees */
    val latitude: Double,

    /**  Longitude where the poz was recorded in degrees */
    val longitude: Double,

    /**  Accuracy of the longitude and latitude position in meters */
    val accuracy: Float,

    /** DateTime when the poz was recorded */
    @Serializable(with = DateTimeSerializer::class)
    val timestamp: DateTime = DateTime.now(),

    /** Battery level of the device at the time of recording */
    val batteryLevel: Byte = 0
)
{
    /** A position with no known accuracy (GPX import). */
    constructor(latitude: Double, longitude: Double) : this(latitude, longitude, 0f)

    /** Factory methods to create a poz from coordinates */
    companion object {
        // Shared Location instances, only used while holding _locationMutex
        private val _locationMutex = Mutex()
        /**
         * The cast selects the provider-string constructor; a bare null would be ambiguous with
         * the Location copy constructor.
         */
        private val _location1 = Location(null as String?)
        private val _location2 = Location(null as String?)

        fun create(latitude: Double, longitude: Double, accuracy: Float, timestamp: DateTime = DateTime.now(), batteryLevel: Byte = 0): PozCore {
            return PozCore(latitude, longitude, accuracy, timestamp, batteryLevel)
        }

        fun fromGmtString(latitude: Double, longitude: Double, accuracy: Float, timestampGmt: String, batteryLevel: Byte = 0): PozCore {
            // Parse failures are not caught here and reach the caller.
            val dt = DateTime.fromIsoString(timestampGmt)
            return PozCore(latitude, longitude, accuracy, dt, batteryLevel)
        }

        fun angularDiff(a: Double, b: Double): Double {
            // smallest difference between 2 angles (degrees)
            return try {
                // abs keeps diff non-negative, so % yields [0, 360) and the fold gives [0, 180].
                // Example: -190 and 190 give 380 % 360 = 20.
                val diff = abs(a - b) % 360.0;
                if (diff > 180.0) 360.0 - diff else diff
            }
            catch (e:Exception)
            {
                0.0
            }
            // 350° et 10°  → 20.0
        }
    }

    /** timestamp in GMT format as String
     * */
    fun getTimestampGmt(): String {
        return this.timestamp.toIsoDateTime()

    }

    /** Distance in meters computed by android.location.Location */
    private fun distanceEllipsoid(of: PozCore): Double {
        var long1 = 0.0
         // Blocks the calling thread until the mutex is free, because both shared Location objects
         // are mutated before distanceTo reads them.
         runBlocking {
            _locationMutex.withLock {
                _location1.latitude = latitude
                _location1.longitude = longitude
                _location2.latitude = of.latitude
                _location2.longitude = of.longitude
                long1 = _location1.distanceTo(_location2).toDouble()
            }
        }
        return long1
    }

    // Great-circle (haversine) distance in meters
    private fun distanceSphere(of: PozCore): Double {
        try {
            val earthRadius = 6371000.0
            val lat1 = latitude
            val lon1 = longitude
            val lat2 = of.latitude
            val lon2 = of.longitude

            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)

            val a = kotlin.math.sin(dLat / 2) * kotlin.math.sin(dLat / 2) +
                    kotlin.math.cos(Math.toRadians(lat1)) * kotlin.math.cos(Math.toRadians(lat2)) *
                    kotlin.math.sin(dLon / 2) * kotlin.math.sin(dLon / 2)

            // c is the central angle in radians; multiplied by the mean Earth radius it gives
            // meters.
            val c = 2 * kotlin.math.atan2(kotlin.math.sqrt(a), kotlin.math.sqrt(1 - a))
            return earthRadius * c
        }
        catch (e:Exception)
        {
            return 0.0
        }
    }



    fun bearingTo(other: PozCore): Double {
        try {
            val lat1 = Math.toRadians(this.latitude)
            val lat2 = Math.toRadians(other.latitude)
            val dLon = Math.toRadians(other.longitude - this.longitude)

            val y = kotlin.math.sin(dLon) * kotlin.math.cos(lat2)
            val x = kotlin.math.cos(lat1) * kotlin.math.sin(lat2) -
                    kotlin.math.sin(lat1) * kotlin.math.cos(lat2) * kotlin.math.cos(dLon)

            val bearing = Math.toDegrees(kotlin.math.atan2(y, x))
            // atan2 yields -180..180 degrees; this maps it to [0, 360), 0 being north. Example:
            // -90 becomes 270.
            return (bearing + 360) % 360
        }
        catch (e:Exception)
        {
            return 0.0
        }
    }

    /** Compute the distance to another poz
     * @param other the target poz
     * @param algorithm the distance algorithm ( Sphere or Ellipsoid )
     * @return  the distance metric, or a zero metric if the computation failed
     * */
    @Suppress("DEPRECATED")
    fun distanceTo (other : PozCore, algorithm : DistanceAlgo = DistanceAlgo.ELLIPSOID): DistanceMetric {
        try {
            val v = when (algorithm) {
                DistanceAlgo.SPHERE -> distanceSphere(other)
                DistanceAlgo.ELLIPSOID -> distanceEllipsoid(other)
            }
            // Both accuracies are passed so the metric carries the uncertainty of each end.
            return DistanceMetric.Companion.fromAccuracy(v, this.accuracy, other.accuracy)
        }
        catch (e:Exception)
        {
            return DistanceMetric.Companion.fromAccuracy(0.0,0f,0f)
        }
    }

    /** Check if the other poz is same as the current poz
     * retrieve distance between current and other
     * retrieve accuracy of both pozs, to evaluate the accuracy circle
     * if distance <= accuracy circle then return true
     * else return false
     */
    @Suppress("DEPRECATED")
    fun isSameLocationAs(other: PozCore): Boolean {
        try {
            val dist = this.distanceTo(other)
            // Example: accuracies 10 and 30 give 20, times 1.5 is 30, inside the range. Accuracies
            // 4 and 6 give 5, times 1.5 is 7.5, raised to 15.
            val accBig = (this.accuracy + other.accuracy)/2f
            // multiply by 1.5, final result is between 15 and 50 meters
            val accuracyInRange = (accBig * 1.5f).coerceIn(15f, 50f)

            // Uses the default ellipsoid algorithm and compares the metric's average with the
            // threshold.
            return dist.average <= accuracyInRange.toDouble()
        }
        catch (e:Exception)
        {
            return false
        }
    }
}
