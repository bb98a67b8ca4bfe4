/*
 * Translates between the AS3 packaging options stored on an inbound/outbound Communication pair
 * and an AS3PackagingDto, in both directions. create reads each option by path through
 * PackagingUtility, turns option strings into algorithm enums with ofOptionValue, and attaches a
 * DTO section only when its main option exists. parse walks the same paths in reverse, turning
 * enums back into option strings with asOptionValue and setting or removing options on the
 * Communication objects held by the holder. Options on the outbound side fill the sign, encrypt,
 * compress and acknowledgement-request sections, and options on the inbound side fill the matching
 * expect sections.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.CommunicationsTuple;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.RequestAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.ContentEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.KeyEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.MICAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.SignatureEncryptionAlgorithm;
import de.seldadex.xmlpipe.cpa.Communication;

import org.springframework.stereotype.Component;

/**
 * Spring registers this as a bean and supplies PackagingUtility through the single constructor.
 */
@Component
public class AS3PackagingDtoFactory implements IDtoFactory<PackagingDtoHolder<AS3PackagingDto>, CommunicationsTuple> {

    /**
     * Shared helper that every read, write and removal of an option path goes through; this class
     * keeps no other state.
     */
    private final PackagingUtility packagingUtility;

    public AS3PackagingDtoFactory(PackagingUtility packagingUtility) {
        this.packagingUtility = packagingUtility;
    }

    /**
     * Each section object is created before its option is read, but it is attached to packagingDto
     * only inside the main option's callback. Side options such as ReplyURL and certificateAlias
     * still write into the detached object, so they have an effect only when the main option was
     * present.
     */
    @Override
    public PackagingDtoHolder<AS3PackagingDto> create(CommunicationsTuple communicationsTuple) {
        AS3PackagingDto packagingDto = new AS3PackagingDto();
        PackagingDtoHolder<AS3PackagingDto> packagingDtoHolder = new PackagingDtoHolder<>(packagingDto, communicationsTuple);
        Communication inbound = communicationsTuple.getInbound();
        Communication outbound = communicationsTuple.getOutbound();

        RequestAcknowledgementsDto requestAcknowledgementsDto = new RequestAcknowledgementsDto();
        packagingUtility.getPackagingOptionValue(outbound, "/RequestMDN")
                .ifPresent((v) -> {
                    // When ofOptionValue returns null, the request is still attached but the
                    // signed flag and MIC algorithm are left untouched; parse writes such a
                    // request back as "unsigned" as long as that flag is false.
                    MICAlgorithm micAlgorithm = MICAlgorithm.ofOptionValue(v);
                    if (micAlgorithm != null) {
                        requestAcknowledgementsDto.setRequestSignedAcknowledgements(true);
                        requestAcknowledgementsDto.setMicAlgorithm(micAlgorithm);
                    }
                    packagingDto.setRequestAcknowledgements(requestAcknowledgementsDto);
                });

        // Runs after the RequestMDN block but targets the same object, so the URL reaches the DTO
        // only if RequestMDN attached it.
        packagingUtility.getPackagingOptionValue(outbound, "/ReplyURL").ifPresent(requestAcknowledgementsDto::setAsynchronousReplyURL);

        SignMessagesDto signMessagesDto = new SignMessagesDto();
        packagingUtility.getPackagingOptionValue(outbound, "/SignMessage")
                .ifPresent((v) -> {
                    // A single option value feeds both the hash and the signature algorithm; parse
                    // joins them back into one string with
                    // SignatureEncryptionAlgorithm.asOptionValue.
                    signMessagesDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(v));
                    signMessagesDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(v));
                    packagingDto.setSignMessages(signMessagesDto);
                });
        // The alias is read on its own path, so it is kept only if the SignMessage block above
        // attached signMessagesDto.
        packagingUtility.getPackagingOptionValue(outbound, "/SignMessage/certificateAlias")
                .ifPresent(signMessagesDto::setOwnPartnerCertificateId);

        ExpectSignedMessagesDto expectSignedMessagesDto = new ExpectSignedMessagesDto();
        // Inbound counterpart of the SignMessage block, with no certificate alias read.
        packagingUtility.getPackagingOptionValue(inbound, "/SignMessage")
                .ifPresent((v) -> {
                    expectSignedMessagesDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(v));
                    expectSignedMessagesDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(v));
                    packagingDto.setExpectSignedMessages(expectSignedMessagesDto);
                });

        SignAcknowledgementsDto signAcknowledgementsDto = new SignAcknowledgementsDto();

        // Must run after the SignMessage block, because "Same as business signature" copies the
        // algorithms that block put on getSignMessages(). If no signing section was attached, the
        // literal falls through to ofOptionValue like any other value.
        packagingUtility.getPackagingOptionValue(outbound, "/SmimeMdnSignature")
                .ifPresent((v) -> {
                    if ("Same as business signature".equals(v) && packagingDto.getSignMessages() != null) {
                        signAcknowledgementsDto.setHashAlgorithm(packagingDto.getSignMessages().getHashAlgorithm());
                        signAcknowledgementsDto.setSignatureEncryptionAlgorithm(packagingDto.getSignMessages().getSignatureEncryptionAlgorithm());
                    } else {
                        signAcknowledgementsDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(v));
                        signAcknowledgementsDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(v));
                    }
                    packagingDto.setSignAcknowledgements(signAcknowledgementsDto);
                });

        packagingUtility.getPackagingOptionValue(outbound, "/SmimeMdnSignature/certificateAlias")
                .ifPresent((v) -> {
                    // The alias path recognises the same literal and then reuses the signing
                    // alias. This happens only when signing is attached; otherwise the literal
                    // itself is stored as the alias.
                    if ("Same as business signature".equals(v) && packagingDto.getSignMessages() != null)  {
                        signAcknowledgementsDto.setOwnPartnerCertificateId(packagingDto.getSignMessages().getOwnPartnerCertificateId());
                    } else {
                        signAcknowledgementsDto.setOwnPartnerCertificateId(v);
                    }
                });

        // Mirrors the outbound acknowledgement block using inbound options, copying from the
        // expect-signed section when the value is "Same as business signature".
        ExpectSignedAcknowledgementsDto expectSignedAcknowledgementsDto = new ExpectSignedAcknowledgementsDto();

        packagingUtility.getPackagingOptionValue(inbound, "/SmimeMdnSignature")
                .ifPresent((v) -> {
                    if ("Same as business signature".equals(v) && packagingDto.getExpectSignedMessages() != null) {
                        expectSignedAcknowledgementsDto.setHashAlgorithm(packagingDto.getExpectSignedMessages().getHashAlgorithm());
                        expectSignedAcknowledgementsDto.setSignatureEncryptionAlgorithm(packagingDto.getExpectSignedMessages().getSignatureEncryptionAlgorithm());
                    } else {
                        expectSignedAcknowledgementsDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(v));
                        expectSignedAcknowledgementsDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(v));
                    }
                    packagingDto.setExpectSignedAcknowledgements(expectSignedAcknowledgementsDto);
                });

        // Boolean.parseBoolean gives true only for "true" in any letter case; any other present
        // value sets false, and an absent option leaves the DTO default.
        packagingUtility.getPackagingOptionValue(outbound, "/CompressMessage").ifPresent((v) -> packagingDto.setCompressMessages(Boolean.parseBoolean(v)));

        packagingUtility.getPackagingOptionValue(inbound, "/CompressMessage").ifPresent((v) -> packagingDto.setExpectCompressedMessages(Boolean.parseBoolean(v)));

        EncryptMessagesDto encryptMessagesDto = new EncryptMessagesDto();
        // Only the presence of EncryptMessage is checked, not its content. The section is attached
        // even when ExtendedEncryptionAlgorithm is absent, and then its algorithms stay unset.
        packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage")
                .ifPresent((v) -> {
                    packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/ExtendedEncryptionAlgorithm")
                            .ifPresent((algo) -> {
                                // One extended-algorithm string supplies both the content and the
                                // key encryption algorithm.
                                encryptMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.ofOptionValue(algo));
                                encryptMessagesDto.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm.ofOptionValue(algo));
                            });
                    packagingDto.setEncryptMessages(encryptMessagesDto);
                });
        // The partner certificate alias lands on the DTO only if the EncryptMessage block attached
        // encryptMessagesDto.
        packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/certificateAlias")
                .ifPresent(encryptMessagesDto::setCommunicationPartnerCertificateId);

        ExpectEncryptedMessagesDto expectEncryptedMessagesDto = new ExpectEncryptedMessagesDto();
        // Inbound counterpart of the encryption block, without a certificate alias.
        packagingUtility.getPackagingOptionValue(inbound, "/EncryptMessage")
                .ifPresent((v) -> {
                    packagingUtility.getPackagingOptionValue(inbound, "/EncryptMessage/ExtendedEncryptionAlgorithm")
                            .ifPresent((algo) -> {
                                        expectEncryptedMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.ofOptionValue(algo));
                                        expectEncryptedMessagesDto.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm.ofOptionValue(algo));
                                    }
                            );
                    packagingDto.setExpectEncryptedMessages(expectEncryptedMessagesDto);
                });

        // Same parseBoolean rule as compression: only "true" in any case turns duplicate
        // elimination on.
        packagingUtility.getPackagingOptionValue(inbound, "/DuplicateElimination").ifPresent((v) -> packagingDto.setIgnoreDuplicateMessages(Boolean.parseBoolean(v)));

        // TODO Alle Optionen ausgelesen?

        return packagingDtoHolder;
    }

    /**
     * Writes the DTO back onto the same Communication objects it was read from and returns their
     * tuple. A null section leads to a removal of the main option path, and boolean flags are
     * written in every case. Algorithm pairs are joined into one string, the inverse of the split
     * in create.
     */
    @Override
    public CommunicationsTuple parse(PackagingDtoHolder<AS3PackagingDto> packagingDtoHolder) {
        AS3PackagingDto packagingDto = packagingDtoHolder.getPackagingDto();
        Communication inbound = packagingDtoHolder.getCommunicationsTuple().getInbound();
        Communication outbound = packagingDtoHolder.getCommunicationsTuple().getOutbound();
        packagingUtility.setPackagingOptionValue(outbound, "/RequestMDN",
                () -> {
                    RequestAcknowledgementsDto requestAcknowledgementsDto = packagingDto.getRequestAcknowledgements();
                    if (requestAcknowledgementsDto != null) {
                        if (requestAcknowledgementsDto.isRequestSignedAcknowledgements()) {
                            return MICAlgorithm.asOptionValue(requestAcknowledgementsDto.getMicAlgorithm());
                        } else {
                            return "unsigned";
                        }
                    }
                    return null;
                },
                "string"
        );
        // No removal call covers ReplyURL, so an existing URL stays on the outbound side when the
        // request is absent.
        if (packagingDto.getRequestAcknowledgements() != null) {
            packagingUtility.setPackagingOptionValue(outbound, "/ReplyURL", packagingDto.getRequestAcknowledgements().getAsynchronousReplyURL(), "string");
        }

        SignMessagesDto signMessagesDto;
        // The variable is assigned once inside the condition and never reassigned, so it stays
        // effectively final and the lambda below may capture it.
        if ((signMessagesDto = packagingDto.getSignMessages()) != null) {
            packagingUtility.setPackagingOptionValue(outbound, "/SignMessage",
                    () -> SignatureEncryptionAlgorithm.asOptionValue(signMessagesDto.getHashAlgorithm(), signMessagesDto.getSignatureEncryptionAlgorithm()),
                    "string"
            );
            // Written only while the signing section exists; the else branch removes just the
            // /SignMessage path itself.
            packagingUtility.setPackagingOptionValue(outbound, "/SignMessage/certificateAlias", signMessagesDto.getOwnPartnerCertificateId(), "string");
        } else {
            packagingUtility.removePackagingOptionValue(outbound, "/SignMessage");
        }

        ExpectSignedMessagesDto expectSignedMessagesDto;
        if ((expectSignedMessagesDto = packagingDto.getExpectSignedMessages()) != null) {
            packagingUtility.setPackagingOptionValue(inbound, "/SignMessage",
                    () -> SignatureEncryptionAlgorithm.asOptionValue(expectSignedMessagesDto.getHashAlgorithm(), expectSignedMessagesDto.getSignatureEncryptionAlgorithm()),
                    "string"
            );
        } else {
            packagingUtility.removePackagingOptionValue(inbound, "/SignMessage");
        }

        SignAcknowledgementsDto signAcknowledgementsDto;
        if ((signAcknowledgementsDto = packagingDto.getSignAcknowledgements()) != null) {
            // The resolved algorithms are written, never the "Same as business signature" literal.
            // A read followed by a write therefore replaces that literal with explicit algorithm
            // values.
            packagingUtility.setPackagingOptionValue(outbound, "/SmimeMdnSignature",
                    () -> SignatureEncryptionAlgorithm.asOptionValue(signAcknowledgementsDto.getHashAlgorithm(), signAcknowledgementsDto.getSignatureEncryptionAlgorithm()),
                    "string"
            );
            packagingUtility.setPackagingOptionValue(outbound, "/SmimeMdnSignature/certificateAlias", signAcknowledgementsDto.getOwnPartnerCertificateId(), "string");
        } else {
            packagingUtility.removePackagingOptionValue(outbound, "/SmimeMdnSignature");
        }

        ExpectSignedAcknowledgementsDto expectSignedAcknowledgementsDto;
        if ((expectSignedAcknowledgementsDto = packagingDto.getExpectSignedAcknowledgements()) != null) {
            // Inbound acknowledgement signature uses the expect section's own algorithms and has
            // no alias to write.
            packagingUtility.setPackagingOptionValue(inbound, "/SmimeMdnSignature",
                    () -> SignatureEncryptionAlgorithm.asOptionValue(expectSignedAcknowledgementsDto.getHashAlgorithm(), expectSignedAcknowledgementsDto.getSignatureEncryptionAlgorithm()),
                    "string"
            );
        } else {
            packagingUtility.removePackagingOptionValue(inbound, "/SmimeMdnSignature");
        }

        // Always written, so an option that was absent before create becomes an explicit value
        // here, false unless the DTO flag was set.
        packagingUtility.setPackagingOptionValue(outbound, "/CompressMessage", packagingDto.isCompressMessages(), "boolean");

        packagingUtility.setPackagingOptionValue(inbound, "/CompressMessage", packagingDto.isExpectCompressedMessages(), "boolean");

        EncryptMessagesDto encryptMessagesDto;
        if ((encryptMessagesDto = packagingDto.getEncryptMessages()) != null) {
            // The flag is stored as the string "true" with type "boolean", while the algorithm
            // pair goes to its own child path.
            packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage", Boolean.TRUE.toString(), "boolean");
            packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/ExtendedEncryptionAlgorithm",
                    () -> ContentEncryptionAlgorithm.asOptionValue(encryptMessagesDto.getContentEncryptionAlgorithm(), encryptMessagesDto.getKeyEncryptionAlgorithm()),
                    "string"
            );
            packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/certificateAlias", encryptMessagesDto.getCommunicationPartnerCertificateId(), "string");
        } else {
            packagingUtility.removePackagingOptionValue(outbound, "/EncryptMessage");
        }

        ExpectEncryptedMessagesDto expectEncryptedMessagesDto;
        if ((expectEncryptedMessagesDto = packagingDto.getExpectEncryptedMessages()) != null) {
            // Inbound mirror of the encryption block, marking encryption as expected and storing
            // only the algorithm pair.
            packagingUtility.setPackagingOptionValue(inbound, "/EncryptMessage", Boolean.TRUE.toString(), "boolean");
            packagingUtility.setPackagingOptionValue(inbound, "/EncryptMessage/ExtendedEncryptionAlgorithm",
                    () -> ContentEncryptionAlgorithm.asOptionValue(expectEncryptedMessagesDto.getContentEncryptionAlgorithm(), expectEncryptedMessagesDto.getKeyEncryptionAlgorithm()),
                    "string"
            );
        } else {
            packagingUtility.removePackagingOptionValue(inbound, "/EncryptMessage");
        }

        // Written unconditionally, like the compression flags, so duplicate elimination ends up
        // explicit on the inbound side.
        packagingUtility.setPackagingOptionValue(inbound, "/DuplicateElimination", packagingDto.isIgnoreDuplicateMessages(), "boolean");

        return packagingDtoHolder.getCommunicationsTuple();
    }
}
