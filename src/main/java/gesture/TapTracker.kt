package gesture

/**
 * A view host that tells double taps apart (MapTouchListener in its tap mode): the time of the
 * last tap-up, whether a first tap waits for its second, and the check run on each tap-up.
 */
interface TapTracker {
    var lastTapTime: Long
    var doubleTapPending: Boolean
    fun onDoubleTapCheck()
}
