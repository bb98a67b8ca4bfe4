/*
 * Converts the AS4 packaging settings stored as path-addressed options on an outbound and an
 * inbound Communication into an AS4PackagingDto, and back. create reads each option through
 * PackagingUtility and builds nested DTOs, attaching each one only when its parent option exists.
 * parse writes the DTO back: it sets the paths for parts that are present and removes the paths
 * for parts that are null. Sending-side settings such as signing, encryption, compression and
 * expected receipts live on outbound. Receiving-side expectations, sent receipts and duplicate
 * elimination live on inbound. The holder carries the tuple, so parse writes into the same
 * Communication objects that create read.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.CommunicationsTuple;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.ContentEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.KeyEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.AgreementReferenceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectReceiptsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectSignedDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.SendReceiptsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ServiceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.SigningDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.HashAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.KeyEncryptionMethod;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.KeyInformation;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.MessageProperty;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SignatureEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.SigningKeyInformation;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Communication;

import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * The only field is the injected PackagingUtility, and every option read, write and removal goes
 * through it, so the factory keeps no state between calls.
 */
@Component
public class AS4PackagingDtoFactory implements IDtoFactory<PackagingDtoHolder<AS4PackagingDto>, CommunicationsTuple> {

  private final PackagingUtility packagingUtility;

  public AS4PackagingDtoFactory(PackagingUtility packagingUtility) {
    this.packagingUtility = packagingUtility;
  }

  @Override
  public PackagingDtoHolder<AS4PackagingDto> create(CommunicationsTuple communicationsTuple) {
    AS4PackagingDto packagingDto = new AS4PackagingDto();

    Communication outbound = communicationsTuple.getOutbound();
    Communication inbound = communicationsTuple.getInbound();

    packagingUtility.getPackagingOptionValue(outbound, "/RoleFrom").ifPresent(packagingDto::setRoleFrom);
    packagingUtility.getPackagingOptionValue(outbound, "/RoleTo").ifPresent(packagingDto::setRoleTo);

    // The ServiceDto is created before the options are known, and only the /Service lambda
    // attaches it to the DTO. /Service/Type is still written into it afterwards, because both
    // calls share the same instance. If /Service/Type exists but /Service does not, the type is
    // read and then lost with the detached object.
    ServiceDto serviceDto = new ServiceDto();
    packagingUtility.getPackagingOptionValue(outbound, "/Service").ifPresent(value -> {
      serviceDto.setValue(value);
      packagingDto.setService(serviceDto);
    });
    packagingUtility.getPackagingOptionValue(outbound, "/Service/Type").ifPresent(serviceDto::setType);
    packagingUtility.getPackagingOptionValue(outbound, "/Action").ifPresent(packagingDto::setAction);
    packagingUtility.getPackagingOptionValue(outbound, "/CID").ifPresent(packagingDto::setCid);

    // Uses the same detached-instance pattern as Service: Type and PMode reach the DTO only when
    // /AgreementRef itself is present.
    AgreementReferenceDto agreementReferenceDto = new AgreementReferenceDto();
    packagingUtility.getPackagingOptionValue(outbound, "/AgreementRef").ifPresent(value -> {
      agreementReferenceDto.setValue(value);
      packagingDto.setAgreementReference(agreementReferenceDto);
    });
    packagingUtility.getPackagingOptionValue(outbound, "/AgreementRef/Type").ifPresent(agreementReferenceDto::setType);
    packagingUtility.getPackagingOptionValue(outbound, "/AgreementRef/PMode").ifPresent(agreementReferenceDto::setPmode);

    // Boolean.parseBoolean yields true only for "true" in any letter case. A stored "yes" or "1"
    // therefore becomes false, and a missing option leaves the flag untouched.
    packagingUtility.getPackagingOptionValue(outbound, "/IncludeMessageProperties").ifPresent(value -> packagingDto.setIncludeMessageProperties(Boolean.parseBoolean(value)));
    // Each child option under the path becomes a name/value MessageProperty appended to the DTO's
    // list. This happens whether or not the flag above is true, so properties survive while the
    // flag is off.
    packagingUtility.getChildOptions(outbound, "/IncludeMessageProperties")
        .forEach(option -> packagingDto.getMessageProperties().add(new MessageProperty().setName(option.getName()).setValue(option.getValue())));

    // Content properties follow the same flag-plus-children scheme as message properties, with
    // their own list.
    packagingUtility.getPackagingOptionValue(outbound, "/IncludeContentProperties").ifPresent(value -> packagingDto.setIncludeContentProperties(Boolean.parseBoolean(value)));
    packagingUtility.getChildOptions(outbound, "/IncludeContentProperties")
        .forEach(option -> packagingDto.getContentProperties().add(new MessageProperty().setName(option.getName()).setValue(option.getValue())));

    packagingUtility.getPackagingOptionValue(outbound, "/CertificateUpdate").ifPresent(value -> packagingDto.setEnableCertificateUpdateMessages(Boolean.parseBoolean(value)));

    SigningDto signMessageDto = new SigningDto();
    // A single option value carries both algorithms, and each enum's ofOptionValue extracts its
    // own part from it. The DTO is attached only inside this lambda.
    packagingUtility.getPackagingOptionValue(outbound, "/SignMessage").ifPresent(value -> {
      signMessageDto
          .setHashAlgorithm(HashAlgorithm.ofOptionValue(value))
          .setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
      packagingDto.setSignMessages(signMessageDto);
    });
    // A missing KeyInfo option is passed to of as an empty string. Whenever of returns null,
    // ISSUER_AND_SERIAL_NUMBER is used instead. The value is set even when /SignMessage is absent,
    // but it then stays on the detached signMessageDto.
    SigningKeyInformation signMessageSigningKeyInformation = SigningKeyInformation.of(packagingUtility.getPackagingOptionValue(outbound, "/SignMessage/KeyInfo").orElse(""));
    signMessageDto.setSigningKeyInformation(Objects.isNull(signMessageSigningKeyInformation) ? SigningKeyInformation.ISSUER_AND_SERIAL_NUMBER : signMessageSigningKeyInformation);

    packagingUtility.getPackagingOptionValue(outbound, "/SignMessage/certificateAlias").ifPresent(signMessageDto::setOwnPartnerCertificateId);

    EncryptMessagesDto encryptMessagesDto = new EncryptMessagesDto();
    // ofOptionValueAS4 derives only the content encryption algorithm from the value. The
    // key-encryption side is handled separately through /EncryptMessage/KeyEncryption below.
    packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage").ifPresent(value -> {
      encryptMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.ofOptionValueAS4(value));
      packagingDto.setEncryptMessages(encryptMessagesDto);
    });
    packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/certificateAlias").ifPresent(encryptMessagesDto::setCommunicationPartnerCertificateId);

    // Key information falls back to ISSUER_AND_SERIAL_NUMBER whenever KeyInformation.of returns
    // null, mirroring the signing key info above.
    KeyInformation encryptionKeyInformation = KeyInformation.of(packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/KeyInfo").orElse(""));
    encryptMessagesDto.setEncryptionKeyInformation(Objects.isNull(encryptionKeyInformation) ? KeyInformation.ISSUER_AND_SERIAL_NUMBER : encryptionKeyInformation);

    // An explicit /EncryptMessage/KeyEncryption option wins. Without it, the default depends on
    // the inbound agreement's template id: "AS4-BDEW" gives ECDH_ES_CONCATKDF_EMPTY_SHA256 and any
    // other id gives RSA_OAEP_SHA1. The inbound agreement is read only on this fallback path.
    Optional<String> keyEncryptionOption = packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/KeyEncryption");
    if (keyEncryptionOption.isPresent()) {
      encryptMessagesDto.setKeyEncryptionMethod(KeyEncryptionMethod.of(keyEncryptionOption.get()));
    } else {
      String templateId = inbound.getAgreement().getTemplateId();
      if ("AS4-BDEW".equals(templateId)){
        encryptMessagesDto.setKeyEncryptionMethod(KeyEncryptionMethod.ECDH_ES_CONCATKDF_EMPTY_SHA256);
      } else {
        encryptMessagesDto.setKeyEncryptionMethod(KeyEncryptionMethod.RSA_OAEP_SHA1);
      }
    }

    // Inbound expectations come from the inbound communication. The value is split into hash and
    // signature algorithms in the same way as /SignMessage.
    ExpectSignedDto expectSignedMessageDto = new ExpectSignedDto();
    packagingUtility.getPackagingOptionValue(inbound, "/ExpectSignedMessage").ifPresent(value -> {
      expectSignedMessageDto
          .setHashAlgorithm(HashAlgorithm.ofOptionValue(value))
          .setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
      packagingDto.setExpectSignedMessages(expectSignedMessageDto);
    });

    // The content encryption algorithm expected on incoming messages is read from inbound, and the
    // DTO is attached only when the option exists.
    ExpectEncryptedMessagesDto expectEncryptedMessagesDto = new ExpectEncryptedMessagesDto();
    packagingUtility.getPackagingOptionValue(inbound, "/ExpectEncryptedMessage").ifPresent(value -> {
      expectEncryptedMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.ofOptionValueAS4(value));
      packagingDto.setExpectEncryptedMessages(expectEncryptedMessagesDto);
    });

    // Compression to apply is read from outbound, while compression to expect is read from
    // inbound. Each uses the same parseBoolean rule as the other flags.
    packagingUtility.getPackagingOptionValue(outbound, "/CompressContent").ifPresent(value -> packagingDto.setCompressMessages(Boolean.parseBoolean(value)));
    packagingUtility.getPackagingOptionValue(inbound, "/ExpectCompressedContent").ifPresent(value -> packagingDto.setExpectCompressedMessages(Boolean.parseBoolean(value)));

    // The receipt expectation has three states. An absent option sets no ExpectReceiptsDto.
    // "unsigned" sets one whose signed part stays null. Any other value is parsed into hash and
    // signature algorithms, for example an algorithm value yields an ExpectReceiptsDto holding an
    // ExpectSignedDto.
    packagingUtility.getPackagingOptionValue(outbound, "/ExpectReceipt").ifPresent(value -> {
      ExpectReceiptsDto expectReceiptsDto = new ExpectReceiptsDto();
      if (!"unsigned".equals(value)){
        ExpectSignedDto expectSignedReceipts = new ExpectSignedDto()
            .setHashAlgorithm(HashAlgorithm.ofOptionValue(value))
            .setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
        expectReceiptsDto.setExpectSignedReceipts(expectSignedReceipts);
      }
      packagingDto.setExpectReceipts(expectReceiptsDto);
    });

    // Both DTOs exist before the option is checked, so the alias, KeyInfo and SyncReply lines
    // below can run unconditionally. They reach the packaging DTO only if /SendReceipt was
    // present; for "unsigned", the alias and KeyInfo stay on the detached signReceiptsDto.
    SendReceiptsDto sendReceiptsDto = new SendReceiptsDto();
    SigningDto signReceiptsDto = new SigningDto();
    packagingUtility.getPackagingOptionValue(inbound, "/SendReceipt").ifPresent(value -> {
      if (!"unsigned".equals(value)){
        signReceiptsDto
            .setHashAlgorithm(HashAlgorithm.ofOptionValue(value))
            .setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
        sendReceiptsDto.setSignReceipts(signReceiptsDto);
      }
      packagingDto.setSendReceipts(sendReceiptsDto);
    });
    packagingUtility.getPackagingOptionValue(inbound, "/SendReceipt/certificateAlias").ifPresent(signReceiptsDto::setOwnPartnerCertificateId);
    // The same null-to-ISSUER_AND_SERIAL_NUMBER fallback as for message signing, applied to the
    // receipt signing key.
    SigningKeyInformation signReceiptsSigningKeyInformation = SigningKeyInformation.of(packagingUtility.getPackagingOptionValue(inbound, "/SendReceipt/KeyInfo").orElse(""));
    signReceiptsDto.setSigningKeyInformation(Objects.isNull(signReceiptsSigningKeyInformation ) ? SigningKeyInformation.ISSUER_AND_SERIAL_NUMBER : signReceiptsSigningKeyInformation);


    // SyncReply is stored on sendReceiptsDto, so it is kept even for unsigned receipts. It is
    // discarded when /SendReceipt is missing.
    packagingUtility.getPackagingOptionValue(inbound, "/SendReceipt/SyncReply").ifPresent(value -> sendReceiptsDto.setSendSynchronously(Boolean.parseBoolean(value)));

    // Duplicate elimination is an inbound setting, while the empty-conversation-id flag is an
    // outbound one.
    packagingUtility.getPackagingOptionValue(inbound, "/DuplicateElimination").ifPresent(value -> packagingDto.setIgnoreDuplicateMessages(Boolean.parseBoolean(value)));
    packagingUtility.getPackagingOptionValue(outbound, "/EmptyConversationId").ifPresent(value -> packagingDto.setEmptyConversationId(Boolean.parseBoolean(value)));

    return new PackagingDtoHolder<>(packagingDto, communicationsTuple);
  }

  @Override
  public CommunicationsTuple parse(PackagingDtoHolder<AS4PackagingDto> packagingDtoHolder) {
    AS4PackagingDto packagingDto = packagingDtoHolder.getPackagingDto();

    Communication inbound = packagingDtoHolder.getCommunicationsTuple().getInbound();
    Communication outbound = packagingDtoHolder.getCommunicationsTuple().getOutbound();

    // Plain string settings are written on every call with the type tag "string".
    packagingUtility.setPackagingOptionValue(outbound, "/RoleFrom", packagingDto.getRoleFrom(), "string");
    packagingUtility.setPackagingOptionValue(outbound, "/RoleTo", packagingDto.getRoleTo(), "string");

    // Removing both paths when Service is null keeps a leftover /Service/Type from being read into
    // a detached ServiceDto on the next create.
    if (packagingDto.getService() != null) {
      packagingUtility.setPackagingOptionValue(outbound, "/Service", packagingDto.getService().getValue(), "string");
      packagingUtility.setPackagingOptionValue(outbound, "/Service/Type", packagingDto.getService().getType(), "string");
    } else {
      packagingUtility.removePackagingOptionValue(outbound, "/Service");
      packagingUtility.removePackagingOptionValue(outbound, "/Service/Type");
    }
    packagingUtility.setPackagingOptionValue(outbound, "/Action", packagingDto.getAction(), "string");
    packagingUtility.setPackagingOptionValue(outbound, "/CID", packagingDto.getCid(), "string");

    // The agreement reference follows the same all-or-nothing rule: value, type and PMode are
    // written together or removed together.
    if (packagingDto.getAgreementReference() != null) {
      packagingUtility.setPackagingOptionValue(outbound, "/AgreementRef", packagingDto.getAgreementReference().getValue(), "string");
      packagingUtility.setPackagingOptionValue(outbound, "/AgreementRef/Type", packagingDto.getAgreementReference().getType(), "string");
      packagingUtility.setPackagingOptionValue(outbound, "/AgreementRef/PMode", packagingDto.getAgreementReference().getPmode(), "string");
    } else {
      packagingUtility.removePackagingOptionValue(outbound, "/AgreementRef");
      packagingUtility.removePackagingOptionValue(outbound, "/AgreementRef/Type");
      packagingUtility.removePackagingOptionValue(outbound, "/AgreementRef/PMode");
    }

    // Boolean flags are written on every call, even if create found no such option. A create/parse
    // round trip therefore stores the DTO's current value explicitly.
    packagingUtility.setPackagingOptionValue(outbound, "/IncludeMessageProperties", packagingDto.isIncludeMessageProperties(), "boolean");
    // Each MessageProperty is mapped to an Option with its name and value and the type "string",
    // and the array is handed over as the children of the flag path.
    packagingUtility.setChildOption(outbound, "/IncludeMessageProperties", packagingDto.getMessageProperties().stream().map(option -> new Option(option.getName(), option.getValue(), "string")).toArray(Option[]::new));

    packagingUtility.setPackagingOptionValue(outbound, "/IncludeContentProperties", packagingDto.isIncludeContentProperties(), "boolean");
    packagingUtility.setChildOption(outbound, "/IncludeContentProperties", packagingDto.getContentProperties().stream().map(option -> new Option(option.getName(), option.getValue(), "string")).toArray(Option[]::new));

    packagingUtility.setPackagingOptionValue(outbound, "/CertificateUpdate", packagingDto.isEnableCertificateUpdateMessages(), "boolean");

    // asOptionValue combines the hash and signature algorithms into the single value that create
    // later splits with ofOptionValue. KeyInfo relies on getSigningKeyInformation being non-null,
    // which create always ensures.
    if (packagingDto.getSignMessages() != null) {
      packagingUtility.setPackagingOptionValue(outbound, "/SignMessage", SignatureEncryptionAlgorithm.asOptionValue(packagingDto.getSignMessages().getHashAlgorithm(), packagingDto.getSignMessages().getSignatureEncryptionAlgorithm()), "string");
      packagingUtility.setPackagingOptionValue(outbound, "/SignMessage/KeyInfo", packagingDto.getSignMessages().getSigningKeyInformation().getName(), "string");
      packagingUtility.setPackagingOptionValue(outbound, "/SignMessage/certificateAlias", packagingDto.getSignMessages().getOwnPartnerCertificateId(), "string");
    } else {
      packagingUtility.removePackagingOptionValue(outbound, "/SignMessage");
      packagingUtility.removePackagingOptionValue(outbound, "/SignMessage/KeyInfo");
      packagingUtility.removePackagingOptionValue(outbound, "/SignMessage/certificateAlias");
    }

    // ExpectSignedMessage goes to inbound, matching where create reads it.
    if (packagingDto.getExpectSignedMessages() != null) {
      packagingUtility.setPackagingOptionValue(inbound, "/ExpectSignedMessage", SignatureEncryptionAlgorithm.asOptionValue(packagingDto.getExpectSignedMessages().getHashAlgorithm(), packagingDto.getExpectSignedMessages().getSignatureEncryptionAlgorithm()), "string");
    } else {
      packagingUtility.removePackagingOptionValue(inbound, "/ExpectSignedMessage");
    }

    // The stored value always pairs the content algorithm with KeyEncryptionAlgorithm.RSA. The
    // actual key encryption method is written under its own KeyEncryption path.
    if (packagingDto.getEncryptMessages() != null) {
      packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage", ContentEncryptionAlgorithm.asOptionValueAS4(packagingDto.getEncryptMessages().getContentEncryptionAlgorithm(),
          KeyEncryptionAlgorithm.RSA), "string");
      packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/certificateAlias", packagingDto.getEncryptMessages().getCommunicationPartnerCertificateId(), "string");
      packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/KeyInfo", packagingDto.getEncryptMessages().getEncryptionKeyInformation().getName(), "string");
      // A null key encryption method removes the path, so the next create falls back to the
      // template-based default instead of reading an old value.
      Optional.ofNullable(packagingDto.getEncryptMessages().getKeyEncryptionMethod()).ifPresentOrElse(
          keyEncryptionMethod -> packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/KeyEncryption", keyEncryptionMethod.getName(), "string"),
          () -> packagingUtility.removePackagingOptionValue(outbound, "/EncryptMessage/KeyEncryption")
      );
    } else {
      packagingUtility.removePackagingOptionValue(outbound, "/EncryptMessage/certificateAlias");
      packagingUtility.removePackagingOptionValue(outbound, "/EncryptMessage/KeyInfo");
      packagingUtility.removePackagingOptionValue(outbound, "/EncryptMessage/KeyEncryption");
      packagingUtility.removePackagingOptionValue(outbound, "/EncryptMessage");
    }

    // The expected encryption algorithm is written to inbound, and like the outbound encryption
    // value it is paired with KeyEncryptionAlgorithm.RSA.
    if (packagingDto.getExpectEncryptedMessages() != null) {
      packagingUtility.setPackagingOptionValue(inbound, "/ExpectEncryptedMessage", ContentEncryptionAlgorithm.asOptionValueAS4(packagingDto.getExpectEncryptedMessages().getContentEncryptionAlgorithm(), KeyEncryptionAlgorithm.RSA), "string");
    } else {
      packagingUtility.removePackagingOptionValue(inbound, "/ExpectEncryptedMessage");
    }

    // The two compression flags go to different communications: outbound for compressing and
    // inbound for expecting compressed content.
    packagingUtility.setPackagingOptionValue(outbound, "/CompressContent", packagingDto.isCompressMessages(), "boolean");
    packagingUtility.setPackagingOptionValue(inbound, "/ExpectCompressedContent", packagingDto.isExpectCompressedMessages(), "boolean");

    // This mirrors the three states read by create: no receipts DTO removes the option, a DTO
    // without a signed part writes "unsigned", and otherwise the combined algorithm value is
    // written.
    if (packagingDto.getExpectReceipts() != null) {
      if (packagingDto.getExpectReceipts().getExpectSignedReceipts() != null) {
        packagingUtility.setPackagingOptionValue(outbound, "/ExpectReceipt", SignatureEncryptionAlgorithm.asOptionValue(packagingDto.getExpectReceipts().getExpectSignedReceipts().getHashAlgorithm(), packagingDto.getExpectReceipts().getExpectSignedReceipts().getSignatureEncryptionAlgorithm()), "string");
      } else {
        packagingUtility.setPackagingOptionValue(outbound, "/ExpectReceipt", "unsigned", "string");
      }
    } else {
      packagingUtility.removePackagingOptionValue(outbound, "/ExpectReceipt");
    }

    // Signed receipts also write KeyInfo and certificateAlias. In both branches SyncReply is
    // written from the send-receipts DTO.
    if (packagingDto.getSendReceipts() != null) {
      if (packagingDto.getSendReceipts().getSignReceipts() != null) {
        packagingUtility.setPackagingOptionValue(inbound, "/SendReceipt", SignatureEncryptionAlgorithm.asOptionValue(packagingDto.getSendReceipts().getSignReceipts().getHashAlgorithm(), packagingDto.getSendReceipts().getSignReceipts().getSignatureEncryptionAlgorithm()), "string");
        packagingUtility.setPackagingOptionValue(inbound, "/SendReceipt/KeyInfo", packagingDto.getSendReceipts().getSignReceipts().getSigningKeyInformation().getName(), "string");
        packagingUtility.setPackagingOptionValue(inbound, "/SendReceipt/certificateAlias", packagingDto.getSendReceipts().getSignReceipts().getOwnPartnerCertificateId(), "string");
      } else {
        packagingUtility.setPackagingOptionValue(inbound, "/SendReceipt", "unsigned", "string");
      }
      packagingUtility.setPackagingOptionValue(inbound, "/SendReceipt/SyncReply", packagingDto.getSendReceipts().isSendSynchronously(), "boolean");
    } else {
      packagingUtility.removePackagingOptionValue(inbound, "/SendReceipt");
      packagingUtility.removePackagingOptionValue(inbound, "/SendReceipt/certificateAlias");
      packagingUtility.removePackagingOptionValue(inbound, "/SendReceipt/SyncReply");
      packagingUtility.removePackagingOptionValue(inbound, "/SendReceipt/KeyInfo");
    }

    // Duplicate elimination is written to inbound and the empty-conversation-id flag to outbound,
    // matching the communications create reads them from.
    packagingUtility.setPackagingOptionValue(inbound, "/DuplicateElimination", packagingDto.isIgnoreDuplicateMessages(), "boolean");
    packagingUtility.setPackagingOptionValue(outbound, "/EmptyConversationId", packagingDto.isEmptyConversationId(), "boolean");

    // Returns the tuple from the holder, whose communications were changed in place above.
    return packagingDtoHolder.getCommunicationsTuple();
  }
}
