/*
 * Checks that each filter plugin pair gives back the original payload: GZIP compress and
 * decompress, AES encrypt and decrypt, SHA-512 sign and verify. createCertificate makes one RSA
 * key pair and a self-signed certificate for all tests. payloadFile writes PAYLOAD into the
 * per-test temporary folder. The encrypt, decrypt, sign and verify steps are inherited methods,
 * reached through anonymous subclasses so they can run outside a pipeline. Constructor arguments
 * the steps do not use are passed as null.
 */
package de.seldadex.xmlpipe.messenger.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.filter.compress.GZIPCompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.GZIPDecompressor;
import de.seldadex.xmlpipe.messenger.filter.crypt.AESDecrypter;
import de.seldadex.xmlpipe.messenger.filter.crypt.AESEncrypter;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA512Signer;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA512Verifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SignatureException;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The compress, encrypt and sign filter plugins each turn a payload into their output and back.
 */
class FilterPluginRoundTripTest {

    private static final byte[] PAYLOAD = "<order><item>4711</item></order>".getBytes(StandardCharsets.UTF_8);

    private static KeyPair keyPair;
    private static X509Certificate certificate;

    @TempDir
    Path folder;

    @BeforeAll
    static void createCertificate() throws Exception {
        // The BouncyCastle provider is registered before the certificate is built.
        // Security.addProvider does nothing when the provider is already installed.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit RSA key pair serves both as the encryption recipient and as the signing key.
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=partner");
        // Self-signed: the same name is issuer and subject, the serial is 10, and the certificate
        // is valid from one minute ago to one hour ahead, so a small clock difference does not
        // make it not yet valid.
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
                keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    @Test
    void gzipCompressorAndDecompressorRestoreThePayload() throws Exception {
        File payload = payloadFile();
        XpMessage message = new XpMessage();
        message.setCurrentContentReference(payload);
        message.setProcessingDirective("ProcessedOriginalFilename", payload.getName());

        new GZIPCompressor(null).doFilter(message);
        // With the input deleted, the decompressor can only succeed by reading the compressed file
        // the message now points to.
        Files.delete(payload.toPath());
        // The compressor must have moved the message to a new content file.
        assertFalse(message.getCurrentContentReference().equals(payload));
        new GZIPDecompressor(null).doFilter(message);

        assertArrayEquals(PAYLOAD, Files.readAllBytes(message.getCurrentContentReference().toPath()));
    }

    @Test
    void aesEncrypterOutputIsDecryptedWithTheReceiverKey() throws Exception {
        File payload = payloadFile();
        File encrypted = folder.resolve("payload.xml.asn1").toFile();
        var encrypter = new AESEncrypter(null, new CertificateUtility()) {
            void encrypt() throws Exception {
                // The payload is encrypted for the certificate's public key and written to a
                // separate file.
                encryptFile(payload, encrypted, certificate);
            }
        };
        encrypter.encrypt();

        File decrypted = folder.resolve("decrypted.xml").toFile();
        XpMessage message = new XpMessage();
        message.setCurrentContentReference(encrypted);
        var decrypter = new AESDecrypter(null, null, new CertificateUtility(), null) {
            void decrypt() throws Exception {
                // A single SignCertInfo holds the private key that matches the certificate used
                // for encryption, together with that certificate as its chain.
                decryptFile(message, decrypted, List.of(new SignCertInfo(null, keyPair.getPrivate(), new X509Certificate[]{certificate})));
            }
        };
        decrypter.decrypt();

        assertArrayEquals(PAYLOAD, Files.readAllBytes(decrypted.toPath()));
    }

    @Test
    void sha512SignatureIsVerifiedAndFailsForChangedContent() throws Exception {
        File payload = payloadFile();
        File signature = folder.resolve("payload.xml.sig").toFile();
        var signer = new SHA512Signer(new CertificateUtility(), null) {
            void sign(PrivateKey key) throws Exception {
                // The raw signature goes into its own file next to the payload.
                createRawSignature(key, signature, payload);
            }
        };
        signer.sign(keyPair.getPrivate());
        var verifier = new SHA512Verifier(null, new CertificateUtility(), null) {
            Object verify() throws Exception {
                return verifyRawSignature(signature, payload, List.of(certificate), new XpMessage());
            }
        };

        // The untouched payload verifies and gives a non-null result.
        assertNotNull(verifier.verify());
        // One digit changed, same length, same signature file: verification must now throw
        // SignatureException.
        Files.write(payload.toPath(), "<order><item>4712</item></order>".getBytes(StandardCharsets.UTF_8));
        assertThrows(SignatureException.class, verifier::verify);
    }

    private File payloadFile() throws Exception {
        // Each test has its own temporary folder, so each call writes a fresh payload.xml.
        return Files.write(folder.resolve("payload.xml"), PAYLOAD).toFile();
    }
}
