/*
 * Pairs a numeric speed with its unit, converts between units through a common base value, and
 * formats to one decimal.
 */
package com.calvivan.xopoz.model

data class Speed(
    val value: Double,
    val unit: SpeedUnit
) {
    fun convertTo(targetUnit: SpeedUnit): Speed {
        return try {
            // Dividing by the source factor gives the base value, e.g. 10.0 with factor 2.0 gives
            // 5.0.
            val mps = value / unit.conversionFactor
            val converted = mps * targetUnit.conversionFactor
            Speed(converted, targetUnit)
        } catch (e: Exception) {
            Speed(0.0, targetUnit)
        }
    }

    fun toDisplayString(): String {
        return "%.1f".format(value) + " " + unit.displayName
    }
}
