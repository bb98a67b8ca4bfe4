/*
 * Generates an RSA key pair with the Bouncy Castle provider, wraps its public key in a CRMF
 * certificate request that carries a signature proof of possession, and encodes that request in
 * several envelopes. A hand-built DER sequence of an object identifier and two copies of the
 * request is written to a file in the working directory. The same request then goes into a CMP
 * initialization request protected by a password-based MAC, and into a key update request with two
 * copies signed by the request's own signer. Everything runs once in main, and the provider must
 * be registered first because later steps look up "BC" by name.
 */
package de.seldadex.xmlpipe.security;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.cmp.CMPException;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.CRMFException;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcaCertificateRequestMessageBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class CRMFBuilder {
    private static final ASN1ObjectIdentifier BSI_DE = new ASN1ObjectIdentifier("0.4.0.127.0.7");
    /**
     * The child identifiers are formed by appending arcs to the base identifier's dotted string,
     * so they always lie under it.
     */
    private static final ASN1ObjectIdentifier BSI_DE_ID_CERT_REQ_MSGS =
            new ASN1ObjectIdentifier(BSI_DE.getId() + ".4.1.1.1");
    private static final ASN1ObjectIdentifier BSI_DE_ID_CERT_REQ_MSGS_WITH_OUTER_SIGNATURE =
            new ASN1ObjectIdentifier(BSI_DE.getId() + ".4.1.1.2");

    public static void main(String[] args)
            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            CRMFException,
            IOException,
            CMPException,
            OperatorCreationException
    {

        // Registration must come before the getInstance and setProvider calls that name "BC", or
        // those calls throw NoSuchProviderException.
        Security.addProvider(new BouncyCastleProvider());

        KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA", "BC");

        kpGen.initialize(2048);

        KeyPair kp = kpGen.generateKeyPair();

        SecureRandom random = new SecureRandom();
        // The request id comes from the nanosecond clock, so it varies between runs but is not
        // random.
        BigInteger certReqId = BigInteger.valueOf(System.nanoTime());
        byte[] senderNonce = new byte[16];

        // Fills all 16 bytes from the secure generator; the same nonce is then set on both
        // protected messages.
        random.nextBytes(senderNonce);

        // The signer holds the private key; it creates the proof of possession and later signs the
        // key update message.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256WithRSAEncryption")
                .setProvider("BC")
                .build(kp.getPrivate());

        // The built request is encoded and parsed back into a CertificateRequestMessage, so
        // toASN1Structure can be called on it repeatedly below.
        CertificateRequestMessage certReqMsg =
                new CertificateRequestMessage(
                        new JcaCertificateRequestMessageBuilder(certReqId)
                                .setPublicKey(kp.getPublic())
                                .setSubject(new X500Name("CN=BC Test"))
                                // Add proof-of-possession
                                // A "signing key signer" is used to generate a PoPo. That fact is confusing.
                                .setProofOfPossessionSigningKeySigner(signer)
                                .build()
                                .getEncoded()
                );

        // Manual creation of pkiMsg.
        ASN1Encodable[] pkiMsg = new ASN1Encodable[2];

        pkiMsg[0] = BSI_DE_ID_CERT_REQ_MSGS;

        pkiMsg[1] = new CertReqMessages(
                new CertReqMsg[] { certReqMsg.toASN1Structure(), certReqMsg.toASN1Structure() }
        );

        // DER encoding puts the identifier first, then the CertReqMessages holding two identical
        // requests.
        DERSequence pkiMessage2 = new DERSequence(pkiMsg);

        Files.write(Path.of("pkiMessage2.dat"),  pkiMessage2.getEncoded());

        X500Name sender = new X500Name("CN=BC Test");
        X500Name reciepient = new X500Name("CN=Bouncy Castle Test CA");
        String   hmacPassword = "password";

        // The MAC builder derives its key from the password characters; the JCE calculator uses
        // the "BC" provider.
        new ProtectedPKIMessageBuilder(
                new GeneralName(sender),
                new GeneralName(reciepient))
                .setMessageTime(new Date())
                .setSenderNonce(senderNonce)
                .setBody(
                        new PKIBody(
                                PKIBody.TYPE_INIT_REQ,
                                new CertReqMessages(new CertReqMsg[]{certReqMsg.toASN1Structure()})
                        )
                ).build(new PKMACBuilder(new JcePKMACValuesCalculator().setProvider("BC")).build(hmacPassword.toCharArray()));
        // End MAC builder

        new ProtectedPKIMessageBuilder(
                new GeneralName(sender),
                new GeneralName(reciepient))
                .setMessageTime(new Date())
                .setSenderNonce(senderNonce)
                .setBody(
                        new PKIBody(
                                PKIBody.TYPE_KEY_UPDATE_REQ,
                                new CertReqMessages(
                                        new CertReqMsg[]{certReqMsg.toASN1Structure(), certReqMsg.toASN1Structure()}
                                )
                        )
                ).build(signer);
    }
}
