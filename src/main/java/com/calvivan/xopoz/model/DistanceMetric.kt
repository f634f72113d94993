package com.calvivan.xopoz.model

import kotlin.math.max

/**
 * classe pour avoir intégrer les notion d'erreur de positionement dans les calcul
 * et avoir min/max et moyenne
 */
data class DistanceMetric(
    val average: Double,
    val min: Double,
    val max: Double
) {
    companion object {
        fun fromAccuracy(distance: Double, accuracyA: Float, accuracyB: Float): DistanceMetric {
            // Worst-case error is the sum of both accuracies: distance 10 with accuracies 3 and 4
            // gives min 3, max 17.
            val error = accuracyA.toDouble() + accuracyB
            val min = distance - error
            val max = distance + error

            return try {
                // A negative min is clamped to zero; max is not.
                val boundedMin = max(0.0, min) // Correction physique-ish
                DistanceMetric(distance, boundedMin, max)
            }catch (e : Exception){
                DistanceMetric(distance, distance, distance)
            }


        }
    }
}
