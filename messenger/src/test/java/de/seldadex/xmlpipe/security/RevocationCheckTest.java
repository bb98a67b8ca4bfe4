/*
 * Builds a throw-away EC certificate authority in memory and serves its CRL, which revokes one
 * chosen serial, from a JDK HttpServer on a loopback port. Leaf certificates get a CRL
 * distribution point that names either that server or a port nothing listens on. The first test
 * loads partner certificates through the REST API and waits for the remote partner check task. The
 * second stores known TLS server certificates through the DAO and calls the revocation service
 * directly. Each test switches its check on in MessengerConfig, restores the earlier value in
 * finally and deletes what it created.
 */
package de.seldadex.xmlpipe.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.tables.KnownServerCertificateDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * The daily revocation checks download the CRL named in each certificate from a local HTTP server (test CA): of the
 * remote partner certificates the listed one is marked revoked, the other one stays OK and one whose CRL cannot be
 * downloaded is not marked revoked; the known TLS server certificates the same, and one checked lately stays trusted
 * while its CRL server is down.
 */
public class RevocationCheckTest
{
    /**
     * 24 × 3600 × 1000 ms. It sets both the CRL's next update and the end of validity of every
     * certificate built here.
     */
    private static final long DAY = 86_400_000L;

    @Test
    void revokedPartnerCertificateIsMarked() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        MessengerConfig config = messenger.getContext().getBean(MessengerConfig.class);
        PartnerProfileDAO partnerProfileDAO = messenger.getContext().getBean(PartnerProfileDAO.class);
        KeyPair caKeys = keyPair();
        X500Name caName = new X500Name("CN=rc-test-CA,O=rc");
        // Self-signed, because subject and issuer share the same name and key pair;
        // basicConstraints marks it as a CA, and it has no distribution point.
        X509Certificate ca = certificate(caName, caKeys, caName, caKeys, true, null, null);

        String unreachableUrl;
        // Binds a free loopback port only to learn its number and closes it at once, so the URL
        // points at a port where no server is listening unless the port gets reused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            unreachableUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/rc/ca.crl";
        }
        // The same value goes into the CRL entry and into the revoked certificate, which ties the
        // two together.
        BigInteger revokedSerial = BigInteger.valueOf(System.nanoTime());
        HttpServer crlServer = crlServer(caName, caKeys, revokedSerial);
        String crlUrl = "http://127.0.0.1:" + crlServer.getAddress().getPort() + "/rc/ca.crl";
        // Only this certificate takes revokedSerial; the others draw their own serials from
        // nanoTime, so the CRL lists only this one.
        X509Certificate revoked = certificate(new X500Name("CN=rc-revoked"), keyPair(), caName, caKeys, false, crlUrl, revokedSerial);
        X509Certificate good = certificate(new X500Name("CN=rc-good"), keyPair(), caName, caKeys, false, crlUrl, null);
        X509Certificate unreachable = certificate(new X500Name("CN=rc-unreachable"), keyPair(), caName, caKeys, false, unreachableUrl, null);

        // Registers the test CA as PEM with the admin token; the body returned is its id, which
        // finally uses to delete it.
        HttpResponse<String> caId = messenger.send("POST", "/ca", pem(ca), messenger.adminToken());
        assertEquals(201, caId.statusCode(), caId.body());
        String partner = PartnerRestTest.createPartner(messenger, true, "rc-remote");
        // Remembered so that finally can restore the value the shared TestMessenger had before the
        // test.
        boolean checkWasEnabled = config.isPartnerCertificateRevocationCheckEnabled();
        try
        {
            for (X509Certificate certificate : List.of(revoked, good, unreachable))
            {
                HttpResponse<String> created = messenger.rest("POST", "/partner/" + partner + "/certificate",
                        "{\"certificateBase64\":\"" + Base64.getEncoder().encodeToString(certificate.getEncoded()) + "\"}");
                assertEquals(201, created.statusCode(), created.body());
            }
            config.setPartnerCertificateRevocationCheck(true);
            messenger.getContext().getBean(GlobalTaskManager.class).scheduleManualExecution(GlobalTaskType.REMOTE_PARTNER_CERT_CHECK);
            // Polls up to 150 times at 100 ms, about fifteen seconds, for the revoked mark; the
            // other two certificates are read only after this wait.
            for (int i = 0; i < 150 && !data(partnerProfileDAO, partner, revoked).isRevoked(); i++)
            {
                Thread.sleep(100);
            }
            // The status is a string: REVOKED for the serial on the CRL and OK for the certificate
            // that the same CRL does not list.
            assertEquals("REVOKED", data(partnerProfileDAO, partner, revoked).getRevocationStatus());
            assertEquals("OK", data(partnerProfileDAO, partner, good).getRevocationStatus());
            // no CRL to be had: not revoked (yet), the grace period starts
            assertFalse(data(partnerProfileDAO, partner, unreachable).isRevoked());
        }
        finally
        {
            config.setPartnerCertificateRevocationCheck(checkWasEnabled);
            crlServer.stop(0);
            assertEquals(204, messenger.rest("DELETE", "/partner/" + partner, null).statusCode());
            // The CA id taken from the earlier POST body addresses the CA for deletion.
            assertEquals(204, messenger.rest("DELETE", "/ca/" + caId.body(), null).statusCode());
        }
    }

    @Test
    void serverCertificateRevocation() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        MessengerConfig config = messenger.getContext().getBean(MessengerConfig.class);
        KnownServerCertificateDAO known = messenger.getContext().getBean(KnownServerCertificateDAO.class);
        // The service is called directly rather than through the task manager, and the assertions
        // read the results right after each call.
        ServerCertificateRevocationService service = messenger.getContext().getBean(ServerCertificateRevocationService.class);
        KeyPair caKeys = keyPair();
        X500Name caName = new X500Name("CN=sr-test-CA");
        BigInteger revokedSerial = BigInteger.valueOf(System.nanoTime());
        HttpServer crlServer = crlServer(caName, caKeys, revokedSerial);
        String crlUrl = "http://127.0.0.1:" + crlServer.getAddress().getPort() + "/rc/ca.crl";
        // TLS server certificates the messenger met (first seen five days ago)
        for (String id : new String[] { "sr-good", "sr-revoked" })
        {
            // sr-good gets a fresh nanoTime serial; sr-revoked gets the serial listed on the CRL.
            X509Certificate certificate = certificate(new X500Name("CN=" + id), keyPair(), caName, caKeys, false, crlUrl, id.equals("sr-good") ? null : revokedSerial);
            known.storeNewKnownServerCertificate(id, Base64.getEncoder().encodeToString(certificate.getEncoded()));
            // The entry is stored, reloaded, given a last successful check five days back and
            // saved again; the second validateCertificates call below relies on the first call
            // having updated that time.
            known.save(known.loadKnownServerCertificate(id).setLastSuccessfulCheck(OffsetDateTime.now().minusDays(5)));
        }
        boolean checkWasEnabled = config.isSSLCertificateCheck();
        try
        {
            config.setSSLCertificateCheck(true);
            // First pass with the CRL server up: the listed serial marks sr-revoked as revoked,
            // and sr-good stays trusted.
            service.validateCertificates();
            assertTrue(known.loadKnownServerCertificate("sr-revoked").isRevoked());
            assertTrue(known.loadKnownServerCertificate("sr-good").isTrusted());
            // the CRL server is down now: checked successfully a moment ago, so still trusted
            crlServer.stop(0);
            service.validateCertificates();
            assertTrue(known.loadKnownServerCertificate("sr-good").isTrusted());
        }
        finally
        {
            config.setSSLCertificateCheck(checkWasEnabled);
            crlServer.stop(0);
            known.delete("sr-good");
            known.delete("sr-revoked");
        }
    }

    /**
     * Finds a stored certificate by serial. The stored serial is parsed as hexadecimal and
     * compared with the X509Certificate's serial as numbers, so letter case and leading zeros make
     * no difference. If nothing matches, orElseThrow throws NoSuchElementException, which fails
     * the test.
     */
    private static PartnerCertificateData data(PartnerProfileDAO dao, String partner, X509Certificate certificate)
    {
        return dao.getAllPartnerCertificatesForPartnerId(partner).stream()
                .filter(d -> new BigInteger(d.getSerial(), 16).equals(certificate.getSerialNumber())).findFirst().orElseThrow();
    }

    /**
     * 256-bit EC key pairs, used for the CA and for every leaf.
     */
    private static KeyPair keyPair() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    /**
     * SHA256withECDSA needs the EC keys that keyPair produces.
     */
    private static ContentSigner signer(KeyPair keyPair) throws Exception
    {
        return new JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.getPrivate());
    }

    /** Serves at /rc/ca.crl the CRL of the CA, which lists the given serial number. */
    private static HttpServer crlServer(X500Name caName, KeyPair caKeys, BigInteger revokedSerial) throws Exception
    {
        // The CRL is built and signed once, when the server is created: this update is now, next
        // update is a day later, and its single entry is revokedSerial with reason keyCompromise.
        byte[] crl = new X509v2CRLBuilder(caName, new Date()).setNextUpdate(new Date(System.currentTimeMillis() + DAY))
                .addCRLEntry(revokedSerial, new Date(), CRLReason.keyCompromise).build(signer(caKeys)).getEncoded();
        // Port 0 lets the system pick a free loopback port, which callers read back through
        // getAddress; a backlog of 0 means the system default.
        HttpServer crlServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        crlServer.createContext("/rc/ca.crl", exchange -> {
            // The length is known up front, so the response is sent with a fixed Content-Length
            // before the bytes are written and the exchange is closed.
            exchange.sendResponseHeaders(200, crl.length);
            exchange.getResponseBody().write(crl);
            exchange.close();
        });
        // Nothing stops the server here; each test calls stop(0) in its finally block.
        crlServer.start();
        return crlServer;
    }

    /** A certificate valid for a day, with a CRL distribution point when crlUrl is given. */
    private static X509Certificate certificate(X500Name subject, KeyPair keyPair, X500Name issuer, KeyPair issuerKeys, boolean ca, String crlUrl,
            BigInteger serial) throws Exception
    {
        long now = System.currentTimeMillis();
        // A given serial is used as it is, so the certificate can match a CRL entry; otherwise
        // nanoTime supplies one. Validity starts one minute back.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, serial != null ? serial : BigInteger.valueOf(System.nanoTime()), new Date(now - 60_000),
                new Date(now + DAY), subject, keyPair.getPublic());
        // Marked critical; the flag says whether the certificate may act as a CA.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (crlUrl != null)
        {
            // The URL becomes a URI general name in a single distribution point, with the reasons
            // and CRL issuer fields left null.
            GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
            builder.addExtension(Extension.cRLDistributionPoints, false,
                    new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(names), null, null) }));
        }
        // Signed with the issuer's key, so leaves verify against the CA, and the CA, with its own
        // keys passed in as issuer keys, verifies against itself.
        return new JcaX509CertificateConverter().getCertificate(builder.build(signer(issuerKeys)));
    }

    private static String pem(X509Certificate certificate) throws Exception
    {
        // The MIME encoder wraps Base64 at 76 characters per line with CRLF, giving the usual PEM
        // body between the BEGIN and END lines.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n";
    }
}
