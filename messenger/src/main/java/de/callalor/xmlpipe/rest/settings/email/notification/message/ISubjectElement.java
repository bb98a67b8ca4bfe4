/*
 * Marker type for subject elements; Jackson picks the concrete class from the JSON "type"
 * property, so {"type":"XPath", ...} deserializes as SubjectElementXPathDto.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SubjectElementTextDto.class, name = "Text"),
        @JsonSubTypes.Type(value = SubjectElementVariableDto.class, name = "Variable"),
        @JsonSubTypes.Type(value = SubjectElementXPathDto.class, name = "XPath") }
)
public interface ISubjectElement { }
