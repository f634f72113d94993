package com.calvivan.xopoz.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes DateTime as one string from toIsoDateTime and reads it back with fromIsoString. Both
 * sides must use the same format for values to round-trip.
 */
object DateTimeSerializer : KSerializer<DateTime> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DateTime) {
        encoder.encodeString(value.toIsoDateTime())
    }

    override fun deserialize(decoder: Decoder): DateTime {
        val isoString = decoder.decodeString()
        return DateTime.fromIsoString(isoString)
    }
}
