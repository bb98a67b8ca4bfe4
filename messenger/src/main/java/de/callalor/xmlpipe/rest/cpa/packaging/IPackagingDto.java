/*
 * Common type of the packaging DTOs, letting Jackson pick the concrete class from a JSON "type"
 * property among six registered names.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.validation.annotation.Validated;

/**
 * EXISTING_PROPERTY makes Jackson use the "type" value returned by getType on output instead of
 * adding its own, and read it on input to pick the subclass.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type"
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = AS1PackagingDto.class, name = "AS1"),
        @JsonSubTypes.Type(value = AS2PackagingDto.class, name = "AS2"),
        @JsonSubTypes.Type(value = AS3PackagingDto.class, name = "AS3"),
        @JsonSubTypes.Type(value = AS4PackagingDto.class, name = "AS4"),
        @JsonSubTypes.Type(value = EbXml20PackagingDto.class, name = "EbXml20"),
        @JsonSubTypes.Type(value = PlainPackagingDto.class, name = "Plain")
})
@Validated
@Schema(name = "Agreement.IPackaging")
public interface IPackagingDto {
    // Each implementation returns its registered subtype name.
    String getType();
}
