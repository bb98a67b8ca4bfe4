/*
 * Creates a fresh RSA key pair and a self-signed X.509 certificate with Bouncy Castle. It stores
 * both in an in-memory PKCS12 keystore under the alias "websocket", protected by
 * Constants.KEY_PASSWORD. Each call produces a different key. Security, signer and I/O failures
 * are logged and rethrown as WebSocketServerException.
 */
package de.callalor.api.websocket;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SSLCertificateFactory {

    /**
     * Logger for failures during certificate or keystore creation.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger.Api.SSLCertificateFactory");

    public KeyStore generateCertificate() throws WebSocketServerException {
        try {

            // Create issuer and subject (same)
            X500NameBuilder nameBuilder = new X500NameBuilder(RFC4519Style.INSTANCE);

            // Generates a 2048-bit RSA key pair on each call.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(2048);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            // The RDNs are added before build(), and the same builder is built again for the
            // issuer, so the issuer equals the subject.
            nameBuilder.addRDN(RFC4519Style.c, "DE");
            nameBuilder.addRDN(RFC4519Style.o, "Example Org");
            nameBuilder.addRDN(RFC4519Style.cn, "XP Api 2.0");

            X500Name subjectName = nameBuilder.build();

            // Validity period
            Instant start = OffsetDateTime.of(2000, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC).toInstant();
            // The validity window is fixed and does not depend on the current clock, so every
            // generated certificate has the same validity period.
            Instant end = OffsetDateTime.of(4000, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC).toInstant();

            // The serial number is the current epoch millisecond, so two calls within the same
            // millisecond produce the same serial.
            X509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(
                    subjectName,
                    BigInteger.valueOf(System.currentTimeMillis()),
                    Date.from(start), Date.from(end),
                    nameBuilder.build(),
                    keyPair.getPublic());


            // The certificate is signed with its own private key, which is what makes it
            // self-signed.
            ContentSigner signer = new JcaContentSignerBuilder("SHA256WithRSAEncryption")
                    .build(keyPair.getPrivate());

            Certificate certificate = new JcaX509CertificateConverter()
                    .getCertificate(certificateBuilder.build(signer));

            certificateBuilder.build(signer);

            KeyStore keystore = KeyStore.getInstance("PKCS12");
            // Loading with null initialises an empty keystore; setEntry on a keystore that has not
            // been loaded throws KeyStoreException.
            keystore.load(null);

            // The certificate chain holds only the self-signed certificate.
            keystore.setEntry("websocket",
                    new KeyStore.PrivateKeyEntry(keyPair.getPrivate(), new Certificate[]{certificate}),
                    new KeyStore.PasswordProtection(Constants.KEY_PASSWORD.toCharArray())
            );

            return keystore;

        } catch (GeneralSecurityException | OperatorCreationException e) {
            // This covers algorithm lookup, certificate conversion and keystore errors, as well as
            // failures to build the content signer.
            LOG.error("could not generate ssl certificate.", e);
            throw new WebSocketServerException("could not generate SSL certificate", e);
        } catch (IOException e) {
            // IOException here can only come from keystore.load.
            LOG.error("could not generate keystore.", e);
            throw new WebSocketServerException("could not generate ke<store", e);
        }
    }

}
