package ordering

import com.calvivan.xopoz.dto.TrackPointDto
import com.calvivan.xopoz.model.PozCore

/**
 * The exporters' point orders: kind 12 positions by time, kind 13 track points by their sequence
 * number.
 */
class PointComparator(private val kind: Int) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int = when (kind) {
        12 -> compareValues((a as PozCore).timestamp.toTimestamp(), (b as PozCore).timestamp.toTimestamp())
        else -> compareValues((a as TrackPointDto).seq, (b as TrackPointDto).seq)
    }
}
