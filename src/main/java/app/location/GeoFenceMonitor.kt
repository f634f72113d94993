package app.location

import app.logging.AppLogger
import com.calvivan.xopoz.model.GeoFenceEvent
import com.calvivan.xopoz.model.PozCore

/**
 * Evaluates geo-fence zones against positions and returns the enter and
 * leave events that fire.
 *
 * Runtime state (`hasState`, `prevState`, `stateSinceMs`, `isNotified`,
 * `wasInside`) is stored per zone in [ZoneRuntime] wrappers and is carried
 * over when the zone list is updated.
 *
 * **Event types per zone:**
 * | Event | Condition |
 * |-------|-----------|
 * | [GeoFenceEvent.ENTER] | Position has been inside the zone for ≥ [DWELL_MS] |
 * | [GeoFenceEvent.LEAVE] | Position has been outside the zone for ≥ [DWELL_MS] after having been inside for ≥ [DWELL_MS] |
 *
 * An event is only reported for zones watching that event or
 * [GeoFenceEvent.ENTER_OR_LEAVE], and only once per state change.
 * The first check of a zone only initialises its state and never alerts.
 */
internal class GeoFenceMonitor(
    localStore: LocalStore
) {
    // ── Fields ───────────────────────────────────────────────────────
    // Persistent list of zones and their runtime state.
    private val geoFences = mutableListOf<ZoneRuntime>()

    // ── Init ─────────────────────────────────────────────────────────

    companion object {
        /**
         * Number of milliseconds a position must remain at the same side of
         * the fence boundary before an enter or leave event is emitted.
         */
        const val DWELL_MS: Long = 5L * 60L * 1000L
    }

    init {
        AppLogger.logger.d("[GEOFENCE] GeoFenceMonitor created — single instance for the service lifetime")
    }

    // ── Public API ───────────────────────────────────────────────────

    /**
     * Evaluate all watched zones against [currentPosition] and return the
     * events that fire.
     *
     * Persistent runtime state is maintained via [ZoneRuntime] wrappers in
     * the internal [geoFences] collection and is automatically
     * updated.
     *
     * @param currentPosition the current geographic position.
     * @return a list of [GeoFenceResult] for the events that fired.
     *         Empty if no zones are watched or no event fired.
     */
    fun checkFences(
        currentPosition: PozCore
    ): ArrayList<GeoFenceResult> {
        // One timestamp for the whole pass, so every zone measures its dwell against the same
        // instant.
        val sharedTime = System.currentTimeMillis()
        val results = ArrayList<GeoFenceResult>()

        geoFences.forEach { zr: ZoneRuntime ->
            val geofence: GeoFence = zr.geoFence

            val pozCore = PozCore(
                geofence.geoZone.latitude, geofence.geoZone.longitude, 0.0f
            )

            // A distance equal to the radius counts as inside. The centre is built with accuracy
            // 0, so only the current position's accuracy can shift the averaged distance.
            val isInside = currentPosition.distanceTo(pozCore).average <= geofence.geoZone.radius

            if (!zr.hasState) {
                // First check for this zone — initialise, skip alert
                zr.hasState = true
                zr.prevState = isInside
                zr.stateSinceMs = sharedTime
                // Starting inside counts as already notified, so a zone first seen from inside
                // never fires ENTER. Starting outside leaves wasInside false, so LEAVE cannot fire
                // until the position has dwelled inside.
                zr.isNotified = isInside
                zr.wasInside = isInside
            } else {
                // Crossing the boundary restarts the dwell timer and re-arms notification for the
                // new side.
                if (isInside != zr.prevState) {
                    zr.prevState = isInside
                    zr.stateSinceMs = sharedTime
                    zr.isNotified = false
                }

                // Time-based evaluation: only notify if position
                // has been at the new side for DWELL_MS.
                val stateDurationMs = sharedTime - zr.stateSinceMs
                val watched = geofence.geoFenceEvent

                // With DWELL_MS = 300000, entering at 10:00 gives no event at 10:04 and ENTER at
                // the first check from 10:05 on.
                val event = if (isInside && stateDurationMs >= DWELL_MS) {
                    // wasInside becomes true only after a full dwell inside. Emitting LEAVE resets
                    // it to false.
                    zr.wasInside = true
                    // isNotified stops repeat events while the position stays on the same side.
                    if (zr.isNotified) {
                        null
                    } else if (watched == GeoFenceEvent.ENTER || watched == GeoFenceEvent.ENTER_OR_LEAVE) {
                        zr.isNotified = true
                        GeoFenceEvent.ENTER
                    } else {
                        null
                    }
                } else if (isInside || stateDurationMs < DWELL_MS || !zr.wasInside || zr.isNotified) {
                    null
                } else if (watched == GeoFenceEvent.LEAVE || watched == GeoFenceEvent.ENTER_OR_LEAVE) {
                    // isNotified is set only when an event is emitted. An unwatched side therefore
                    // leaves it false.
                    zr.isNotified = true
                    zr.wasInside = false
                    GeoFenceEvent.LEAVE
                } else {
                    null
                }

                if (event != null) {
                    results += GeoFenceResult(
                        type = event,
                        geoZone = geofence.geoZone,
                        id = geofence.geofenceId
                    )
                    AppLogger.logger.d(
                        "[GEOFENCE] alarm ${event} on geofenceId=${geofence.geofenceId} zone=${geofence.geoZone}"
                    )
                }
            }
        }

        return results
    }

    /**
     * Bulk-update the watched zone list.
     *
     * Runtime state (`hasState`, `prevState`, `stateSinceMs`,
     * `isNotified`, `wasInside`) is carried over for zones that already
     * exist in the monitor (matched by `geofenceId`).  New zones start with
     * `hasState = false`; zones missing from [geoFences] are dropped.
     */
    /** The service's names: [evaluate] = [checkFences], [setZones] = [updateFences]. */
    fun evaluate(currentPosition: PozCore): List<GeoFenceResult> = checkFences(currentPosition)
    fun setZones(zones: List<GeoFence>) = updateFences(zones)

    fun updateFences(geoFences: List<GeoFence>) {
        // The parameter shadows the field, so the field is reached through this alias.
        val list: MutableList<ZoneRuntime> = this.geoFences
        // Built from the old list before it is cleared. If the old list holds duplicate ids, the
        // last one wins. Duplicate ids in the new list each get a copy of the same state.
        val map: Map<String, ZoneRuntime> =
            list.associateBy { it.geoFence.geofenceId }
        val transform: (GeoFence) -> ZoneRuntime = { gf ->
            map[gf.geofenceId]?.let {
                ZoneRuntime(
                    geoFence = gf,
                    hasState = it.hasState,
                    prevState = it.prevState,
                    stateSinceMs = it.stateSinceMs,
                    isNotified = it.isNotified,
                    wasInside = it.wasInside
                )
            } ?:
            ZoneRuntime(
                geoFence = gf,
                hasState = false,
                prevState = false,
                stateSinceMs = 0L,
                isNotified = false,
                wasInside = false
            )
        }
        // The new list is built in full first, then swapped in with clear and addAll.
        val mapped = geoFences.map(transform)
        list.clear()
        list.addAll(mapped)
    }
}
