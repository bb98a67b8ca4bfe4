/*
 * For each marked property, Jackson calls createContextual first. It returns this instance for
 * String properties and Jackson's normal deserializer for any other type. deserialize then reads a
 * String and trims it.
 */
package de.callalor.xmlpipe.rest.jackson;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;

import java.io.IOException;

/**
 * Reads a String and trims it (see {@link TrimmedField}). For a property of another type the
 * default deserializer of that type is used.
 */
public class TrimmedFieldDeserializer extends StdDeserializer<Object> implements ContextualDeserializer {

    private static final long serialVersionUID = 1L;

    public TrimmedFieldDeserializer() {
        super(String.class);
    }

    @Override
    public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) throws JsonMappingException {
        // A null property means there is no bean property context, as for a root value. That case
        // is handled as a String.
        if (property == null || property.getType().hasRawClass(String.class)) {
            return this;
        }
        // For example, an Integer field with the annotation gets Jackson's usual Integer
        // deserializer, so no trimming happens.
        return ctxt.findContextualValueDeserializer(property.getType(), property);
    }

    @Override
    public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Delegating to the stock String deserializer keeps its handling of other token types.
        // trim then turns "  a b " into "a b".
        String value = StringDeserializer.instance.deserialize(p, ctxt);
        return value == null ? null : value.trim();
    }
}
