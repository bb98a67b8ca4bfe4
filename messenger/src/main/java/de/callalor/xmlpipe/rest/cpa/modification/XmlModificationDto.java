/*
 * Holds the XML rewriting options of an agreement as a plain data object with chainable setters.
 * The two booleans are primitives, so they default to false and always appear in JSON. The three
 * enum options start as null and are left out of the output until they are set. No field carries a
 * constraint, so any combination of options is accepted.
 */
package de.callalor.xmlpipe.rest.cpa.modification;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.processing.data.CharacterEncoding;
import de.callalor.xmlpipe.rest.cpa.processing.data.DocTypeProcessing;
import de.callalor.xmlpipe.rest.cpa.processing.data.LineEnding;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(
        description = "Xml modification options",
        name = "Agreement.XmlModification"
)
public class XmlModificationDto {

    /**
     * A JSON body without this property leaves it false, which keeps the envelope update switched
     * off.
     */
    @Schema(description = "Papinet 1.x documents have envelope information in the payload. " +
            "If this option is enabled the protocol, the message ID, the time stamp, the sender and the receiver will be set to right values. " +
            "Documents with other schemas will be unchanged."
    )
    private boolean updatePapiNet1Envelope;
    @Schema(description = "The DTD in a payload document can be updated according to the schema or can be removed.")
    private DocTypeProcessing doctype;
    @Schema(description = "The document can be converted to several character encodings.")
    private CharacterEncoding changeCharacterEncoding;
    @Schema(description = "The line endings in the document will be changed to the selected value.")
    private LineEnding changeLineEnding;
    @Schema(description = "This option reformats an XML document to make it more readable for users.")
    private boolean reformatXML;

    public boolean isUpdatePapiNet1Envelope() {
        return updatePapiNet1Envelope;
    }

    public XmlModificationDto setUpdatePapiNet1Envelope(final boolean updatePapiNet1Envelope) {
        this.updatePapiNet1Envelope = updatePapiNet1Envelope;
        return this;
    }

    public DocTypeProcessing getDoctype() {
        return doctype;
    }

    public XmlModificationDto setDoctype(final DocTypeProcessing doctype) {
        this.doctype = doctype;
        return this;
    }

    public CharacterEncoding getChangeCharacterEncoding() {
        return changeCharacterEncoding;
    }

    public XmlModificationDto setChangeCharacterEncoding(final CharacterEncoding changeCharacterEncoding) {
        this.changeCharacterEncoding = changeCharacterEncoding;
        return this;
    }

    public LineEnding getChangeLineEnding() {
        return changeLineEnding;
    }

    public XmlModificationDto setChangeLineEnding(final LineEnding changeLineEnding) {
        this.changeLineEnding = changeLineEnding;
        return this;
    }

    public boolean isReformatXML() {
        return reformatXML;
    }

    public XmlModificationDto setReformatXML(final boolean reformatXML) {
        this.reformatXML = reformatXML;
        return this;
    }
}
