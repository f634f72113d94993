/*
 * Serializable message record holding sender, optional recipient, team, type, a Base64 payload and
 * a timestamp encoded by DateTimeSerializer; the companion builds message IDs from a device ID.
 */
package com.calvivan.xopoz.model

import kotlinx.serialization.Serializable
import java.util.concurrent.atomic.AtomicLong

@Serializable
data class MsgSec (
    val secId: String,
    val secIdFrom: String,
    val secIdTo: String?,
    val teamSecId: String,
    val msgType: MsgType,
    val b64Payload: String,
    @Serializable(with = DateTimeSerializer::class)
    val timestamp: DateTime
)
{
    companion object
    {
        private val _counter = AtomicLong(0)

        /**
         * Create a unique ID by using a timestamp for uniqueness over time.
         */
        fun createId(deviceSecId: String): String
        {
            // The process-wide counter keeps IDs made in the same millisecond distinct, e.g.
            // "d1-1700-5" then "d1-1700-6".
            return deviceSecId + "-" + System.currentTimeMillis() + "-" + _counter.incrementAndGet()
        }
    }
}
