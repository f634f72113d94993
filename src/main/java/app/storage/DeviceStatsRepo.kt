package app.storage

import android.os.Build
import com.calvivan.xopoz.dto.DeviceStatsDto
import com.calvivan.xopoz.dto.XopozDatabase
import app.logging.AppLogger
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Repository of local device stats, one row per UTC day. Thin wrapper over the DAO.
 */
class DeviceStatsRepo(private val database: XopozDatabase) {

    /**
     * All writes share this one lock. The check-then-insert in ensureTodayRow must not race: two
     * writers could both see no row, and the second upsert would reset counters to zero.
     */
    private val writeMutex = Mutex()

    /**
     * Ensures today's row exists before any increment. Returns the row's
     * day string so callers can chain into a follow-up increment.
     *
     * Called inside [writeMutex] from every write method.
     */
    private suspend fun ensureTodayRow(): String {
        // The day key is the ISO yyyy-MM-dd form of the UTC date, so rows roll over at UTC
        // midnight, not local midnight.
        val todayUtc = LocalDate.now(ZoneOffset.UTC).toString()
        val dao = database.deviceStatsDao()
        if (dao.getByDay(todayUtc) == null) {
            val dto = DeviceStatsDto(
                dayUtc = todayUtc,
                nbPoz = 0,
                nbCrash = 0,
                foregroundSec = 0,
                appVersion = "2026.07.30.01",
                os = "Android ${android.os.Build.VERSION.RELEASE}",
                isSent = false,
                updatedAt = DateTimeFormatter.ISO_INSTANT.format(Instant.now()),
            )
            database.deviceStatsDao().upsert(dto)
            AppLogger.logger.info("DeviceStatsRepo: created today's row $todayUtc")
        }
        return todayUtc
    }

    suspend fun recordPoz() {
        writeMutex.withLock {
            try {
                val todayUtc = ensureTodayRow()
                database.deviceStatsDao().incrementNbPoz(
                    dayUtc = todayUtc,
                    updatedAt = DateTimeFormatter.ISO_INSTANT.format(Instant.now()),
                )
            } catch (ex: Exception) {
                // Failures are logged and swallowed, so recording a stat never throws into the
                // caller.
                AppLogger.logger.warn(ex, "DeviceStatsRepo.recordPoz failed")
            }
        }
    }

    suspend fun recordCrash() {
        writeMutex.withLock {
            try {
                val todayUtc = ensureTodayRow()
                database.deviceStatsDao().incrementNbCrash(
                    dayUtc = todayUtc,
                    updatedAt = DateTimeFormatter.ISO_INSTANT.format(Instant.now()),
                )
            } catch (ex: Exception) {
                AppLogger.logger.warn(ex, "DeviceStatsRepo.recordCrash failed")
            }
        }
    }

    /**
     * Adds the whole seconds of [ms] (rounded down) to today's foreground counter.
     */
    suspend fun recordForegroundMillis(ms: Long) {
        if (ms <= 0L) return
        // Only whole seconds count. For example, 1999 ms adds 1 and the leftover 999 ms is
        // dropped, not carried over.
        val sec = (ms / 1000L).toInt()
        if (sec <= 0) return
        writeMutex.withLock {
            try {
                val todayUtc = ensureTodayRow()
                database.deviceStatsDao().addForegroundSec(
                    dayUtc = todayUtc,
                    sec = sec,
                    updatedAt = DateTimeFormatter.ISO_INSTANT.format(Instant.now()),
                )
                AppLogger.logger.info("DeviceStatsRepo: +$sec foreground sec on $todayUtc")
            } catch (ex: Exception) {
                AppLogger.logger.warn(ex, "DeviceStatsRepo.recordForegroundMillis failed")
            }
        }
    }

    /**
     * The crash handler's purge of the route store, run blocking while the process goes down: the
     * crash is counted in today's row (nbCrash), the only write the handler makes to the stats.
     */
    suspend fun purge() = recordCrash()

    suspend fun loadUnsentStats(): List<DeviceStatsDto> {
        val dao = database.deviceStatsDao()
        val todayUtc = LocalDate.now(ZoneOffset.UTC).toString()
        // Asks only for rows before today's UTC day string, so today's row, still being
        // incremented, is left out.
        return dao.getUnsentBefore(todayUtc)
    }

    suspend fun markAsSent(dayUtc: String) {
        val nowIso = DateTimeFormatter.ISO_INSTANT.format(Instant.now())
        database.deviceStatsDao().markAsSent(dayUtc, updatedAt = nowIso)
    }

    suspend fun markAsSent2(dayUtc: String) = markAsSent(dayUtc)
}
