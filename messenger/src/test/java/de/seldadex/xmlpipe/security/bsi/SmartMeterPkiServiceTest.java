/*
 * Starts the stub Sub-CA server from stubs.smpki on TestMessenger.SMPKI_PORT and gives a new local
 * partner a self-signed EC key and certificate as a PKCS12 keystore. It then registers the
 * Sub-CA's certificate as a CA and asks the messenger to request certificates from that Sub-CA by
 * name. Afterwards it counts the partner certificates that name both the Sub-CA and the requested
 * organisation id. A second request with an unknown Sub-CA name must fail with 400. The
 * try-with-resources block closes the stub, and finally deletes the partner even when an assertion
 * fails.
 */
package de.seldadex.xmlpipe.security.bsi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.server.TestMessenger;
import stubs.smpki.SmartMeterPkiServer;

/**
 * A local partner asks the Smart-Meter-PKI Sub-CA named in the settings (stand-in on TestMessenger.SMPKI_PORT) for its
 * BDEW certificates: the signed SIG, ENC and TLS certificates come back and are installed; an unknown Sub-CA name is refused.
 */
public class SmartMeterPkiServiceTest
{
    /**
     * Request JSON with organisation id, endpoint URL, country, e-mail and password; its org value
     * is the id searched for in the issued certificates below.
     */
    private static final String REQUEST = "{\"org\":\"9912345000001\",\"url\":\"https://sm.example.org/as4\",\"c\":\"DE\","
            + "\"email\":\"sm@example.org\",\"password\":\"Sm-Secret-2026!xyZ\"}";

    @Test
    void subCaSignsTheBdewCertificateRequest() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String local = PartnerRestTest.createPartner(messenger, false, "sm-local");
        try (SmartMeterPkiServer subCa = new SmartMeterPkiServer(TestMessenger.SMPKI_PORT).start())
        {
            // The configured Sub-CA name has to appear in the list that the REST API offers.
            assertTrue(messenger.rest("GET", "/ca/subCANames", null).body().contains(TestMessenger.SMPKI_NAME));
            // the partner's current certificate (client authentication towards the Sub-CA)
            KeyPair keyPair = KeyPairGenerator.getInstance("EC").generateKeyPair();
            X500Name name = new X500Name("CN=sm-local,O=" + TestMessenger.BDEW_ORG);
            // Self-signed, valid from a minute ago for one day, with its organisation taken from
            // TestMessenger.BDEW_ORG.
            X509Certificate current = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                    BigInteger.valueOf(System.nanoTime()), new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000L),
                    name, keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.getPrivate())));
            KeyStore store = KeyStore.getInstance("PKCS12");
            // load(null, null) initialises an empty keystore; without this step setKeyEntry would
            // throw KeyStoreException.
            store.load(null, null);
            // The same password protects both the key entry and the store, and the JSON below
            // sends it along with the Base64 keystore.
            store.setKeyEntry("sm", keyPair.getPrivate(), "Sm-secret-1".toCharArray(), new Certificate[] { current });
            ByteArrayOutputStream keystore = new ByteArrayOutputStream();
            store.store(keystore, "Sm-secret-1".toCharArray());
            assertEquals(201, messenger.rest("POST", "/partner/" + local + "/keyPair", "{\"keystore\":\""
                    + Base64.getEncoder().encodeToString(keystore.toByteArray()) + "\",\"password\":\"Sm-secret-1\"}").statusCode());

            // the Sub-CA's certificate, which the issued certificates must chain to
            HttpResponse<String> ca = messenger.send("POST", "/ca", stubs.smpki.SubCa.toPem(subCa.getCaCertificate()), messenger.adminToken());
            assertEquals(201, ca.statusCode(), ca.body());
            HttpResponse<String> requested = messenger.rest("POST", "/partner/" + local + "/requestBDEWCertificateBySubCA/" + TestMessenger.SMPKI_NAME, REQUEST);
            // 204 carries no content; the issued certificates are read back from the partner
            // afterwards.
            assertEquals(204, requested.statusCode(), requested.body());
            int issued = 0;
            for (JsonNode certificate : messenger.readJson(messenger.rest("GET", "/partner/" + local + "/certificate", null)))
            {
                // The ternary adds 1 for each certificate whose JSON text contains both the
                // Sub-CA's name text and the organisation id followed by .EMT.MAK; the expected
                // total is 3.
                issued += certificate.toString().contains("Smart-Meter-PKI Sub-CA stand-in") && certificate.toString().contains("9912345000001.EMT.MAK") ? 1 : 0;
            }
            assertEquals(3, issued);

            HttpResponse<String> unknown = messenger.rest("POST", "/partner/" + local + "/requestBDEWCertificateBySubCA/sm-unknown", REQUEST);
            assertEquals(400, unknown.statusCode(), unknown.body());
            assertTrue(unknown.body().contains("Sub-CA with the name 'sm-unknown' not found."), unknown.body());
            assertEquals(204, messenger.rest("DELETE", "/partner/" + local, null).statusCode());
            // URLEncoder encodes for HTML forms and turns spaces into +, while a literal + is
            // already encoded as %2B. Replacing + with %20 therefore changes only the spaces and
            // yields a valid path segment.
            assertEquals(204, messenger.rest("DELETE", "/ca/" + java.net.URLEncoder.encode(ca.body(), "UTF-8").replace("+", "%20"), null).statusCode());
        }
        finally
        {
            messenger.rest("DELETE", "/partner/" + local, null);
        }
    }
}
