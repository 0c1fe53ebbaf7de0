/*
 * Jackson serializer that writes a stack trace array as one JSON string, not an array of frame
 * objects; ToStringUtil builds the text.
 */
package com.zalmevel.ebuilder.common.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zalmevel.ebuilder.common.util.ToStringUtil;

import java.io.IOException;

/**
 * Writes a stack trace as one text, a frame a line.
 */
public class StackTraceElementArraySerializer extends JsonSerializer<StackTraceElement[]> {

    @Override
    public void serialize(StackTraceElement[] value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // By default Jackson writes nulls itself, so this normally receives a non-null array.
        gen.writeString(ToStringUtil.stackTraceElementToString(value));
    }
}
