/*
 * Serializes DateTime values as a single string. serialize writes the value's ISO date-time text,
 * and deserialize parses the decoded string back with DateTime.Companion.fromIsoString, so the two
 * formats must stay compatible for a round trip. The descriptor is built once, when the class
 * loads.
 */
package com.calvivan.xopoz.model;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class DateTimeSerializer implements KSerializer<DateTime> {
    public static final DateTimeSerializer INSTANCE = new DateTimeSerializer();
    private static final SerialDescriptor descriptor;

    private DateTimeSerializer() {
    }

    static {
        descriptor = a.a_2.d("DateTime");
    }


    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, DateTime value) {
        // value must be non-null, because it is dereferenced directly.
        encoder.encodeString(value.toIsoDateTime());
    }

    @Override
    public DateTime deserialize(Decoder decoder) {
        String isoString = decoder.decodeString();
        return DateTime.Companion.fromIsoString(isoString);
    }
}
