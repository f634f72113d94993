package app.location

/**
 * The engine's power modes: ACTIVE uses GPS and network every 10 s, POWER_SAVE the network only at
 * the refresh period. The manager starts at UNDEF (= MODE_UNDEFINED) so that its first setMode notifies.
 */
enum class PowerMode {
    MODE_UNDEFINED,
    MODE_ACTIVE,
    MODE_POWER_SAVE;

    companion object {
        @JvmField val UNDEF = MODE_UNDEFINED
    }
}

/** A callback the engine is handed: the power-mode listener and the incoming-message consumer. */
fun interface LocationConsumer {
    fun invoke(value: Any?)
}
