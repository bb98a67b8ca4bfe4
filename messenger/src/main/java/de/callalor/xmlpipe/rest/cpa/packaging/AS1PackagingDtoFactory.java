/*
 * Converts in both directions between an inbound/outbound pair of Communication objects and an
 * AS1PackagingDto. create reads each packaging option by path through PackagingUtility, fills the
 * DTO and wraps it with the tuple in a PackagingDtoHolder. parse writes the DTO back onto the same
 * two Communication objects held by that holder and returns the tuple. Outbound options describe
 * what is sent (signing, encryption, MDN requests, mail format), and inbound options describe what
 * is expected from the partner. Many paths appear on both sides. A DTO section is attached only
 * when its option exists, so a null section means the feature is off.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.CommunicationsTuple;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.MailClientFormatDto;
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
 * Mapping of AS1 packaging options to the AS1PackagingDto.
 */
@Component
public class AS1PackagingDtoFactory implements IDtoFactory<PackagingDtoHolder<AS1PackagingDto>, CommunicationsTuple> {
    /**
     * Helper for every option read, write and removal by path; this class holds no other state, so
     * one instance can serve all calls.
     */
    private final PackagingUtility packagingUtility;

    public AS1PackagingDtoFactory(PackagingUtility packagingUtility) {
        this.packagingUtility = packagingUtility;
    }

    /**
     * Builds the DTO from the tuple's options. Each path is looked up on its own, and an absent
     * option leaves the DTO default: a null section or a false flag. Order matters in one place:
     * the signature blocks must run before the MDN signature blocks, because "Same as business
     * signature" copies values from sections that those earlier blocks attach. The holder keeps
     * the passed tuple so that parse can later write into the same Communication objects.
     */
    @Override
    public PackagingDtoHolder<AS1PackagingDto> create(CommunicationsTuple communicationsTuple) {
        AS1PackagingDto packagingDto = new AS1PackagingDto();
        PackagingDtoHolder<AS1PackagingDto> packagingDtoHolder = new PackagingDtoHolder<>(packagingDto,
                    communicationsTuple);
        Communication inbound = communicationsTuple.getInbound();
        Communication outbound = communicationsTuple.getOutbound();

        // "SMTP response" sets only the simulate flag and attaches no request section. Any other
        // value attaches a request section. It is marked signed, with a MIC algorithm, only when
        // MICAlgorithm.ofOptionValue maps the value to a non-null result; otherwise it stays an
        // unsigned request.
        packagingUtility.getPackagingOptionValue(outbound, "/RequestMDN").ifPresent(value -> {
            if ("SMTP response".equals(value)) {
                packagingDto.setSimulateAcknowledgements(true);
            } else {
                RequestAcknowledgementsDto requestAcknowledgementsDto = new RequestAcknowledgementsDto();
                MICAlgorithm micAlgorithm = MICAlgorithm.ofOptionValue(value);
                if (micAlgorithm != null) {
                    requestAcknowledgementsDto.setRequestSignedAcknowledgements(true);
                    requestAcknowledgementsDto.setMicAlgorithm(micAlgorithm);
                }
                packagingDto.setRequestAcknowledgements(requestAcknowledgementsDto);
            }
        });

        // Created before the presence check so the alias lookup below can write to it. The alias
        // reaches the result only when /SignMessage is also present, because only then is this
        // object attached to packagingDto.
        SignMessagesDto signMessagesDto = new SignMessagesDto();
        packagingUtility.getPackagingOptionValue(outbound, "/SignMessage").ifPresent(value -> {
            // One option value carries both algorithms. Each enum's ofOptionValue derives its own
            // part from it, and parse rebuilds the combined value from both with
            // SignatureEncryptionAlgorithm.asOptionValue.
            signMessagesDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
            signMessagesDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
            packagingDto.setSignMessages(signMessagesDto);
        });
        packagingUtility.getPackagingOptionValue(outbound, "/SignMessage/certificateAlias")
                .ifPresent(signMessagesDto::setOwnPartnerCertificateId);

        ExpectSignedMessagesDto expectSignedMessagesDto = new ExpectSignedMessagesDto();
        // The inbound side yields only the expected algorithms; no certificate alias is read for
        // received messages.
        packagingUtility.getPackagingOptionValue(inbound, "/SignMessage").ifPresent(value -> {
            expectSignedMessagesDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
            expectSignedMessagesDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
            packagingDto.setExpectSignedMessages(expectSignedMessagesDto);
        });

        SignAcknowledgementsDto signAcknowledgementsDto = new SignAcknowledgementsDto();
        // "Same as business signature" copies the algorithms already resolved from outbound
        // /SignMessage. If signing is not configured, getSignMessages() is null, and the literal
        // text is parsed as an explicit value instead.
        packagingUtility.getPackagingOptionValue(outbound, "/SmimeMdnSignature").ifPresent(value -> {
            if ("Same as business signature".equals(value) && packagingDto.getSignMessages() != null) {
                signAcknowledgementsDto.setHashAlgorithm(packagingDto.getSignMessages().getHashAlgorithm());
                signAcknowledgementsDto.setSignatureEncryptionAlgorithm(packagingDto.getSignMessages()
                        .getSignatureEncryptionAlgorithm());
            } else {
                // Try explicit algorithms from packaging options
                signAcknowledgementsDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
                signAcknowledgementsDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
            }
            packagingDto.setSignAcknowledgements(signAcknowledgementsDto);
        });
        // Same rule for the certificate: the marker copies the signing certificate ID, and any
        // other value is used as the alias itself. It takes effect only when /SmimeMdnSignature
        // attached this object above.
        packagingUtility.getPackagingOptionValue(outbound, "/SmimeMdnSignature/certificateAlias").ifPresent(value -> {
            if ("Same as business signature".equals(value) && packagingDto.getSignMessages() != null) {
                signAcknowledgementsDto.setOwnPartnerCertificateId(packagingDto.getSignMessages()
                        .getOwnPartnerCertificateId());
            } else {
                signAcknowledgementsDto.setOwnPartnerCertificateId(value);
            }
        });

        ExpectSignedAcknowledgementsDto expectSignedAcknowledgementsDto = new ExpectSignedAcknowledgementsDto();
        // Depends on the expected-signed-messages block above having run; without that section,
        // the marker falls through to explicit parsing.
        packagingUtility.getPackagingOptionValue(inbound, "/SmimeMdnSignature").ifPresent(value -> {
            // Check for "Same as business signature"
            if ("Same as business signature".equals(value) && packagingDto.getExpectSignedMessages() != null) {
                expectSignedAcknowledgementsDto.setHashAlgorithm(packagingDto.getExpectSignedMessages()
                        .getHashAlgorithm());
                expectSignedAcknowledgementsDto.setSignatureEncryptionAlgorithm(packagingDto.getExpectSignedMessages()
                        .getSignatureEncryptionAlgorithm());
            } else {
                expectSignedAcknowledgementsDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
                expectSignedAcknowledgementsDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
            }
            packagingDto.setExpectSignedAcknowledgements(expectSignedAcknowledgementsDto);
        });

        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other stored
        // value, such as "yes", sets false.
        packagingUtility.getPackagingOptionValue(outbound, "/CompressMessage")
                .ifPresent(value -> packagingDto.setCompressMessages(Boolean.parseBoolean(value)));

        packagingUtility.getPackagingOptionValue(inbound, "/CompressMessage")
                .ifPresent(value -> packagingDto.setExpectCompressedMessages(Boolean.parseBoolean(value)));

        EncryptMessagesDto encryptMessagesDto = new EncryptMessagesDto();
        // The presence of /EncryptMessage alone attaches the section, whatever its value. The
        // algorithms come only from the extended sub-option; if that is absent, the section is
        // attached with no algorithms set.
        packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage").ifPresent(value -> {
            packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/ExtendedEncryptionAlgorithm")
                    .ifPresent(algo -> {
                encryptMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.ofOptionValue(algo));
                encryptMessagesDto.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm.ofOptionValue(algo));
            });
            packagingDto.setEncryptMessages(encryptMessagesDto);
        });
        // Reaches the result only when the outbound /EncryptMessage option attached the section
        // above.
        packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/certificateAlias")
                .ifPresent(encryptMessagesDto::setCommunicationPartnerCertificateId);

        ExpectEncryptedMessagesDto expectEncryptedMessagesDto = new ExpectEncryptedMessagesDto();
        // Mirrors the outbound block for the expected encryption, without a certificate alias.
        packagingUtility.getPackagingOptionValue(inbound, "/EncryptMessage").ifPresent(value -> {
            packagingUtility.getPackagingOptionValue(inbound, "/EncryptMessage/ExtendedEncryptionAlgorithm")
                    .ifPresent(algo -> {
                expectEncryptedMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.ofOptionValue(algo));
                expectEncryptedMessagesDto.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm.ofOptionValue(algo));
            });
            packagingDto.setExpectEncryptedMessages(expectEncryptedMessagesDto);
        });

        // Inbound /MailClientSupport is a plain flag here, while the outbound path of the same
        // name decides whether the format section below is attached.
        packagingUtility.getPackagingOptionValue(inbound, "/MailClientSupport")
                .ifPresent(value -> packagingDto.setAcceptMailClientFormat(Boolean.parseBoolean(value)));
        packagingUtility.getPackagingOptionValue(outbound, "/Subject").ifPresent(packagingDto::setMailSubject);
        // Created up front so that /WithBody can fill it. It is attached only when outbound
        // /MailClientSupport parses as true, so a body set without that flag is dropped.
        MailClientFormatDto mailClientFormatDto = new MailClientFormatDto();
        packagingUtility.getPackagingOptionValue(outbound, "/MailClientSupport").ifPresent(value -> {
            if (Boolean.parseBoolean(value)) {
                packagingDto.setSendMessagesInMailClientFormat(mailClientFormatDto);
            }
        });
        packagingUtility.getPackagingOptionValue(outbound, "/WithBody").ifPresent(mailClientFormatDto::setBodyContent);

        packagingUtility.getPackagingOptionValue(inbound, "/DuplicateElimination")
                .ifPresent(value -> packagingDto.setIgnoreDuplicateMessages(Boolean.parseBoolean(value)));

        return packagingDtoHolder;
    }

    /**
     * Writes every DTO field back onto the holder's communications. For nullable sections, a
     * present section sets its path and sub-paths, and a null section removes the path. Boolean
     * flags are always written, including false. "Same as business signature" is never written
     * back; the resolved algorithms and certificate IDs are stored explicitly instead.
     */
    @Override
    public CommunicationsTuple parse(PackagingDtoHolder<AS1PackagingDto> packagingDtoHolder) {
        AS1PackagingDto packagingDto = packagingDtoHolder.getPackagingDto();
        Communication inbound = packagingDtoHolder.getCommunicationsTuple().getInbound();
        Communication outbound = packagingDtoHolder.getCommunicationsTuple().getOutbound();

        // Precedence: a request section wins over the simulate flag. Example: a DTO with
        // simulateAcknowledgements true and no request section writes "SMTP response", which
        // create maps back to the flag. With neither set, the supplier yields null.
        packagingUtility.setPackagingOptionValue(outbound, "/RequestMDN", () -> {
            RequestAcknowledgementsDto requestAcknowledgementsDto = packagingDto.getRequestAcknowledgements();
            if (requestAcknowledgementsDto != null) {
                if (requestAcknowledgementsDto.isRequestSignedAcknowledgements()) {
                    return MICAlgorithm.asOptionValue(requestAcknowledgementsDto.getMicAlgorithm());
                } else {
                    return "unsigned";
                }
            } else if (packagingDto.isSimulateAcknowledgements()) {
                return "SMTP response";
            } else {
                return null;
            }
        }, "string");

        SignMessagesDto signMessagesDto = packagingDto.getSignMessages();
        if (signMessagesDto != null) {
            // The hash and signature algorithms are joined into a single option value, the inverse
            // of the two ofOptionValue calls in create.
            packagingUtility.setPackagingOptionValue(outbound, "/SignMessage", () ->
                SignatureEncryptionAlgorithm.asOptionValue(signMessagesDto.getHashAlgorithm(),
                            signMessagesDto.getSignatureEncryptionAlgorithm()), "string");
            // The alias is written even when the DTO holds none; what a null value does to the
            // option is decided by PackagingUtility.
            packagingUtility.setPackagingOptionValue(outbound, "/SignMessage/certificateAlias",
                        signMessagesDto.getOwnPartnerCertificateId(), "string");
        } else {
            // Removing the base path is the only way the off state is recorded for signing.
            packagingUtility.removePackagingOptionValue(outbound, "/SignMessage");
        }

        ExpectSignedMessagesDto expectSignedMessagesDto = packagingDto.getExpectSignedMessages();
        if (expectSignedMessagesDto != null) {
            packagingUtility.setPackagingOptionValue(inbound, "/SignMessage", () ->
                SignatureEncryptionAlgorithm.asOptionValue(expectSignedMessagesDto.getHashAlgorithm(),
                            expectSignedMessagesDto.getSignatureEncryptionAlgorithm()), "string");
        } else {
            packagingUtility.removePackagingOptionValue(inbound, "/SignMessage");
        }

        SignAcknowledgementsDto signAcknowledgementsDto = packagingDto.getSignAcknowledgements();
        if (signAcknowledgementsDto != null) {
            // Writes the resolved MDN algorithms. A config that read "Same as business signature"
            // comes back with the concrete combined value.
            packagingUtility.setPackagingOptionValue(outbound, "/SmimeMdnSignature", () ->
                SignatureEncryptionAlgorithm.asOptionValue(signAcknowledgementsDto.getHashAlgorithm(),
                        signAcknowledgementsDto.getSignatureEncryptionAlgorithm()), "string");
            packagingUtility.setPackagingOptionValue(outbound, "/SmimeMdnSignature/certificateAlias",
                    signAcknowledgementsDto.getOwnPartnerCertificateId(), "string");
        } else {
            packagingUtility.removePackagingOptionValue(outbound, "/SmimeMdnSignature");
        }

        ExpectSignedAcknowledgementsDto expectSignedAcknowledgementsDto = packagingDto.getExpectSignedAcknowledgements();
        if (expectSignedAcknowledgementsDto != null) {
            packagingUtility.setPackagingOptionValue(inbound, "/SmimeMdnSignature", () ->
                SignatureEncryptionAlgorithm.asOptionValue(expectSignedAcknowledgementsDto.getHashAlgorithm(),
                    expectSignedAcknowledgementsDto.getSignatureEncryptionAlgorithm()), "string");
        } else {
            packagingUtility.removePackagingOptionValue(inbound, "/SmimeMdnSignature");
        }

        // Written unconditionally, so false is stored explicitly rather than removed.
        packagingUtility.setPackagingOptionValue(outbound, "/CompressMessage", packagingDto.isCompressMessages(),
                    "boolean");
        packagingUtility.setPackagingOptionValue(inbound, "/CompressMessage", packagingDto.isExpectCompressedMessages(),
                    "boolean");

        EncryptMessagesDto encryptMessagesDto = packagingDto.getEncryptMessages();
        if (encryptMessagesDto != null) {
            // Encryption presence is stored as the string "true". A null section removes the
            // option, which create then reads as off.
            packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage", Boolean.TRUE.toString(),
                "boolean");
            // Content and key algorithms are joined into one extended option value, the inverse of
            // the two ofOptionValue calls in create.
            packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/ExtendedEncryptionAlgorithm",
                () -> ContentEncryptionAlgorithm.asOptionValue(encryptMessagesDto.getContentEncryptionAlgorithm(),
                                encryptMessagesDto.getKeyEncryptionAlgorithm()),
                    "string");
            packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/certificateAlias",
                    encryptMessagesDto.getCommunicationPartnerCertificateId(),
                    "string");
        } else {
            packagingUtility.removePackagingOptionValue(outbound, "/EncryptMessage");
        }

        ExpectEncryptedMessagesDto expectEncryptedMessagesDto = packagingDto.getExpectEncryptedMessages();
        if (expectEncryptedMessagesDto != null) {
            packagingUtility.setPackagingOptionValue(inbound, "/EncryptMessage", Boolean.TRUE.toString(),
                "boolean");
            packagingUtility.setPackagingOptionValue(inbound, "/EncryptMessage/ExtendedEncryptionAlgorithm",
                () -> ContentEncryptionAlgorithm.asOptionValue(expectEncryptedMessagesDto.getContentEncryptionAlgorithm(),
                                expectEncryptedMessagesDto.getKeyEncryptionAlgorithm()),
                    "string");
        } else {
            packagingUtility.removePackagingOptionValue(inbound, "/EncryptMessage");
        }

        packagingUtility.setPackagingOptionValue(inbound, "/MailClientSupport", packagingDto.isAcceptMailClientFormat(),
                "boolean");

        packagingUtility.setPackagingOptionValue(outbound, "/Subject", packagingDto.getMailSubject(), "string");
        // The body text comes only from the format section; when that section is null, null is
        // passed for /WithBody.
        packagingUtility.setPackagingOptionValue(outbound, "/WithBody", packagingDto.getSendMessagesInMailClientFormat() != null
                ? packagingDto.getSendMessagesInMailClientFormat().getBodyContent() : null,
                "string");
        // Derived from whether the format section exists, mirroring create, where a true value
        // attaches it.
        packagingUtility.setPackagingOptionValue(outbound, "/MailClientSupport",
                packagingDto.getSendMessagesInMailClientFormat() != null,
                "boolean");
        packagingUtility.setPackagingOptionValue(inbound, "/DuplicateElimination",
                packagingDto.isIgnoreDuplicateMessages(),
                "boolean");

        // The same tuple object that was handed to create, now updated in place.
        return packagingDtoHolder.getCommunicationsTuple();
    }
}
