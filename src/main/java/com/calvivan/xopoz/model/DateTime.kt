/*
 * Wraps a millisecond epoch timestamp kept within a fixed 2020-01-01 to 2100-01-01 UTC range, and
 * offers arithmetic, comparison, relative-age text and string formatting. Instances come from
 * fromTimestamp, parse or fromIsoString, which enforce that range, or from now(), which does not
 * check it. Arithmetic goes through addMilliseconds, which logs and returns the receiver unchanged
 * when a result leaves the range. Formatting reuses shared SimpleDateFormat instances inside
 * synchronized blocks. The ISO forms use UTC, while the human-readable and short forms use the
 * device's default zone.
 */
package com.calvivan.xopoz.model

import app.logging.AppLogger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable

/**
 * A wrapper around timestamps (Long milliseconds since Unix epoch).
 *
 * Provides a type-safe interface for datetime operations with convenient
 * formatting and manipulation methods.
 *
 * Thread-safe: shared SimpleDateFormat instances are used under synchronization.
 */
@Serializable(with = DateTimeSerializer::class)
public data class DateTime private constructor(private val timestamp: Long) {

    fun addDays(l: Long): DateTime {
        // Converts days to milliseconds, so addDays(2) adds 2 * 86_400_000 = 172_800_000 ms.
        val millis = l * 24 * 60 * 60 * 1000
        return try {
            addMilliseconds(millis)
        } catch (e: Exception) {
            AppLogger.logger.logException("Error adding days to DateTime", throwable = e)
            this
        }
    }

    fun addHours(hours: Int): DateTime = addHours(hours.toLong())

    fun addHours(l: Long): DateTime {
        val millis = l * 60 * 60 * 1000
        return try {
            addMilliseconds(millis)
        } catch (e: Exception) {
            AppLogger.logger.logException("Error adding hours to DateTime", throwable = e)
            this
        }
    }

    /**
     * The sum is checked by fromTimestamp, so an add that leaves the valid range is logged and
     * returns the same unchanged value instead of throwing.
     */
    fun addMilliseconds(l: Long): DateTime =
        try {
            fromTimestamp(timestamp + l)
        } catch (e: Exception) {
            AppLogger.logger.logException("Error adding milliseconds to DateTime", throwable = e)
            this
        }

    fun addMinutes(l: Long): DateTime {
        val millis = l * 60 * 1000
        return try {
            addMilliseconds(millis)
        } catch (e: Exception) {
            AppLogger.logger.logException("Error adding minutes to DateTime", throwable = e)
            this
        }
    }

    fun isAfter(other: DateTime): Boolean =
        timestamp > other.timestamp

    fun isBefore(other: DateTime): Boolean =
        timestamp < other.timestamp

    /**
     * Both bounds are inclusive, and only instances from now() can fall outside them.
     */
    fun isValid(): Boolean =
        timestamp >= MIN_VALID_DATE && timestamp <= MAX_VALID_DATE

    fun isWithinLastMinutes(l: Long): Boolean {
        // Future timestamps also pass, because only the lower threshold is checked.
        val thresholdTime = System.currentTimeMillis() - l * 60 * 1000
        return timestamp >= thresholdTime
    }

    fun timeAgo(): String {
        val now = System.currentTimeMillis()
        val diff = now - timestamp

        // The thresholds are one minute, one hour, one day and 30 days in milliseconds, and
        // integer division truncates, so a diff of 7_500_000 ms gives "2 hours ago". Past 30 days
        // the output is the UTC date.
        return when {
            diff < 0 -> "In the future"
            diff < 60_000 -> "Just now"
            diff < 3_600_000 -> {
                val minutes = diff / 60_000
                "$minutes min ago"
            }
            diff < 86_400_000 -> {
                val hours = diff / 3_600_000
                "$hours hours ago"
            }
            diff < 2_592_000_000 -> {
                val days = diff / 86_400_000
                "$days days ago"
            }
            else -> toIsoDate()
        }
    }

    fun toHumanReadable(): String =
        synchronized(HUMAN_READABLE_FORMAT) { HUMAN_READABLE_FORMAT.format(Date(timestamp)) }

    fun toIsoDate(): String =
        synchronized(ISO_DATE_FORMAT) { ISO_DATE_FORMAT.format(Date(timestamp)) }

    fun toIsoDateTime(): String =
        synchronized(ISO_DATETIME_FORMAT_UTC_Z_SEC) { ISO_DATETIME_FORMAT_UTC_Z_SEC.format(Date(timestamp)) }

    fun toIsoTime(): String =
        synchronized(ISO_TIME_FORMAT) { ISO_TIME_FORMAT.format(Date(timestamp)) }

    fun toShortTime(): String =
        synchronized(SHORT_TIME_FORMAT) { SHORT_TIME_FORMAT.format(Date(timestamp)) }

    fun toSmartTimestamp(): String {
        return try {
            // Both calendars use the default time zone, so "same day" means the device's local
            // calendar day, which matches the local zone of the short and human-readable formats.
            val today = Calendar.getInstance()
            val messageDate = Calendar.getInstance().apply { timeInMillis = timestamp }

            val isSameDay = today.get(Calendar.YEAR) == messageDate.get(Calendar.YEAR) &&
                    today.get(Calendar.DAY_OF_YEAR) == messageDate.get(Calendar.DAY_OF_YEAR)

            if (isSameDay) {
                toShortTime()
            } else {
                toHumanReadable()
            }
        } catch (e: Exception) {
            // Any failure falls back to the full local date-time.
            toHumanReadable()
        }
    }

    override fun toString(): String {
        return try {
            toIsoDateTime()
        } catch (e: Exception) {
            AppLogger.logger.logException("Error converting DateTime to string", throwable = e)
            "DateTime($timestamp)"
        }
    }

    /**
     * Returns the raw epoch milliseconds, which fromTimestamp accepts back for in-range values.
     */
    fun toTimestamp(): Long = timestamp

    companion object {
        /**
         * SimpleDateFormat keeps mutable state while formatting and parsing, so each shared
         * instance below is only used inside a synchronized block on itself.
         */
        private val ISO_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        private val ISO_TIME_FORMAT = SimpleDateFormat("HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        private val ISO_DATETIME_FORMAT_UTC_Z_SEC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
            // Strict parsing rejects out-of-range fields such as a 13th month instead of rolling
            // them into the next year.
            isLenient = false
        }

        /**
         * Matches a fractional-seconds part such as ".123", so fromIsoString can drop it before
         * parsing at whole-second precision.
         */
        private val MS_FRACTION_REGEX = Regex("\\.\\d+")

        private val HUMAN_READABLE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }

        private val SHORT_TIME_FORMAT = SimpleDateFormat("HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getDefault()
        }

        /**
         * It is declared ahead of Min so that its value is already set when Min is built during
         * companion initialization.
         */
        private val MIN_VALID_DATE = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(2020, 0, 1, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        val Min: DateTime = DateTime(MIN_VALID_DATE)
        /**
         * The JvmName keeps this getter from clashing with the getMin method generated for Min.
         */
        val min: DateTime @JvmName("getMinOfRange") get() = Min

        private val MAX_VALID_DATE = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(2100, 0, 1, 0, 0, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        /**
         * Builds a fresh formatter on each call, so no lock is needed, and parses in the device's
         * default zone. It throws IllegalArgumentException for blank, unparsable or out-of-range
         * input.
         */
        fun parse(dateString: String, format: String = "yyyy-MM-dd HH:mm:ss"): DateTime {
            if (dateString.isBlank()) throw IllegalArgumentException("DateTime.parse() called with blank string")
            try {
                val sdf = SimpleDateFormat(format, Locale.US)
                val date = sdf.parse(dateString)
                if (date != null) {
                    return fromTimestamp(date.time)
                }
            } catch (e: IllegalArgumentException) {
                // Rethrown unchanged, so range errors from fromTimestamp and invalid patterns from
                // the SimpleDateFormat constructor keep their own message.
                throw e
            } catch (e: Exception) {
                val error = "DateTime.parse() failed to parse: '$dateString' with format '$format'"
                AppLogger.logger.logException(error, throwable = e)
                throw IllegalArgumentException(error, e)
            }
            val error = "DateTime.parse() returned null for: '$dateString'"
            throw IllegalArgumentException(error)
        }

        fun fromIsoString(isoString: String): DateTime {
            if (isoString.isBlank()) throw IllegalArgumentException("DateTime.fromIsoString() called with blank string")
            // Here endsWith tests the builder's content, so "2024-05-01T10:00:00.123" becomes
            // "2024-05-01T10:00:00Z", while input that already ends in Z gets no second one.
            val normalized = buildString {
                append(isoString.replace(MS_FRACTION_REGEX, ""))
                if (!endsWith("Z")) append("Z")
            }
            try {
                val date = synchronized(ISO_DATETIME_FORMAT_UTC_Z_SEC) {
                    ISO_DATETIME_FORMAT_UTC_Z_SEC.parse(normalized)
                }
                if (date != null) {
                    return fromTimestamp(date.time)
                }
            } catch (_: Exception) {
            }
            // Parse failures and range errors from fromTimestamp both end up here and are reported
            // with one generic message.
            val error = "DateTime.fromIsoString() failed to parse: '$isoString'"
            AppLogger.logger.log(error)
            throw IllegalArgumentException(error)
        }

        fun fromTimestamp(timestamp: Long): DateTime {
            if (timestamp < MIN_VALID_DATE) throw IllegalArgumentException("Timestamp $timestamp is before minimum valid date (2020-01-01)")
            if (timestamp > MAX_VALID_DATE) throw IllegalArgumentException("Timestamp $timestamp is after maximum valid date (2100-01-01)")

            return DateTime(timestamp)
        }

        /**
         * Skips the range check that fromTimestamp applies.
         */
        fun now(): DateTime {
            return DateTime(System.currentTimeMillis())
        }

        /**
         * Gives the current instant as a UTC string at second precision with a literal Z suffix.
         */
        fun nowIsoUtc(): String = now().toIsoDateTime()
    }
}
