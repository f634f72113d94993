/*
 * A single function object whose action is chosen by kind. Kinds 6 and 7 return a DeviceDetails
 * copy with secId or displayName replaced by value. Every other kind, including any outside 0–8,
 * returns whether one id field of the item equals value. An item of the wrong type, or null,
 * throws.
 */
package app.remote

import com.calvivan.xopoz.api.FakeApiService.TeamJson
import com.calvivan.xopoz.model.DeviceDetails
import com.calvivan.xopoz.model.MapServer
import com.calvivan.xopoz.model.TeamDeviceSec
import com.calvivan.xopoz.model.TeamInfo

/** Predicates and updates keyed by [value]; [kind] selects which one applies. */
class TeamFilter(val value: String, val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = when (kind) {
        0 -> (item as TeamDeviceSec).deviceSecId == value
        1 -> (item as TeamJson).teamId == value
        2 -> (item as TeamInfo).secId == value
        3 -> (item as TeamJson).teamId == value
        4 -> (item as TeamInfo).secId == value
        5 -> (item as MapServer).id == value
        // This returns a new object and leaves the given item unchanged.
        6 -> (item as DeviceDetails).copy(secId = value)
        7 -> (item as DeviceDetails).copy(displayName = value)
        8 -> (item as TeamInfo).secId == value
        else -> (item as TeamInfo).secId == value
    }
}
