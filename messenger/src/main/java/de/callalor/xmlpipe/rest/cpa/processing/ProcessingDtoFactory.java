/*
 * Converts in both directions between the pipeline options stored on a pair of Communication
 * objects and a ProcessingDto. create reads the outbound side into signing, compression,
 * encryption, XML-modification and validation settings, reads the inbound side into their
 * expected-payload counterparts, and wraps the result with the tuple it came from. parse walks the
 * same sections in the same order and writes each one back onto the Communications of that tuple,
 * so the tuple it returns is the one passed in, changed in place. For signing, compression and
 * encryption, a present option yields a sub-DTO and a null sub-DTO removes the option again, so an
 * absent section stays absent across a round trip. The three boolean flags per direction are
 * instead always written.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.CommunicationsTuple;
import de.callalor.xmlpipe.rest.cpa.modification.XmlModificationDto;
import de.callalor.xmlpipe.rest.cpa.packaging.PipelineUtility;
import de.callalor.xmlpipe.rest.cpa.processing.data.CharacterEncoding;
import de.callalor.xmlpipe.rest.cpa.processing.data.CompressionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.DocTypeProcessing;
import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.EncryptionFormat;
import de.callalor.xmlpipe.rest.cpa.processing.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.LineEnding;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.processing.data.SignatureFormat;
import de.seldadex.xmlpipe.config.privatepartneragreement.DoctypeActionType;
import de.seldadex.xmlpipe.config.privatepartneragreement.LineEndingType;
import de.seldadex.xmlpipe.config.privatepartneragreement.XmlEncodingType;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;

import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

@Component
public class ProcessingDtoFactory implements IDtoFactory<ProcessingDtoHolder, CommunicationsTuple> {

    /**
     * Reads, writes and removes pipeline options by path; every option access goes through it
     * except the additional boolean flags, which are read from the Communication directly.
     */
    private final PipelineUtility pipelineUtility;

    public ProcessingDtoFactory(PipelineUtility pipelineUtility) {
        this.pipelineUtility = pipelineUtility;
    }

    @Override
    public ProcessingDtoHolder create(CommunicationsTuple communicationsTuple) {
        ProcessingDto processingDto = new ProcessingDto();

        Communication outbound = communicationsTuple.getOutbound();
        // Each create step sets its section on processingDto only when the matching option exists,
        // so an absent option leaves that section at whatever ProcessingDto starts with.
        createSignPayload(outbound, processingDto);
        createCompressPayloads(outbound, processingDto);
        createEncryptPayloads(outbound, processingDto);
        // XML modification is returned rather than set inside the helper; it is null when
        // modification is disabled on that Communication.
        processingDto.setModifySendingXmlPayloads(createXmlModification(outbound));
        createAdditionalOutboundParameter(outbound, processingDto);

        Communication inbound = communicationsTuple.getInbound();
        createExpectSignedPayloads(inbound, processingDto);
        createExpectCompressedPayloads(inbound, processingDto);
        createExpectEncryptedPayloads(inbound, processingDto);
        processingDto.setModifyReceivedXmlPayloads(createXmlModification(inbound));
        createAdditionalInboundParameter(inbound, processingDto);

        return new ProcessingDtoHolder(processingDto, communicationsTuple);
    }

    /**
     * Writes into the Communication objects obtained from the holder's tuple and then returns that
     * same tuple, so callers see the DTO's settings applied to it.
     */
    @Override
    public CommunicationsTuple parse(ProcessingDtoHolder processingDto) {
        Communication outbound = processingDto.getCommunicationsTuple().getOutbound();
        parseSignPayload(processingDto.getProcessingDto().getSignPayloads(), outbound);
        // The argument is a CompressPayloadsDto, so overload resolution picks the outbound variant
        // taking that type despite the shared method name.
        parseExpectCompressedPayloads(processingDto.getProcessingDto().getCompressPayloads(), outbound);
        parseEncryptPayloads(processingDto.getProcessingDto().getEncryptPayloads(), outbound);
        parseXmlModification(processingDto.getProcessingDto().getModifySendingXmlPayloads(), outbound);
        parseAdditionalOutboundParameter(processingDto.getProcessingDto(), outbound);

        Communication inbound = processingDto.getCommunicationsTuple().getInbound();
        parseExpectSignedPayloads(processingDto.getProcessingDto().getExpectSignedPayloads(), inbound);
        parseExpectCompressedPayloads(processingDto.getProcessingDto().getExpectCompressedPayloads(), inbound);
        parseExpectEncryptedPayloads(processingDto.getProcessingDto().getExpectEncryptedPayloads(), inbound);
        parseXmlModification(processingDto.getProcessingDto().getModifyReceivedXmlPayloads(), inbound);
        parseAdditionalInboundParameter(processingDto.getProcessingDto(), inbound);

        return processingDto.getCommunicationsTuple();
    }

    /**
     * Builds the outbound signing section only when /sign exists: the hash algorithm comes from
     * the /sign value, RSA is filled in whenever that hash resolves to non-null, and the format
     * combines the /sign value with the PKCS7 flag.
     */
    private void createSignPayload(Communication outbound, ProcessingDto processingDto) {
        AtomicReference<String> signOptionValue = new AtomicReference<>();
        SignPayloadsDto signPayloadsDto = new SignPayloadsDto();

        pipelineUtility.getPipelineOptionValue(outbound, "/sign").ifPresent(value -> {
                    signOptionValue.set(value);

                    signPayloadsDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
                    if (signPayloadsDto.getHashAlgorithm() != null) {
                        signPayloadsDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.RSA);
                    }
                    processingDto.setSignPayloads(signPayloadsDto);
                    // A missing PKCS7 flag counts as false; Boolean.parseBoolean also turns any
                    // value other than true, ignoring case, into false, so "yes" gives false.
                    String pkcsFlag = pipelineUtility.getPipelineOptionValue(outbound, "/sign/PKCS7-signed-data").orElse("false");

                    signPayloadsDto.setSignatureFormat(SignatureFormat.ofOptionValue(signOptionValue.get(), Boolean.parseBoolean(pkcsFlag)));
                }
        );
        // These two reads run even without /sign, but their values only reach the result when the
        // /sign branch above attached the DTO to processingDto.
        pipelineUtility.getPipelineOptionValue(outbound, "/sign/certificateAlias").ifPresent(signPayloadsDto::setOwnPartnerCertificateId);
        // Without this option includeSigningCertificate stays false, its primitive default.
        pipelineUtility.getPipelineOptionValue(outbound, "/sign/PKCS7-signed-data/includeCerts").ifPresent(value -> signPayloadsDto.setIncludeSigningCertificate(Boolean.parseBoolean(value)));

    }

    /**
     * Inverse of createSignPayload: the hash algorithm and signature format are folded back into
     * the single /sign string by HashAlgorithm.asOptionValue.
     */
    private void parseSignPayload(SignPayloadsDto signPayloadsDto, Communication outbound) {
        if (signPayloadsDto != null) {
            pipelineUtility.setPipelineOptionValue(outbound, "/sign", HashAlgorithm.asOptionValue(
                    signPayloadsDto.getHashAlgorithm(), signPayloadsDto.getSignatureFormat()), "string");
            pipelineUtility.setPipelineOptionValue(outbound, "/sign/certificateAlias", signPayloadsDto.getOwnPartnerCertificateId(), "string");

            // The PKCS7 flag is written only for the PKCS7 format. For other formats a stored
            // /sign/PKCS7-signed-data is removed.
            if (SignatureFormat.PKCS7 == signPayloadsDto.getSignatureFormat()) {
                pipelineUtility.setPipelineOptionValue(outbound, "/sign/PKCS7-signed-data", Boolean.TRUE.booleanValue(), "boolean");
                // includeCerts is always written, so a false value replaces an earlier true.
                pipelineUtility.setPipelineOptionValue(outbound, "/sign/PKCS7-signed-data/includeCerts", signPayloadsDto.isIncludeSigningCertificate(), "boolean");
            } else {
                pipelineUtility.removePipelineOptionValue(outbound, "/sign/PKCS7-signed-data");
            }
        } else {
            // A null section removes /sign, so a later create finds no option and sets no signing
            // section.
            pipelineUtility.removePipelineOptionValue(outbound, "/sign");
        }
    }

    /**
     * Inbound mirror of createSignPayload without certificate alias or includeCerts; the DTO is
     * attached only after all its fields are set.
     */
    private void createExpectSignedPayloads(Communication inbound, ProcessingDto processingDto) {
        AtomicReference<String> signOptionValue = new AtomicReference<>();

        ExpectSignedPayloadsDto expectSignedPayloadsDto = new ExpectSignedPayloadsDto();
        pipelineUtility.getPipelineOptionValue(inbound, "/sign").ifPresent(value -> {
                    signOptionValue.set(value);

                    expectSignedPayloadsDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
                    if (expectSignedPayloadsDto.getHashAlgorithm() != null) {
                        expectSignedPayloadsDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.RSA);
                    }

                    String pkcsFlag = pipelineUtility.getPipelineOptionValue(inbound, "/sign/PKCS7-signed-data").orElse("false");
                    expectSignedPayloadsDto.setSignatureFormat(SignatureFormat.ofOptionValue(signOptionValue.get(), Boolean.parseBoolean(pkcsFlag)));
                    processingDto.setExpectSignedPayloads(expectSignedPayloadsDto);
                }
        );
    }

    /**
     * Unlike the outbound side, no includeCerts option is written for PKCS7, because the inbound
     * DTO carries no such value.
     */
    private void parseExpectSignedPayloads(ExpectSignedPayloadsDto expectSignedPayloads, Communication inbound) {
        if (expectSignedPayloads != null) {
            pipelineUtility.setPipelineOptionValue(inbound, "/sign", HashAlgorithm.asOptionValue(expectSignedPayloads.getHashAlgorithm(), expectSignedPayloads.getSignatureFormat()), "string");
            if (SignatureFormat.PKCS7 == expectSignedPayloads.getSignatureFormat()) {
                pipelineUtility.setPipelineOptionValue(inbound, "/sign/PKCS7-signed-data", Boolean.TRUE.booleanValue(), "boolean");
            } else {
                pipelineUtility.removePipelineOptionValue(inbound, "/sign/PKCS7-signed-data");
            }
        } else {
            pipelineUtility.removePipelineOptionValue(inbound, "/sign");
        }
    }


    /**
     * CompressionAlgorithm.of maps the raw /Compression value; the section exists only when the
     * option does.
     */
    private void createCompressPayloads(Communication outbound, ProcessingDto processingDto) {
        CompressPayloadsDto compressPayloadsDto = new CompressPayloadsDto();
        pipelineUtility.getPipelineOptionValue(outbound, "/Compression").ifPresent(value -> {
            compressPayloadsDto.setAlgorithm(CompressionAlgorithm.of(value));
            processingDto.setCompressPayloads(compressPayloadsDto);
        });
    }

    private void parseExpectCompressedPayloads(CompressPayloadsDto compressPayloadsDto, Communication outbound) {
        if (compressPayloadsDto != null) {
            // Requires a non-null algorithm; its getName() is the string stored as the option
            // value, the same string create passes to CompressionAlgorithm.of.
            pipelineUtility.setPipelineOptionValue(outbound, "/Compression", compressPayloadsDto.getAlgorithm().getName(), "string");
        } else {
            pipelineUtility.removePipelineOptionValue(outbound, "/Compression");
        }
    }

    /**
     * Same mapping as the outbound compression step, applied to the inbound Communication and the
     * expect-compressed section.
     */
    private void createExpectCompressedPayloads(Communication inbound, ProcessingDto processingDto) {
        ExpectCompressedPayloadsDto expectCompressedPayloadsDto = new ExpectCompressedPayloadsDto();
        pipelineUtility.getPipelineOptionValue(inbound, "/Compression").ifPresent(value -> {
            expectCompressedPayloadsDto.setAlgorithm(CompressionAlgorithm.of(value));
            processingDto.setExpectCompressedPayloads(expectCompressedPayloadsDto);
        });
    }

    private void parseExpectCompressedPayloads(ExpectCompressedPayloadsDto expectCompressedPayloadsDto, Communication inbound) {
        if (expectCompressedPayloadsDto != null) {
            pipelineUtility.setPipelineOptionValue(inbound, "/Compression", expectCompressedPayloadsDto.getAlgorithm().getName(), "string");
        } else {
            pipelineUtility.removePipelineOptionValue(inbound, "/Compression");
        }
    }


    /**
     * Algorithm and format are both derived from the one /Encryption value, and
     * EncryptionAlgorithm.asOptionValue recombines them when writing back.
     */
    private void createEncryptPayloads(Communication outbound, ProcessingDto processingDto) {
        EncryptPayloadsDto encryptPayloadsDto = new EncryptPayloadsDto();
        pipelineUtility.getPipelineOptionValue(outbound, "/Encryption").ifPresent(value -> {
            encryptPayloadsDto.setContentEncryptionAlgorithm(EncryptionAlgorithm.ofOptionValue(value));
            encryptPayloadsDto.setFormat(EncryptionFormat.ofOptionValue(value));
            processingDto.setEncryptPayloads(encryptPayloadsDto);
        });
        // Read regardless of /Encryption; the partner certificate id only reaches the result when
        // the section was attached above.
        pipelineUtility.getPipelineOptionValue(outbound, "/Encryption/certificateAlias").ifPresent(encryptPayloadsDto::setCommunicationPartnerCertificateId);
    }

    private void parseEncryptPayloads(EncryptPayloadsDto encryptPayloads, Communication outbound) {
        if (encryptPayloads != null) {
            pipelineUtility.setPipelineOptionValue(outbound, "/Encryption",
                    EncryptionAlgorithm.asOptionValue(encryptPayloads.getContentEncryptionAlgorithm(), encryptPayloads.getFormat()),
                    "string");
            pipelineUtility.setPipelineOptionValue(outbound, "/Encryption/certificateAlias", encryptPayloads.getCommunicationPartnerCertificateId(), "string");

        } else {
            // Removing /Encryption on a null section lets a later create skip the encryption
            // section entirely.
            pipelineUtility.removePipelineOptionValue(outbound, "/Encryption");
        }
    }

    /**
     * The inbound side has no certificate alias, so only algorithm and format are read.
     */
    private void createExpectEncryptedPayloads(Communication inbound, ProcessingDto processingDto) {
        ExpectEncryptedPayloadsDto expectEncryptedPayloadsDto = new ExpectEncryptedPayloadsDto();
        pipelineUtility.getPipelineOptionValue(inbound, "/Encryption").ifPresent(value -> {
            expectEncryptedPayloadsDto.setContentEncryptionAlgorithm(EncryptionAlgorithm.ofOptionValue(value));
            expectEncryptedPayloadsDto.setFormat(EncryptionFormat.ofOptionValue(value));
            processingDto.setExpectEncryptedPayloads(expectEncryptedPayloadsDto);
        });
    }

    private void parseExpectEncryptedPayloads(ExpectEncryptedPayloadsDto expectEncryptedPayloads, Communication inbound) {
        if (expectEncryptedPayloads != null) {
            pipelineUtility.setPipelineOptionValue(inbound, "/Encryption",
                    EncryptionAlgorithm.asOptionValue(expectEncryptedPayloads.getContentEncryptionAlgorithm(), expectEncryptedPayloads.getFormat()),
                    "string");
        } else {
            pipelineUtility.removePipelineOptionValue(inbound, "/Encryption");
        }
    }

    /**
     * Returns null when XML modification is disabled, which parseXmlModification turns back into a
     * disabled flag; otherwise each Communication field is mapped into the DTO through its enum
     * converter.
     */
    private XmlModificationDto createXmlModification(final Communication communication) {
        if (communication.getXmlModificationEnabled()) {
            return new XmlModificationDto()
                    .setUpdatePapiNet1Envelope(communication.getUpdatePapinet1Envelope())
                    .setDoctype(DocTypeProcessing.ofOptionValue(communication.getDoctypeAction()))
                    .setChangeCharacterEncoding(CharacterEncoding.of(communication.getXmlEncoding()))
                    .setChangeLineEnding(LineEnding.ofOptionValue(communication.getLineEnding()))
                    .setReformatXML(communication.getPrettyPrint())
                    ;
        }
        return null;
    }

    /**
     * A non-null DTO enables modification and maps each null choice to the matching NO_CHANGE
     * value, so encoding, line ending and doctype are always written on this path.
     */
    private void parseXmlModification(final XmlModificationDto xmlModification, final Communication communication) {
        if (xmlModification != null) {
            communication.setXmlModificationEnabled(true);

            if(xmlModification.getChangeCharacterEncoding()!=null) {
                communication.setXmlEncoding(xmlModification.getChangeCharacterEncoding().getName());
            }
            else {
                communication.setXmlEncoding(XmlEncodingType.NO_CHANGE.value());
            }
            if(xmlModification.getChangeLineEnding()!=null) {
                communication.setLineEnding(LineEnding.asOptionValue(xmlModification.getChangeLineEnding()));
            }
            else {
                communication.setLineEnding(LineEndingType.NO_CHANGE.value());
            }
            communication.setPrettyPrint(xmlModification.isReformatXML());
            communication.setUpdatePapinet1Envelope(xmlModification.isUpdatePapiNet1Envelope());

            if (xmlModification.getDoctype()!=null) {
                communication.setDoctypeAction(DocTypeProcessing.asOptionValue(xmlModification.getDoctype()));
            }else {
                communication.setDoctypeAction(DoctypeActionType.NO_CHANGE.value());
            }

        }
        else {
            // Only the enabled flag changes here; the stored encoding, line ending, doctype and
            // formatting settings keep their previous values.
            communication.setXmlModificationEnabled(false);
        }




    }

    /**
     * Reads straight from the Communication, which throws OptionNotFoundException for a missing
     * option; each flag has its own try block so one missing option does not skip the others.
     */
    private void createAdditionalOutboundParameter(Communication outbound, ProcessingDto processingDto) {
        try {
            // Example: a stored value TRUE gives true, while "1" or "yes" gives false through
            // Boolean.parseBoolean.
            processingDto.setValidateTransmittedPayloads(Boolean.parseBoolean(outbound.getPipelineOptionValue("/validation")));
        } catch (OptionNotFoundException e) {
            /* do nothing, leave at default */
        }
        try {
            processingDto.setCreateEnergylinkXmlFormat(Boolean.parseBoolean(outbound.getPipelineOptionValue("/edaXmlSec")));
        } catch (OptionNotFoundException e) {
            /* do nothing, leave at default */
        }
        try {
            processingDto.setCustomValidationOnTransmittedPayloads(Boolean.parseBoolean(outbound.getPipelineOptionValue("/customValidation")));
        } catch (OptionNotFoundException e) {
            /* do nothing, leave at default */
        }

    }

    /**
     * All three flags are always written, false included, so after parse these options exist even
     * when create found none of them.
     */
    private void parseAdditionalOutboundParameter(ProcessingDto processingDto, Communication outbound) {
        pipelineUtility.setPipelineOptionValue(outbound, "/validation", processingDto.isValidateTransmittedPayloads(), "boolean");
        pipelineUtility.setPipelineOptionValue(outbound, "/edaXmlSec", processingDto.isCreateEnergylinkXmlFormat(), "boolean");
        pipelineUtility.setPipelineOptionValue(outbound, "/customValidation", processingDto.isCustomValidationOnTransmittedPayloads(), "boolean");
    }

    /**
     * Inbound counterpart of the outbound flag reading, with the same per-flag handling of missing
     * options.
     */
    private void createAdditionalInboundParameter(Communication inbound, ProcessingDto processingDto) {
        try {
            processingDto.setValidateReceivedPayloads(Boolean.parseBoolean(inbound.getPipelineOptionValue("/validation")));
        } catch (OptionNotFoundException e) {
            /* do nothing, leave at default */
        }
        try {
            processingDto.setProcessEnergylinkXmlFormat(Boolean.parseBoolean(inbound.getPipelineOptionValue("/edaXmlSec")));
        } catch (OptionNotFoundException e) {
            /* do nothing, leave at default */
        }
        try {
            processingDto.setCustomValidationOnReceivedPayloads(Boolean.parseBoolean(inbound.getPipelineOptionValue("/customValidation")));
        } catch (OptionNotFoundException e) {
            /* do nothing, leave at default */
        }


    }

    /**
     * Like the outbound side, writes all three inbound flags unconditionally.
     */
    private void parseAdditionalInboundParameter(ProcessingDto processingDto, Communication inbound) {
        pipelineUtility.setPipelineOptionValue(inbound, "/validation", processingDto.isValidateReceivedPayloads(), "boolean");
        pipelineUtility.setPipelineOptionValue(inbound, "/edaXmlSec", processingDto.isProcessEnergylinkXmlFormat(), "boolean");
        pipelineUtility.setPipelineOptionValue(inbound, "/customValidation", processingDto.isCustomValidationOnReceivedPayloads(), "boolean");
    }

}
