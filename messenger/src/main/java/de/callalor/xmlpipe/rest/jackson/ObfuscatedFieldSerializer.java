/*
 * Replaces any serialized value with the mask string, so a marked property is never written with
 * its real content.
 */
package de.callalor.xmlpipe.rest.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes {@link ObfuscatedField#MASK} in place of any non-null value.
 */
public class ObfuscatedFieldSerializer extends StdSerializer<Object> {

    private static final long serialVersionUID = 1L;

    public ObfuscatedFieldSerializer() {
        super(Object.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The value is ignored. Jackson writes null values itself without calling this method, so
        // null stays null.
        gen.writeString(ObfuscatedField.MASK);
    }
}
