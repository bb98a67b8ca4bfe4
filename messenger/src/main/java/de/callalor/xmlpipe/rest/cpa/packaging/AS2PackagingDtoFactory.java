/*
 * Translates in both directions between a partner's communication settings and an AS2 packaging
 * object used by the REST layer. create reads option paths such as /SignMessage or /EncryptMessage
 * from the outbound and inbound Communication of a CommunicationsTuple through PackagingUtility
 * and fills an AS2PackagingDto. It attaches a nested section only when that section's main option
 * exists. parse walks the same paths the other way, writing or removing options on the
 * Communications kept in the holder and returning that same tuple. The two methods are meant to
 * mirror each other, so a path added to one needs a matching change in the other.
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
 * Spring component whose only state is the injected utility; each call builds its own DTO objects.
 */
@Component
public class AS2PackagingDtoFactory implements IDtoFactory<PackagingDtoHolder<AS2PackagingDto>, CommunicationsTuple>
  {
    /**
     * Every read, write and removal of an option path goes through this collaborator.
     */
    private final PackagingUtility packagingUtility;
    public AS2PackagingDtoFactory(PackagingUtility packagingUtility)
      {
        this.packagingUtility = packagingUtility;
      }

    @Override
    public PackagingDtoHolder<AS2PackagingDto> create(CommunicationsTuple communicationsTuple)
      {
        AS2PackagingDto packagingDto = new AS2PackagingDto();
        // The holder pairs the new DTO with the incoming tuple, so parse can later write back into
        // the same Communication objects.
        PackagingDtoHolder<AS2PackagingDto> packagingDtoHolder = new PackagingDtoHolder<>(packagingDto, communicationsTuple);

        // Outbound options describe what is done when sending (sign, encrypt, compress, request
        // MDNs). Inbound options describe what is expected from the partner.
        Communication inbound = communicationsTuple.getInbound();
        Communication outbound = communicationsTuple.getOutbound();

        //request acknowledgements
        //(outbound)  /RequestMDN - MIC algorithm, signed MDN requested if it is a known algorithm
        //(outbound)  /RequestMDN/ASyncReply - Asynchronous Reply URL
        RequestAcknowledgementsDto requestAcknowledgementsDto = new RequestAcknowledgementsDto();
        // The request section is attached only when /RequestMDN exists. If
        // MICAlgorithm.ofOptionValue maps the value to an algorithm, signed acknowledgements are
        // switched on with that MIC. Any other value still attaches the section, but signed
        // acknowledgements are left unset.
        packagingUtility.getPackagingOptionValue(outbound, "/RequestMDN").ifPresent(value ->
        {
          final MICAlgorithm micAlgorithm = MICAlgorithm.ofOptionValue(value);
          if(micAlgorithm != null)
          {
            requestAcknowledgementsDto.setRequestSignedAcknowledgements(true);
            requestAcknowledgementsDto.setMicAlgorithm(micAlgorithm);
          }
          packagingDto.setRequestAcknowledgements(requestAcknowledgementsDto);
        });

        // The URL is written into the local object whether or not it was attached. If /RequestMDN
        // is missing, the object never reaches the DTO and the reply URL is not carried.
        packagingUtility.getPackagingOptionValue(outbound, "/RequestMDN/ASyncReply").ifPresent(requestAcknowledgementsDto::setAsynchronousReplyURL);

        //(outbound) /SignMessage - hash algorithm
        //(outbound) /SignMessage/certificateAlias
        SignMessagesDto signMessagesDto = new SignMessagesDto();
        // One option string encodes both the hash algorithm and the signature encryption
        // algorithm, so both parsers receive the same value.
        packagingUtility.getPackagingOptionValue(outbound, "/SignMessage").ifPresent(value ->
        {
          signMessagesDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
          signMessagesDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
          packagingDto.setSignMessages(signMessagesDto);
        });
        // Works on the same object as the block above, so the alias appears in the DTO only when
        // /SignMessage itself exists.
        packagingUtility.getPackagingOptionValue(outbound, "/SignMessage/certificateAlias").ifPresent(signMessagesDto::setOwnPartnerCertificateId);

        //(inbound) /SignMessage  - hash algorithm
        ExpectSignedMessagesDto expectSignedMessagesDto = new ExpectSignedMessagesDto();
        // Inbound counterpart describing what the partner must send; no alias is read on this
        // side.
        packagingUtility.getPackagingOptionValue(inbound, "/SignMessage").ifPresent(value ->
        {
          expectSignedMessagesDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
          expectSignedMessagesDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
          packagingDto.setExpectSignedMessages(expectSignedMessagesDto);
        });

        //(outbound) /SmimeMdnSignature - hash algorithm
        //(outbound) /SmimeMdnSignature/certificateAlias
        SignAcknowledgementsDto signAcknowledgementsDto = new SignAcknowledgementsDto();
        // The literal "Same as business signature" copies both algorithms from the outbound
        // signing section. That section exists only if /SignMessage was read just above, so this
        // block must stay after the signing block. If that section is missing, the literal text
        // itself goes to the ofOptionValue parsers.
        packagingUtility.getPackagingOptionValue(outbound, "/SmimeMdnSignature").ifPresent(value ->
        {
          if("Same as business signature".equals(value) && packagingDto.getSignMessages() != null)
          {
            signAcknowledgementsDto.setHashAlgorithm(packagingDto.getSignMessages().getHashAlgorithm());
            signAcknowledgementsDto.setSignatureEncryptionAlgorithm(packagingDto.getSignMessages().getSignatureEncryptionAlgorithm());
          }
          else
          {
            signAcknowledgementsDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
            signAcknowledgementsDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
          }
          packagingDto.setSignAcknowledgements(signAcknowledgementsDto);
        });
        // The same literal copies the own certificate id that was set earlier from
        // /SignMessage/certificateAlias, so this read also depends on that earlier order.
        // Otherwise the value is taken as the alias.
        packagingUtility.getPackagingOptionValue(outbound, "/SmimeMdnSignature/certificateAlias").ifPresent(value ->
        {
          if("Same as business signature".equals(value) && packagingDto.getSignMessages() != null)
          {
            signAcknowledgementsDto.setOwnPartnerCertificateId(packagingDto.getSignMessages().getOwnPartnerCertificateId());
          }else
          {
            signAcknowledgementsDto.setOwnPartnerCertificateId(value);
          }
        });

        //(inbound) /SmimeMdnSignature - hash algorithm
        ExpectSignedAcknowledgementsDto expectSignedAcknowledgementsDto = new ExpectSignedAcknowledgementsDto();
        // Inbound counterpart: the literal copies from the expected-message signing section built
        // above; otherwise the value is parsed directly.
        packagingUtility.getPackagingOptionValue(inbound, "/SmimeMdnSignature").ifPresent(value ->
        {
          if("Same as business signature".equals(value) && packagingDto.getExpectSignedMessages() != null)
          {
            expectSignedAcknowledgementsDto.setHashAlgorithm(packagingDto.getExpectSignedMessages().getHashAlgorithm());
            expectSignedAcknowledgementsDto.setSignatureEncryptionAlgorithm(packagingDto.getExpectSignedMessages().getSignatureEncryptionAlgorithm());
          }
          else
          {
            expectSignedAcknowledgementsDto.setHashAlgorithm(HashAlgorithm.ofOptionValue(value));
            expectSignedAcknowledgementsDto.setSignatureEncryptionAlgorithm(SignatureEncryptionAlgorithm.ofOptionValue(value));
          }
          packagingDto.setExpectSignedAcknowledgements(expectSignedAcknowledgementsDto);
        });

        //(outbound)  /CompressMessage - true/false
        packagingUtility.getPackagingOptionValue(outbound, "/CompressMessage").ifPresent(value -> packagingDto.setCompressMessages(Boolean.parseBoolean(value)));
        //(inbound)   /CompressMessage - true/false
        packagingUtility.getPackagingOptionValue(inbound, "/CompressMessage").ifPresent(value -> packagingDto.setExpectCompressedMessages(Boolean.parseBoolean(value)));

        //(outbound) /EncryptMessage - true/false
        //(outbound) encryption algorithm  (/EncryptMessage/ExtendedEncryptionAlgorithm) default is Key RSA | Symmetric DES_EDE3_CBC
        //(outbound) /EncryptMessage/certificateAlias
        EncryptMessagesDto encryptMessagesDto = new EncryptMessagesDto();
        // Only the presence of /EncryptMessage matters, because value is never read, so even
        // "false" attaches an encryption section. Without an ExtendedEncryptionAlgorithm option
        // the defaults RSA (key) and DES_EDE3_CBC (content) are set. Otherwise that one option
        // string is parsed for both algorithms.
        packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage").ifPresent(value ->
        {
          packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/ExtendedEncryptionAlgorithm")
            .ifPresentOrElse(algo ->
              {
                encryptMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.ofOptionValue(algo));
                encryptMessagesDto.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm.ofOptionValue(algo));
              },
              () ->
              {
                encryptMessagesDto.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm.RSA);
                encryptMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.DES_EDE3_CBC);
              });
          packagingDto.setEncryptMessages(encryptMessagesDto);
        });
        // The partner alias is set on the local object in every case. It becomes visible only when
        // /EncryptMessage was present and the section was attached.
        packagingUtility.getPackagingOptionValue(outbound, "/EncryptMessage/certificateAlias").ifPresent(encryptMessagesDto::setCommunicationPartnerCertificateId);

        //(inbound) /EncryptMessage - true/false
        //(inbound) /EncryptMessage/ExtendedEncryptionAlgorithm
        ExpectEncryptedMessagesDto expectEncryptedMessagesDto = new ExpectEncryptedMessagesDto();
        // Same presence rule and defaults for what the partner is expected to send; no alias is
        // read here.
        packagingUtility.getPackagingOptionValue(inbound, "/EncryptMessage").ifPresent(value ->
        {
          packagingUtility.getPackagingOptionValue(inbound, "/EncryptMessage/ExtendedEncryptionAlgorithm")
            .ifPresentOrElse(algo ->
              {
                expectEncryptedMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.ofOptionValue(algo));
                expectEncryptedMessagesDto.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm.ofOptionValue(algo));
              },
              () ->
              {
                expectEncryptedMessagesDto.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm.RSA);
                expectEncryptedMessagesDto.setContentEncryptionAlgorithm(ContentEncryptionAlgorithm.DES_EDE3_CBC);
              });
          packagingDto.setExpectEncryptedMessages(expectEncryptedMessagesDto);
        });

        //inbound only
        //Duplicate Message Ignore - true/false  /DuplicateElimination
        packagingUtility.getPackagingOptionValue(inbound, "/DuplicateElimination").ifPresent(value -> packagingDto.setIgnoreDuplicateMessages(Boolean.parseBoolean(value)));

        return packagingDtoHolder;
      }


    @Override
    public CommunicationsTuple parse(PackagingDtoHolder<AS2PackagingDto> packagingDtoHolder)
    {
      // The DTO values are pushed back into the Communication objects captured in the holder, so
      // the tuple is modified in place.
      AS2PackagingDto packagingDto = packagingDtoHolder.getPackagingDto();

      Communication inbound = packagingDtoHolder.getCommunicationsTuple().getInbound();
      Communication outbound = packagingDtoHolder.getCommunicationsTuple().getOutbound();

      // The supplier yields null when there is no request section. With signed acknowledgements it
      // yields the MIC option value; otherwise it yields "unsigned". For example, a section with
      // requestSignedAcknowledgements false is written as "unsigned".
      packagingUtility.setPackagingOptionValue(outbound, "/RequestMDN", () ->
      {
        RequestAcknowledgementsDto requestAcknowledgementsDto = packagingDto.getRequestAcknowledgements();
        if(requestAcknowledgementsDto != null)
        {
          if(requestAcknowledgementsDto.isRequestSignedAcknowledgements())
            return MICAlgorithm.asOptionValue(requestAcknowledgementsDto.getMicAlgorithm());
          else
            return "unsigned";
        }
        return null;
      }, "string");

      // The reply URL is written only when a request section exists.
      if(packagingDto.getRequestAcknowledgements() != null)
        packagingUtility.setPackagingOptionValue(outbound, "/RequestMDN/ASyncReply", packagingDto.getRequestAcknowledgements().getAsynchronousReplyURL(), "string");

      //(outbound) /SignMessage - hash algorithm
      //(outbound) /SignMessage/certificateAlias
      SignMessagesDto signMessagesDto = packagingDto.getSignMessages();
      // When the section is present, its hash and signature algorithms are combined by
      // asOptionValue into the single option string that create splits again. When it is absent,
      // /SignMessage is removed.
      if(signMessagesDto != null)
      {
        packagingUtility.setPackagingOptionValue(outbound, "/SignMessage", () -> SignatureEncryptionAlgorithm.asOptionValue(signMessagesDto.getHashAlgorithm(), signMessagesDto.getSignatureEncryptionAlgorithm()), "string");
        packagingUtility.setPackagingOptionValue(outbound, "/SignMessage/certificateAlias", signMessagesDto.getOwnPartnerCertificateId(), "string");
      }
      else
        packagingUtility.removePackagingOptionValue(outbound, "/SignMessage");

      //(inbound) /SignMessage - hash algorithm
      ExpectSignedMessagesDto expectSignedMessagesDto = packagingDto.getExpectSignedMessages();
      // Inbound counterpart, with no alias to write.
      if(expectSignedMessagesDto != null)
        packagingUtility.setPackagingOptionValue(inbound, "/SignMessage", () -> SignatureEncryptionAlgorithm.asOptionValue(expectSignedMessagesDto.getHashAlgorithm(), expectSignedMessagesDto.getSignatureEncryptionAlgorithm()), "string");
      else
        packagingUtility.removePackagingOptionValue(inbound, "/SignMessage");

      //(outbound) /SmimeMdnSignature - hash algorithm
      //(outbound) /SmimeMdnSignature/certificateAlias
      SignAcknowledgementsDto signAcknowledgementsDto = packagingDto.getSignAcknowledgements();
      // The DTO's own algorithms are written, and "Same as business signature" is never written
      // back. After a create/parse round trip, a copied setting therefore becomes explicit
      // algorithm values.
      if(signAcknowledgementsDto != null)
      {
        packagingUtility.setPackagingOptionValue(outbound, "/SmimeMdnSignature", () -> SignatureEncryptionAlgorithm.asOptionValue(signAcknowledgementsDto.getHashAlgorithm(), signAcknowledgementsDto.getSignatureEncryptionAlgorithm()), "string");
        packagingUtility.setPackagingOptionValue(outbound, "/SmimeMdnSignature/certificateAlias", signAcknowledgementsDto.getOwnPartnerCertificateId(), "string");
      }
      else
        packagingUtility.removePackagingOptionValue(outbound, "/SmimeMdnSignature");

      //(inbound) /SmimeMdnSignature - hash algorithm
      ExpectSignedAcknowledgementsDto expectSignedAcknowledgementsDto = packagingDto.getExpectSignedAcknowledgements();
      // Inbound acknowledgement expectations follow the same write-or-remove rule.
      if(expectSignedAcknowledgementsDto != null)
        packagingUtility.setPackagingOptionValue(inbound, "/SmimeMdnSignature", () -> SignatureEncryptionAlgorithm.asOptionValue(expectSignedAcknowledgementsDto.getHashAlgorithm(), expectSignedAcknowledgementsDto.getSignatureEncryptionAlgorithm()), "string");
      else
        packagingUtility.removePackagingOptionValue(inbound, "/SmimeMdnSignature");

      //(outbound)  /CompressMessage - true/false
      packagingUtility.setPackagingOptionValue(outbound, "/CompressMessage", packagingDto.isCompressMessages(), "boolean");
      //(inbound)   /CompressMessage - true/false
      packagingUtility.setPackagingOptionValue(inbound, "/CompressMessage", packagingDto.isExpectCompressedMessages(), "boolean");

      //(outbound) /EncryptMessage - true/false
      //(outbound) encryption algorithm  (/EncryptMessage/ExtendedEncryptionAlgorithm)
      //(outbound) /EncryptMessage/certificateAlias
      EncryptMessagesDto encryptMessagesDto = packagingDto.getEncryptMessages();
      // /EncryptMessage is always stored as the text "true". The algorithm pair is also stored
      // explicitly, so the defaults chosen in create become concrete option values.
      if(encryptMessagesDto != null)
      {
        packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage", Boolean.TRUE.toString(), "boolean");
        packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/ExtendedEncryptionAlgorithm", () -> ContentEncryptionAlgorithm.asOptionValue(encryptMessagesDto.getContentEncryptionAlgorithm(), encryptMessagesDto.getKeyEncryptionAlgorithm()), "string");
        packagingUtility.setPackagingOptionValue(outbound, "/EncryptMessage/certificateAlias", encryptMessagesDto.getCommunicationPartnerCertificateId(), "string");
      }
      else
        packagingUtility.removePackagingOptionValue(outbound, "/EncryptMessage");

      //(inbound) /EncryptMessage - true/false
      //(inbound) /EncryptMessage/ExtendedEncryptionAlgorithm
      ExpectEncryptedMessagesDto expectEncryptedMessagesDto = packagingDto.getExpectEncryptedMessages();
      // Same rules on the inbound side, without a certificate alias.
      if(expectEncryptedMessagesDto != null)
      {
        packagingUtility.setPackagingOptionValue(inbound, "/EncryptMessage", Boolean.TRUE.toString(), "boolean");
        packagingUtility.setPackagingOptionValue(inbound, "/EncryptMessage/ExtendedEncryptionAlgorithm", () -> ContentEncryptionAlgorithm.asOptionValue(expectEncryptedMessagesDto.getContentEncryptionAlgorithm(), expectEncryptedMessagesDto.getKeyEncryptionAlgorithm()), "string");
      }
      else
        packagingUtility.removePackagingOptionValue(inbound, "/EncryptMessage");

      //(inbound) Duplicate Message Ignore - true/false
      packagingUtility.setPackagingOptionValue(inbound, "/DuplicateElimination", packagingDto.isIgnoreDuplicateMessages(), "boolean");

      // This is the tuple that was passed to create, now carrying the updated options.
      return packagingDtoHolder.getCommunicationsTuple();
    }
  }
