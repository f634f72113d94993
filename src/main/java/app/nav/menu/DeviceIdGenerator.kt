package app.nav.menu

import java.util.UUID

/** The value of the Xopoz-Knok header sent with the sensitive calls: a fresh opaque id per request. */
object DeviceIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()

    fun knockHeaderValue(): String = generate()

    fun getCurrentId(): String = generate()
}
