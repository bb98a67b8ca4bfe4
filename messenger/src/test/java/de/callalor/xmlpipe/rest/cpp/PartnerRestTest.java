/*
 * Uses the running test messenger to manage partners and certificate stores over REST. Local and
 * remote partners are created by createPartner, edited, given a key pair, a certificate request or
 * a public certificate, and deleted. The CA, server CA, server and listener stores are filled and
 * emptied as well. Keys, certificates and PKCS12 keystores are built in memory with BouncyCastle
 * and the JDK KeyStore. createPartner is public static and also serves the agreement and
 * authentication tests.
 */
package de.callalor.xmlpipe.rest.cpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.seldadex.xmlpipe.server.TestMessenger;

/** Local and remote partners, their certificates and key pairs, and the CA / server / listener certificate stores. */
public class PartnerRestTest
{
    /**
     * A minimal schema set for message type RbOrder with empty SchemaFile and XSLFile;
     * createPartner zips and uploads it when no message type of the rb-set set exists yet.
     */
    private static final String SCHEMA_SET = "<SchemaSet Name=\"rb-set\"><Schema Name=\"rb-order\" MessageType=\"RbOrder\" MessageVersion=\"1.0\">"
            + "<Namespace>urn:rb:order</Namespace><DisplayName>rb order</DisplayName><SchemaFile></SchemaFile><XSLFile></XSLFile>"
            + "<RootElement>Order</RootElement></Schema><SchemaFolder>rb-set</SchemaFolder><XSLFolder>rb-set</XSLFolder></SchemaSet>";

    @Test
    void partnersAndTheirCertificates() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String local = createPartner(messenger, false, "rb-cpp-local");
        String remote = createPartner(messenger, true, "rb-cpp-remote");
        try
        {
            ObjectNode partner = (ObjectNode) messenger.readJson(messenger.rest("GET", "/partner/" + remote, null));
            // Saving a remote partner through the local endpoint is refused with a message in the
            // body, while the remote endpoint returns the updated partner.
            assertTrue(messenger.rest("PUT", "/partner/local/" + remote, partner.toString()).body().contains("Cannot edit remote partner"));
            partner.put("displayName", "rb-cpp-remote2");
            assertEquals("rb-cpp-remote2", messenger.readJson(messenger.rest("PUT", "/partner/remote/" + remote, partner.toString())).get("displayName").asText());
            partner.put("displayName", "");
            // An empty display name is refused with 400.
            assertEquals(400, messenger.rest("PUT", "/partner/" + remote, partner.toString()).statusCode());
            assertTrue(messenger.rest("GET", "/partnerlist", null).body().contains("rb-cpp-remote2"));

            // key pair of the local partner: import, export, it becomes the default certificate
            KeyPair keyPair = keyPair();
            X509Certificate certificate = certificate("CN=rb-cpp-local", keyPair, false);
            // The keystore holds the private key and its self-signed certificate under one
            // password, Base64-encoded for the JSON body.
            String keystore = pkcs12(keyPair, certificate, "Rb-secret-1");
            HttpResponse<String> imported = messenger.rest("POST", "/partner/" + local + "/keyPair", json("keystore", keystore, "password", "Rb-secret-1"));
            assertEquals(201, imported.statusCode(), imported.body());
            String certId = messenger.readJson(imported).get("id").asText();
            // The first imported key pair's certificate becomes the partner's default certificate.
            assertEquals(certId, messenger.readJson(messenger.rest("GET", "/partner/" + local + "/defaultCertificate", null)).get("default").asText());
            // Export with the same password gives a PKCS12 store whose first alias holds the very
            // certificate imported above.
            String exported = messenger.readJson(messenger.rest("GET", "/partner/" + local + "/keyPair/" + certId + "?password=Rb-secret-1", null)).get("keystore").asText();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(exported)), "Rb-secret-1".toCharArray());
            assertEquals(certificate, store.getCertificate(store.aliases().nextElement()));

            // A local partner's certificate request returns a PEM request and leaves one entry in
            // the list. The same request for the remote partner is refused with 400.
            HttpResponse<String> request = messenger.rest("POST", "/partner/" + local + "/certificateRequest",
                    json("cn", "rb-cpp-local", "o", "rb", "c", "DE", "email", "rb@example.org", "password", "Rb-Secret-2026!xyZ"));
            assertEquals(201, request.statusCode(), request.body());
            assertTrue(messenger.readJson(request).get("certificateRequest").asText().startsWith("-----BEGIN CERTIFICATE REQUEST-----"));
            assertEquals(1, messenger.readJson(messenger.rest("GET", "/partner/" + local + "/certificateRequest", null)).size());
            assertEquals(400, messenger.rest("POST", "/partner/" + remote + "/certificateRequest",
                    json("cn", "rb-cpp-remote", "o", "rb", "c", "DE", "email", "rb@example.org", "password", "Rb-Secret-2026!xyZ")).statusCode());

            // the remote partner gets the public certificate
            HttpResponse<String> remoteCert = messenger.rest("POST", "/partner/" + remote + "/certificate",
                    json("certificateBase64", Base64.getEncoder().encodeToString(certificate.getEncoded())));
            // The remote partner keeps only the public certificate. The plain body of the 201
            // response is the id used in the DELETE path, and the list goes from one entry to
            // none.
            assertEquals(201, remoteCert.statusCode(), remoteCert.body());
            assertEquals(1, messenger.readJson(messenger.rest("GET", "/partner/" + remote + "/certificate", null)).size());
            assertEquals(204, messenger.rest("DELETE", "/partner/" + remote + "/certificate/" + remoteCert.body(), null).statusCode());
            assertEquals(0, messenger.readJson(messenger.rest("GET", "/partner/" + remote + "/certificate", null)).size());
        }
        finally
        {
            // Both partners are deleted whatever happened above, and each delete must return 204.
            assertEquals(204, messenger.rest("DELETE", "/partner/" + local, null).statusCode());
            assertEquals(204, messenger.rest("DELETE", "/partner/" + remote, null).statusCode());
        }
        assertEquals(404, messenger.rest("GET", "/partner/" + remote, null).statusCode());
        // nothing of the deleted partner is left behind: its backend and party ids can be used again
        assertEquals(204, messenger.rest("DELETE", "/partner/" + createPartner(messenger, true, "rb-cpp-remote"), null).statusCode());
    }

    @Test
    void caServerAndListenerCertificates() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // One self-signed CA certificate in PEM is reused for the CA store, the server CA store
        // and the listener client CA store.
        String pem = pem(certificate("CN=rb-test-CA,O=rb", keyPair(), true));

        HttpResponse<String> ca = messenger.send("POST", "/ca", pem, messenger.adminToken());
        assertEquals(201, ca.statusCode(), ca.body());
        // The CA upload returns the new id as the plain body, while the server CA upload returns
        // JSON with an id field.
        assertTrue(messenger.readJson(messenger.rest("GET", "/ca/" + ca.body(), null)).get("subject").asText().contains("CN=rb-test-CA"));
        assertEquals(204, messenger.rest("DELETE", "/ca/" + ca.body(), null).statusCode());
        assertEquals(404, messenger.rest("GET", "/ca/" + ca.body(), null).statusCode());

        HttpResponse<String> serverCa = messenger.send("POST", "/serverca", pem, messenger.adminToken());
        assertEquals(201, serverCa.statusCode(), serverCa.body());
        assertEquals(204, messenger.rest("DELETE", "/serverca/" + messenger.readJson(serverCa).get("id").asText(), null).statusCode());

        // The server request carries a subject alternative name list. GET and DELETE address it
        // without an id.
        HttpResponse<String> csr = messenger.rest("POST", "/server/certificateRequest", "{\"cn\":\"rb-server\",\"o\":\"rb\",\"c\":\"DE\",\"email\":\"rb@example.org\",\"password\":\"Rb-Secret-2026!xyZ\",\"san\":[\"rb-server.example.org\"]}");
        assertEquals(201, csr.statusCode(), csr.body());
        assertEquals(200, messenger.rest("GET", "/server/certificateRequest", null).statusCode());
        assertEquals(204, messenger.rest("DELETE", "/server/certificateRequest", null).statusCode());

        HttpResponse<String> clientCa = messenger.send("POST", "/listener/clientCaCertificate", pem, messenger.adminToken());
        assertEquals(201, clientCa.statusCode(), clientCa.body());
        assertEquals(204, messenger.rest("DELETE", "/listener/clientCaCertificate/" + clientCa.body(), null).statusCode());

        ObjectNode listener = (ObjectNode) messenger.readJson(messenger.rest("GET", "/listener/configuration", null));
        ((ObjectNode) listener.at("/webListener/httpListener/connection")).put("ip", "");
        assertEquals(400, messenger.rest("PUT", "/listener/configuration", listener.toString()).statusCode());
        // the listener's server certificates live on the listener machine; none is connected here
        KeyPair keyPair = keyPair();
        String keystore = pkcs12(keyPair, certificate("CN=rb-listener", keyPair, false), "Rb-secret-1");
        // With no listener connected, installing a listener key pair is answered with this message
        // in the body.
        assertTrue(messenger.rest("POST", "/listener/keypair", json("keystore", keystore, "password", "Rb-secret-1")).body()
                .contains("No Listener is connected"));
        // the listener's sign request waits in the messenger's own keystore
        String request = "{\"cn\":\"rb-listener\",\"o\":\"rb\",\"c\":\"DE\",\"email\":\"rb@example.org\",\"password\":\"Rb-Secret-2026!xyZ\",\"san\":[\"rb-listener.example.org\"]}";
        HttpResponse<String> listenerCsr = messenger.rest("POST", "/listener/certificateRequest", request);
        assertEquals(201, listenerCsr.statusCode(), listenerCsr.body());
        // The pending flag is true after the request is created and false after it is deleted.
        assertTrue(messenger.readJson(messenger.rest("GET", "/listener/certificateRequest", null)).get("pending").asBoolean());
        assertEquals(204, messenger.rest("DELETE", "/listener/certificateRequest", null).statusCode());
        assertFalse(messenger.readJson(messenger.rest("GET", "/listener/certificateRequest", null)).get("pending").asBoolean());
    }

    /** Creates a partner (ids prefixed by the caller) that may exchange the message type of the rb-set schema set. */
    public static String createPartner(TestMessenger messenger, boolean remote, String name) throws Exception
    {
        // The loop runs at most twice. The first pass searches the message types and uploads the
        // rb-set zip if none matches, and the second pass searches again after the upload.
        String typeId = null;
        for (int i = 0; i < 2 && typeId == null; i++)
        {
            for (JsonNode type : messenger.readJson(messenger.rest("GET", "/messagetype", null)))
            {
                // The match is made on schemaSet alone, and when several types match, the last one
                // listed is kept.
                typeId = type.get("schemaSet").asText().equals("rb-set") ? type.get("id").asText() : typeId;
            }
            if (typeId == null)
            {
                messenger.upload("/messagetype", "zipFile", "rb-set.zip", TestMessenger.zip("rb-set.xml", SCHEMA_SET));
            }
        }
        // The body uses the name as display name and backend id, a URI party id built from it, and
        // one preferred loopback transport ending in the name. AgreementRestTest reads that URL
        // back.
        String body = "{\"remote\":" + remote + ",\"displayName\":\"" + name + "\",\"backendId\":\"" + name + "\",\"defaultPackager\":\"EbXml20\","
                + "\"disabled\":false,\"automaticPartnerUpdate\":false,\"automaticAgreementsUpdate\":false,\"partyIds\":[{\"type\":\"URI\",\"value\":\"urn:"
                + name + "\",\"includeInEbXml20\":true,\"includeInAS4\":true}],\"transports\":[{\"url\":\"http://127.0.0.1:9/" + name
                + "\",\"preferred\":true,\"fallback\":false}],\"numberOfParallelDeliveries\":1,\"messageTypeIds\":[\"" + typeId + "\"]}";
        HttpResponse<String> created = messenger.rest("POST", "/partner", body);
        assertEquals(201, created.statusCode(), created.body());
        return messenger.readJson(created).get("id").asText();
    }

    /**
     * Builds a flat JSON object from alternating names and values, e.g. json("a","1","b","2")
     * gives {"a":"1","b":"2"}. An odd count throws ArrayIndexOutOfBoundsException at the last
     * name.
     */
    private static String json(String... namesAndValues)
    {
        ObjectNode node = new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode();
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            node.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return node.toString();
    }

    private static KeyPair keyPair() throws Exception
    {
        // A fresh 2048-bit RSA key pair on every call.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * Self-signed: issuer and subject are the same name, and the pair's private key signs its own
     * public key. It is valid from one minute back to one day ahead, and its serial is taken from
     * System.nanoTime. Basic constraints are marked critical, with ca deciding whether it may sign
     * other certificates.
     */
    private static X509Certificate certificate(String subject, KeyPair keyPair, boolean ca) throws Exception
    {
        X500Name name = new X500Name(subject);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000L), name, keyPair.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    private static String pkcs12(KeyPair keyPair, X509Certificate certificate, String password) throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // load(null, null) sets up an empty in-memory store, which must be done before any entry
        // is set.
        store.load(null, null);
        store.setKeyEntry("rb", keyPair.getPrivate(), password.toCharArray(), new Certificate[] { certificate });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, password.toCharArray());
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String pem(X509Certificate certificate) throws Exception
    {
        // The MIME encoder splits the Base64 into lines of 76 characters, as PEM text is laid out.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n";
    }
}
