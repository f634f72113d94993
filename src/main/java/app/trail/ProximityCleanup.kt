package app.trail

import com.calvivan.xopoz.model.PozCore

/**
 * Thins a time-ordered list of fixes: a fix at the same place as the fix kept before it
 * (PozCore.isSameLocationAs, within the pair's accuracy) is dropped. The newest fix is always kept,
 * so the list still ends at the latest time.
 */
object ProximityCleanup {
    fun cleanup(positions: List<PozCore>): List<PozCore> {
        val kept = ArrayList<PozCore>(positions.size)
        positions.forEachIndexed { i, p ->
            if (kept.isEmpty() || i == positions.lastIndex || !p.isSameLocationAs(kept.last())) kept.add(p)
        }
        return kept
    }
}
