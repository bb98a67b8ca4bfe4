package de.callalor.xmlpipe.rest.jackson;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A secret (password) property: a set value is written to JSON as {@link #MASK}, never in plain
 * text; null stays null. It is read as sent, and the DTO factories take a returned {@link #MASK}
 * as "leave the stored value unchanged".
 */
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
@JacksonAnnotationsInside
@JsonSerialize(using = ObfuscatedFieldSerializer.class)
public @interface ObfuscatedField {

    String MASK = "***";
}
