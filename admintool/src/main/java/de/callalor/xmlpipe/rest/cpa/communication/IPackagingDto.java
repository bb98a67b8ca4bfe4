package de.callalor.xmlpipe.rest.cpa.communication;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Parent type for all configurations of {@link de.seldadex.xmlpipe.cpp.IPackager}s.
 */
// All dto's should be registered to provide the exact parsing behaviour.
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "packagingId")
@JsonSubTypes({
        // Each name must equal a packagingId case in CommunicationDtoFactory and the
        // allowableValues on CommunicationDto. The "packagingId" property in the JSON selects the
        // subtype.
        @JsonSubTypes.Type(value = AS1PackagingDto.class, name = "AS1"),
        @JsonSubTypes.Type(value = AS2PackagingDto.class, name = "AS2"),
        @JsonSubTypes.Type(value = AS3PackagingDto.class, name = "AS3"),
        @JsonSubTypes.Type(value = AS4PackagingDto.class, name = "AS4"),
        @JsonSubTypes.Type(value = EbXml20PackagingDto.class, name = "EbXml20"),
        @JsonSubTypes.Type(value = PlainPackagingDto.class, name = "Plain")
})
// exclude null-values from response json
@JsonInclude(JsonInclude.Include.NON_NULL)
public interface IPackagingDto {
}
