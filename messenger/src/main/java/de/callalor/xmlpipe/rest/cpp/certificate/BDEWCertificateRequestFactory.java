/*
 * Turns one or more PKCS#10 requests and their private keys into a single DER-encoded certificate
 * request structure. Each request becomes a CRMF CertReqMsg that carries the subject, the public
 * key, the requested extensions and a signature proof of possession made with that request's own
 * key. All of these messages are collected into one CertReqMessages. With no signer info, the
 * result pairs BSI_DE_ID_CERT_REQ_MSGS with the messages under tag 0. With signer info, the
 * messages are wrapped in CMS SignedData signed by that key and labelled
 * BSI_DE_ID_CERT_REQ_MSGS_WITH_OUTER_SIGNATURE.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.crmf.CRMFException;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.jcajce.JcaCertificateRequestMessageBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.Store;
import org.springframework.stereotype.Component;

@Component
public class BDEWCertificateRequestFactory {

    private static final Logger LOG = LogManager.getLogger("Messenger." + BDEWCertificateRequestFactory.class);

    /**
     * Base arc for the two content identifiers below, each formed by appending a suffix string to
     * this id.
     */
    private static final ASN1ObjectIdentifier BSI_DE = new ASN1ObjectIdentifier("0.4.0.127.0.7");
    private static final ASN1ObjectIdentifier BSI_DE_ID_CERT_REQ_MSGS = new ASN1ObjectIdentifier(BSI_DE.getId() + ".4.1.1.1");
    private static final ASN1ObjectIdentifier BSI_DE_ID_CERT_REQ_MSGS_WITH_OUTER_SIGNATURE = new ASN1ObjectIdentifier(BSI_DE.getId() + ".4.1.1.2");


    /**
     * Supplies the signature algorithm name, which is read again each time a signer is built.
     */
    private final MessengerConfig messengerConfig;

    public BDEWCertificateRequestFactory(final MessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }


    /**
     * Messages appear in the map's iteration order. Any failure while parsing, signing or encoding
     * leaves this method as one of the declared checked exceptions.
     */
    public byte[] createBDEWCertificateRequest(final Map<CertificateRequest, PrivateKey> certificateRequests, final SignCertInfo signCertInfo) throws IOException, OperatorCreationException, CRMFException, CertificateEncodingException, CMSException {
        final List<CertReqMsg> certReqMsgs = new ArrayList<>();
        for (Map.Entry<CertificateRequest, PrivateKey> entry : certificateRequests.entrySet()) {
            final CertificateRequest certRequest = entry.getKey();
            final PrivateKey privateKey = entry.getValue();
            // getDER() must hold an encoded PKCS#10 request; it is parsed only to read the subject
            // and the requested extensions.
            final PKCS10CertificationRequest pkcs10CertificationRequest = new PKCS10CertificationRequest(certRequest.getDER());
            // The algorithm comes from property callalor.messenger.bdew.csr.signature.algorithm
            // and uses the BC provider, which must be registered. The algorithm must also suit
            // this request's private key, because that key signs the proof of possession.
            final ContentSigner signer = new JcaContentSignerBuilder(messengerConfig.getProperty("callalor.messenger.bdew.csr.signature.algorithm")).setProvider("BC").build(privateKey);
            final BigInteger certReqId = BigInteger.valueOf(System.nanoTime());
            final JcaCertificateRequestMessageBuilder jcaCertificateRequestMessageBuilder = new JcaCertificateRequestMessageBuilder(certReqId);
            jcaCertificateRequestMessageBuilder.setSubject(pkcs10CertificationRequest.getSubject());
            // The public key comes from the CertificateRequest object, not from the parsed PKCS#10
            // structure.
            jcaCertificateRequestMessageBuilder.setPublicKey(certRequest.getPublicKey());
            final Extensions requestedExtensions = pkcs10CertificationRequest.getRequestedExtensions();
            // Copies every extension requested in the PKCS#10 attributes into the CRMF template,
            // keeping its critical flag.
            for (ASN1ObjectIdentifier extensionOID : requestedExtensions.getExtensionOIDs()) {
                final Extension extension = requestedExtensions.getExtension(extensionOID);
                jcaCertificateRequestMessageBuilder.addExtension(extensionOID, extension.isCritical(), extension.getParsedValue());
            }
            jcaCertificateRequestMessageBuilder.setProofOfPossessionSigningKeySigner(signer);
            // The built message is encoded and parsed again to get the ASN.1 CertReqMsg form that
            // CertReqMessages needs.
            certReqMsgs.add(new CertificateRequestMessage(jcaCertificateRequestMessageBuilder.build().getEncoded()).toASN1Structure());
        }

        final CertReqMessages certReqMessages = new CertReqMessages(certReqMsgs.toArray(new CertReqMsg[0]));

        // A null signCertInfo selects the unsigned form; otherwise the messages go through CMS
        // signing.
        if (signCertInfo == null) {
            final DERTaggedObject content = new DERTaggedObject(0, certReqMessages);

            // Encodes as SEQUENCE { identifier, [0] CertReqMessages }, and the default explicit
            // tagging keeps the inner structure intact.
            final DERSequence asn1Encodables = new DERSequence(new ASN1Encodable[]{BSI_DE_ID_CERT_REQ_MSGS, content});
            // The supplier builds the ASN.1 dump only when trace logging is enabled.
            LOG.trace("unsigned CRMF: {}", () -> ASN1Dump.dumpAsString(asn1Encodables, true));
            return asn1Encodables.getEncoded();
        } else {
            // The whole chain is embedded as CMS certificates. Element 0 is used as the signer
            // certificate, so it must match signCertInfo.getPrivateKey().
            final List<X509Certificate> certList= List.of(signCertInfo.getCertificateChain());
            // The signed content is the DER of CertReqMessages, typed with the unsigned-form
            // identifier.
            final CMSTypedData cmsData = new CMSProcessableByteArray(BSI_DE_ID_CERT_REQ_MSGS, certReqMessages.getEncoded());
            final Store<?> certs = new JcaCertStore(certList);

            final CMSSignedDataGenerator cmsGenerator = new CMSSignedDataGenerator();
            ContentSigner contentSigner = new JcaContentSignerBuilder(messengerConfig.getProperty("callalor.messenger.bdew.csr.signature.algorithm")).setProvider("BC").build(signCertInfo.getPrivateKey());
            cmsGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(contentSigner, signCertInfo.getCertificateChain()[0]));
            cmsGenerator.addCertificates(certs);
            // Passing true encapsulates the content inside the SignedData instead of producing a
            // detached signature.
            final CMSSignedData cms = cmsGenerator.generate(cmsData, true);
            // Only the SignedData is kept, without its ContentInfo wrapper, so the outer
            // sequence's own identifier stands in for the ContentInfo type.
            final SignedData signedData = SignedData.getInstance(cms.toASN1Structure().getContent());

            final DERTaggedObject content = new DERTaggedObject(0, signedData);

            final DERSequence asn1Encodables = new DERSequence(new ASN1Encodable[]{BSI_DE_ID_CERT_REQ_MSGS_WITH_OUTER_SIGNATURE, content});
            LOG.trace("signed CRMF: {}", () -> ASN1Dump.dumpAsString(asn1Encodables, true));
            return asn1Encodables.getEncoded();
        }
    }
}
