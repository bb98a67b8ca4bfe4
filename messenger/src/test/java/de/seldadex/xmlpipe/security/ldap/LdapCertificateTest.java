/*
 * Builds an UnboundID in-memory LDAPS directory on TestMessenger.LDAPS_PORT with a self-signed
 * localhost server certificate and two entries holding userCertificate;binary, one for a partner
 * and one for a SubCA. A local partner receives a PKCS12 key and a client-auth certificate through
 * the REST API. Remote partners with a party id of the BDEW type are then created and their
 * certificate lists checked, and the SubCA update task is polled until the CA list shows the
 * SubCA. finally deletes the partners that were created, resets the messenger's pooled LDAP
 * connections and shuts the directory down.
 */
package de.seldadex.xmlpipe.security.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * Certificates from the LDAPS directory the settings name (UnboundID in-memory server on TestMessenger.LDAPS_PORT),
 * reached with the local partner's TLS client certificate: a new remote partner with a BDEW party id gets its
 * certificate from the directory (one the directory does not know gets none), and the SubCA update imports the
 * configured SubCA's certificate as a CA.
 */
public class LdapCertificateTest
{
    /**
     * The party id value sent with this type is matched against the partner entry, whose ou is
     * 9912345000002 and whose cn starts with the same digits.
     */
    private static final String BDEW = "urn:oasis:names:tc:ebcore:partyid-type:unregistered:BDEW";

    @Test
    void partnerAndSubCaCertificatesComeFromTheDirectory() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // Not a CA; the digits before .EMT.MAK are the party id that the first remote partner
        // gets.
        X509Certificate partnerCertificate = certificate("CN=9912345000002.EMT.MAK,O=lc", keyPair("EC"), false, null);
        // basicConstraints marks it as a CA, and its cn comes from TestMessenger.SUB_CA_CN, the
        // text the CA list is later searched for.
        X509Certificate subCa = certificate("CN=" + TestMessenger.SUB_CA_CN + ",O=lc", keyPair("EC"), true, null);
        InMemoryDirectoryServer directory = directory(partnerCertificate, subCa);
        String local = PartnerRestTest.createPartner(messenger, false, "lc-local");
        // The local partner's message type ids, copied as raw JSON into each remote partner.
        String messageTypes = messenger.readJson(messenger.rest("GET", "/partner/" + local, null)).get("messageTypeIds").toString();
        // These stay null until the partner is created, so finally deletes only partners that
        // exist.
        String remote = null;
        String unknown = null;
        try
        {
            // the TLS client certificate the messenger shows the directory
            KeyPair clientKeys = keyPair("EC");
            // Gets client-auth extended key usage plus localhost names, and TestMessenger.BDEW_ORG
            // as its organisation.
            X509Certificate client = certificate("CN=lc-client,O=" + TestMessenger.BDEW_ORG, clientKeys, false, KeyPurposeId.id_kp_clientAuth);
            HttpResponse<String> imported = messenger.rest("POST", "/partner/" + local + "/keyPair",
                    "{\"keystore\":\"" + pkcs12(clientKeys, client) + "\",\"password\":\"Lc-secret-1\"}");
            assertEquals(201, imported.statusCode(), imported.body());

            // Creating the partner is enough: the certificate list read right afterwards must hold
            // exactly the directory's one certificate.
            remote = remote(messenger, "lc-remote", "9912345000002", messageTypes);
            JsonNode certificates = messenger.readJson(messenger.rest("GET", "/partner/" + remote + "/certificate", null));
            assertEquals(1, certificates.size(), certificates.toString());
            assertTrue(certificates.get(0).toString().contains("9912345000002.EMT.MAK"), certificates.toString());
            // a party id the directory does not know: the partner is made, without certificates
            unknown = remote(messenger, "lc-unknown", "9912345000099", messageTypes);
            assertEquals(0, messenger.readJson(messenger.rest("GET", "/partner/" + unknown + "/certificate", null)).size());

            // Runs the SubCA update on demand; its result is seen only through the CA list, hence
            // the polling below.
            messenger.getContext().getBean(GlobalTaskManager.class).scheduleManualExecution(GlobalTaskType.SUB_CA_UPDATE);
            String caId = null;
            // Sleeps before each look, up to 100 × 100 ms. Within one pass the id of the last CA
            // whose JSON mentions the SubCA cn is kept, and the loop stops as soon as any is
            // found.
            for (int i = 0; i < 100 && caId == null; i++)
            {
                Thread.sleep(100);
                for (JsonNode ca : messenger.readJson(messenger.rest("GET", "/ca", null)))
                {
                    caId = ca.toString().contains("CN=" + TestMessenger.SUB_CA_CN) ? ca.get("id").asText() : caId;
                }
            }
            assertTrue(caId != null, "SubCA certificate not imported");
            // The imported CA is deleted inside try by the id found above; if the import never
            // happens, the assertion before this line fails first.
            assertEquals(204, messenger.rest("DELETE", "/ca/" + caId, null).statusCode());
        }
        finally
        {
            for (String partner : new String[] { local, remote, unknown })
            {
                if (partner != null)
                {
                    assertEquals(204, messenger.rest("DELETE", "/partner/" + partner, null).statusCode());
                }
            }
            // Drops the messenger's pooled connections to this directory before the directory goes
            // away.
            messenger.getContext().getBean(LdapConnectionPool.class).resetConnections();
            // true also closes client connections that are still open.
            directory.shutDown(true);
        }
    }

    /**
     * Posts an enabled remote partner with automatic updates off, one party id of the BDEW type, a
     * loopback transport named after the partner and the given message types. It asserts 201 and
     * returns the new id from the response JSON.
     */
    private static String remote(TestMessenger messenger, String name, String partyId, String messageTypes) throws Exception
    {
        HttpResponse<String> created = messenger.rest("POST", "/partner", "{\"remote\":true,\"displayName\":\"" + name + "\",\"backendId\":\""
                + name + "\",\"defaultPackager\":\"EbXml20\",\"disabled\":false,\"automaticPartnerUpdate\":false,\"automaticAgreementsUpdate\":false,"
                + "\"partyIds\":[{\"type\":\"" + BDEW + "\",\"value\":\"" + partyId + "\",\"includeInEbXml20\":true,\"includeInAS4\":true}],"
                + "\"transports\":[{\"url\":\"http://127.0.0.1:9/" + name + "\",\"preferred\":true,\"fallback\":false}],\"numberOfParallelDeliveries\":1,\"messageTypeIds\":" + messageTypes + "}");
        assertEquals(201, created.statusCode(), created.body());
        return messenger.readJson(created).get("id").asText();
    }

    /** The directory: an LDAPS listener with a server certificate for localhost, the partner and SubCA entries. */
    private static InMemoryDirectoryServer directory(X509Certificate partnerCertificate, X509Certificate subCa) throws Exception
    {
        // RSA server key; the keystore and its password serve only to initialise the key manager
        // factory below.
        KeyPair serverKeys = keyPair("RSA");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("ldap", serverKeys.getPrivate(), "pw".toCharArray(),
                new Certificate[] { certificate("CN=localhost", serverKeys, false, KeyPurposeId.id_kp_serverAuth) });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "pw".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are supplied; the null trust managers and null SecureRandom take the
        // JSSE defaults.
        tls.init(keyManagers.getKeyManagers(), null, null);

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(TestMessenger.LDAP_BASE_DN);
        // Without a schema, the entries below are stored without their object classes and
        // attributes being checked.
        config.setSchema(null);
        // The server socket factory makes the listener speak TLS from the first byte, bound to the
        // loopback address.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("LDAPS", InetAddress.getLoopbackAddress(), TestMessenger.LDAPS_PORT,
                tls.getServerSocketFactory(), null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        // The base entry goes in first, because the in-memory server rejects children whose parent
        // is missing.
        directory.add(new Entry(TestMessenger.LDAP_BASE_DN, new Attribute("objectClass", "domain"), new Attribute("dc", "tm")));
        directory.add(new Entry("cn=9912345000002.EMT.MAK," + TestMessenger.LDAP_BASE_DN, new Attribute("objectClass", "inetOrgPerson"),
                new Attribute("cn", "9912345000002.EMT.MAK"), new Attribute("ou", "9912345000002"),
                new Attribute("userCertificate;binary", partnerCertificate.getEncoded())));
        directory.add(new Entry("cn=" + TestMessenger.SUB_CA_CN + "," + TestMessenger.LDAP_BASE_DN, new Attribute("objectClass", "inetOrgPerson"),
                new Attribute("cn", TestMessenger.SUB_CA_CN), new Attribute("ou", "EnergyCA"), new Attribute("userCertificate;binary", subCa.getEncoded())));
        directory.startListening();
        return directory;
    }

    private static KeyPair keyPair(String algorithm) throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        // RSA gets 2048 bits; any other algorithm, EC in this file, gets 256.
        generator.initialize("RSA".equals(algorithm) ? 2048 : 256);
        return generator.generateKeyPair();
    }

    /**
     * Always self-signed, because subject and issuer are the same name and the key signs its own
     * certificate. A purpose adds a non-critical extended key usage and subject alternative names
     * for localhost and the loopback IP.
     */
    private static X509Certificate certificate(String subject, KeyPair keyPair, boolean ca, KeyPurposeId purpose) throws Exception
    {
        X500Name name = new X500Name(subject);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000L), name, keyPair.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (purpose != null)
        {
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purpose));
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                    new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1") }));
        }
        // The signature algorithm follows the key: RSA keys use SHA256withRSA, and every other key
        // uses SHA256withECDSA.
        String algorithm = keyPair.getPublic().getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA";
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder(algorithm).build(keyPair.getPrivate())));
    }

    /**
     * Packs the key and its one-certificate chain into a PKCS12 store under the password that the
     * caller repeats in its JSON, and returns the store Base64-encoded.
     */
    private static String pkcs12(KeyPair keyPair, X509Certificate certificate) throws Exception
    {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("lc", keyPair.getPrivate(), "Lc-secret-1".toCharArray(), new Certificate[] { certificate });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, "Lc-secret-1".toCharArray());
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
