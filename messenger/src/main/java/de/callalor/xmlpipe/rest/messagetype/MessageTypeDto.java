/*
 * REST representation of one message type, filled from schema data by MessageTypeDtoFactory and
 * serialized by Jackson. Validation depends on the group: id must be absent when creating and
 * present when reading, and every other required string must not be blank. Setters return the
 * instance, so values can be set in a chain.
 */
package de.callalor.xmlpipe.rest.messagetype;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Null;

import org.springframework.validation.annotation.Validated;

@Schema(description="Describes the type of a message")
@Validated
public class MessageTypeDto {
    /**
     * In the Create group a client must not send an id; in the Read group the id must be
     * non-blank.
     */
    @Null(groups = ValidationGroup.Create.class)
    @NotBlank(groups = ValidationGroup.Read.class)
    @Schema(description="The unique id of the message type")
    @TrimmedField
    private String id;

    /**
     * Appears in JSON as schemaSet, not under the Java field name.
     */
    @NotBlank
    @Schema(description="The name of the schema set used in the message type")
    @TrimmedField
    @JsonProperty("schemaSet")
    private String schemaSetName;

    @NotBlank
    @Schema(description="The message type name")
    @TrimmedField
    private String messageType;

    @NotBlank
    @Schema(description="The message type version")
    @TrimmedField
    private String messageVersion;

    /**
     * Called name in Java and in getName/setName, but read and written in JSON as schemaLocation.
     */
    @NotBlank
    @Schema(description="The schema location of the message type")
    @TrimmedField
    @JsonProperty("schemaLocation")
    private String name;

    /**
     * The only field with no not-blank rule, so it may be null or empty.
     */
    @Schema(description="The namespace of the message type")
    @TrimmedField
    private String namespace;

    public String getId() {
        return id;
    }

    /**
     * Returns this, like every setter here, so calls can be chained.
     */
    public MessageTypeDto setId(String id) {
        this.id = id;
        return this;
    }

    public String getSchemaSetName() {
        return schemaSetName;
    }

    public MessageTypeDto setSchemaSetName(String schemaSetName) {
        this.schemaSetName = schemaSetName;
        return this;
    }

    public String getMessageType() {
        return messageType;
    }

    public MessageTypeDto setMessageType(String messageType) {
        this.messageType = messageType;
        return this;
    }

    public String getMessageVersion() {
        return messageVersion;
    }

    public MessageTypeDto setMessageVersion(String messageVersion) {
        this.messageVersion = messageVersion;
        return this;
    }

    public String getName() {
        return name;
    }

    public MessageTypeDto setName(String name) {
        this.name = name;
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public MessageTypeDto setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }
}
