/*
 * Carries the AS3 packaging options that the REST API exchanges: a fixed type tag, one nested
 * section per send or expect feature, and three flags. A section left null means its feature is
 * unused, and NON_NULL keeps such sections out of the JSON. The primitive flags are always
 * serialized. Setters return the object, so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.RequestAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignMessagesDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "AS3 Packaging options", name = "Agreement.AS3")
public class AS3PackagingDto implements IPackagingDto
  {
    /**
     * Fixed to "AS3", final and without a setter, so every instance reports the same type. This
     * lets code holding an IPackagingDto see which packaging it has; the NotBlank constraint is
     * always met.
     */
    @NotBlank
    private final String   type = "AS3";

    @Valid
    @Schema(description = "For reliable messaging it is highly recommended to activate the request acknowledgements. " +
      "This will force ALL outbound messages to this partner to require MDNs. ")
    private RequestAcknowledgementsDto    requestAcknowledgements;

    @Valid
    @Schema(description = "When this structure exists, then all MDNs will be signed.")
    private SignAcknowledgementsDto       signAcknowledgements;

    @Valid
    @Schema(description = "When this structure exists, then all received MDNs are expected to be signed.")
    private ExpectSignedAcknowledgementsDto    expectSignedAcknowledgements;

    @Valid
    @Schema(description = "When this structure exists, then all send messages will be signed.")
    private SignMessagesDto                    signMessages;

    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be signed.")
    private ExpectSignedMessagesDto            expectSignedMessages;

    /**
     * Primitive with default false, so the flag is never null and is always included in the JSON.
     */
    @Schema(description = "all transmitted messages will be compressed when this flag is enabled.")
    private boolean                            compressMessages;

    /**
     * Receiving-side counterpart of compressMessages, with the same default of false.
     */
    @Schema(description = "all received messages are expected to be compressed when this flag is enabled.")
    private boolean                            expectCompressedMessages;

    @Valid
    @Schema(description = "When this structure exists, then all send messages will be encrypted.")
    private EncryptMessagesDto                 encryptMessages;

    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be encrypted.")
    private ExpectEncryptedMessagesDto         expectEncryptedMessages;

    /**
     * Default false, so duplicates are not ignored unless this is set explicitly.
     */
    @Schema(description = "when this flag is enabled, then all received mails with the same message id are ignored.")
    private boolean                            ignoreDuplicateMessages;

    /**
     * Returns the constant tag, which implements the IPackagingDto contract.
     */
    @Override
    public String getType()
      {
        return type;
      }

    public RequestAcknowledgementsDto getRequestAcknowledgements()
      {
        return requestAcknowledgements;
      }

    /**
     * Each setter assigns the field and returns this, allowing calls like new
     * AS3PackagingDto().setSignMessages(s).setCompressMessages(true). Passing null turns a section
     * off.
     */
    public AS3PackagingDto setRequestAcknowledgements(RequestAcknowledgementsDto requestAcknowledgements)
      {
        this.requestAcknowledgements = requestAcknowledgements; return this;
      }

    public SignAcknowledgementsDto getSignAcknowledgements()
      {
        return signAcknowledgements;
      }

    public AS3PackagingDto setSignAcknowledgements(SignAcknowledgementsDto signAcknowledgements)
      {
        this.signAcknowledgements = signAcknowledgements; return this;
      }

    public ExpectSignedAcknowledgementsDto getExpectSignedAcknowledgements()
      {
        return expectSignedAcknowledgements;
      }

    public AS3PackagingDto setExpectSignedAcknowledgements(ExpectSignedAcknowledgementsDto expectSignedAcknowledgements)
      {
        this.expectSignedAcknowledgements = expectSignedAcknowledgements; return this;
      }

    public SignMessagesDto getSignMessages()
      {
        return signMessages;
      }

    public AS3PackagingDto setSignMessages(SignMessagesDto signMessages)
      {
        this.signMessages = signMessages; return this;
      }

    public ExpectSignedMessagesDto getExpectSignedMessages()
      {
        return expectSignedMessages;
      }

    public AS3PackagingDto setExpectSignedMessages(ExpectSignedMessagesDto expectSignedMessages)
      {
        this.expectSignedMessages = expectSignedMessages; return this;
      }

    /**
     * Boolean getters use the is prefix, which Jackson maps to the property name compressMessages.
     */
    public boolean isCompressMessages()
      {
        return compressMessages;
      }

    public AS3PackagingDto setCompressMessages(boolean compressMessages)
      {
        this.compressMessages = compressMessages; return this;
      }

    public boolean isExpectCompressedMessages()
      {
        return expectCompressedMessages;
      }

    public AS3PackagingDto setExpectCompressedMessages(boolean expectCompressedMessages)
      {
        this.expectCompressedMessages = expectCompressedMessages; return this;
      }

    public EncryptMessagesDto getEncryptMessages()
      {
        return encryptMessages;
      }

    public AS3PackagingDto setEncryptMessages(EncryptMessagesDto encryptMessages)
      {
        this.encryptMessages = encryptMessages; return this;
      }

    public ExpectEncryptedMessagesDto getExpectEncryptedMessages()
      {
        return expectEncryptedMessages;
      }

    public AS3PackagingDto setExpectEncryptedMessages(ExpectEncryptedMessagesDto expectEncryptedMessages)
      {
        this.expectEncryptedMessages = expectEncryptedMessages; return this;
      }

    public boolean isIgnoreDuplicateMessages()
      {
        return ignoreDuplicateMessages;
      }

    /**
     * Last fluent setter; like the other flags, it has no null state to clear.
     */
    public AS3PackagingDto setIgnoreDuplicateMessages(boolean ignoreDuplicateMessages)
      {
        this.ignoreDuplicateMessages = ignoreDuplicateMessages; return this;
      }
  }
