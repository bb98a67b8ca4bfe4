package de.seldadex.xmlpipe.messenger.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.server.TestMessenger;

/** The HTTP, SMTP and FTP transport providers of the messenger's TransportProviderFactory, each against a server on this machine. */
public class TransportProviderTest
{
    private static final int PORT = TestMessenger.PORT_BASE + 90;
    private static final String PAYLOAD = "<order>4711</order>";

    @TempDir
    static Path dir;
    private static TransportProviderFactory factory;
    private static File message;
    private static File header;

    @BeforeAll
    static void setUp() throws Exception
    {
        factory = TestMessenger.get().getContext().getBean(TransportProviderFactory.class);
        message = Files.writeString(dir.resolve("message.dat"), PAYLOAD).toFile();
        header = dir.resolve("header.dat").toFile();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/xml");
        headers.put("X-Test", "transport");
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(header.toPath())))
        {
            out.writeObject(headers);
        }
    }

    @Test
    void httpPostsTheMessageAndReportsAnErrorStatus() throws Exception
    {
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/in", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("X-Test") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "ok".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try
        {
            BaseTransportProvider http = factory.getTransportProvider("http://127.0.0.1:" + PORT + "/in");
            ProviderResponse response = http.sendMessage(message, header, "http://127.0.0.1:" + PORT + "/in", null, null, null, null, 10);
            assertFalse(response.isFailed());
            assertEquals("ok", new String(response.getResponseMessage()));
            assertEquals(List.of("transport " + PAYLOAD), received);

            // no such path on the partner: the transmission fails with the partner's status
            assertTrue(http.sendMessage(message, header, "http://127.0.0.1:" + PORT + "/unknown", null, null, null, null, 10).isFailed());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void smtpSendsTheMessageToTheMailServer() throws Exception
    {
        MessengerConfig config = TestMessenger.get().getContext().getBean(MessengerConfig.class);
        String smtpHost = config.getSmtpServerHost();
        GreenMail mail = new GreenMail(new ServerSetup(PORT + 1, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try
        {
            config.setSmtpServerHost("127.0.0.1:" + (PORT + 1));
            ProviderResponse response = factory.getTransportProvider("mailto:partner@example.org")
                    .sendMessage(message, header, "mailto:partner@example.org", null, null, null, null, 10);
            assertFalse(response.isFailed(), () -> new String(response.getResponseMessage()));
            assertEquals(1, mail.getReceivedMessages().length);
            assertEquals("partner@example.org", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertEquals(PAYLOAD, new String(mail.getReceivedMessages()[0].getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());

            // a message stored without a Content-Type goes out as UTF-8 XML
            File noTypeHeader = dir.resolve("header-no-type.dat").toFile();
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(noTypeHeader.toPath())))
            {
                out.writeObject(new HashMap<>(Map.of("X-Test", "transport")));
            }
            assertFalse(factory.getTransportProvider("mailto:partner@example.org")
                    .sendMessage(message, noTypeHeader, "mailto:partner@example.org", null, null, null, null, 10).isFailed());
            assertEquals("text/xml; charset=utf-8", mail.getReceivedMessages()[1].getContentType());

            // no mail server at the configured address: a failed response with the reason
            config.setSmtpServerHost("127.0.0.1:" + (PORT + 3));
            ProviderResponse refused = factory.getTransportProvider("mailto:partner@example.org")
                    .sendMessage(message, header, "mailto:partner@example.org", null, null, null, null, 10);
            assertTrue(refused.isFailed());
            assertTrue(refused.getHeaders().get(ProviderResponse.HEADER_REPLY_TEXT).startsWith("Error while sending out email"));
        }
        finally
        {
            config.setSmtpServerHost(smtpHost);
            mail.stop();
        }
    }

    @Test
    void ftpStoresTheMessageAndRefusesAWrongPassword() throws Exception
    {
        Path home = Files.createDirectories(dir.resolve("ftp/in"));
        FtpServer server = ftpServer(PORT + 2, home, null);
        try
        {
            BaseTransportProvider ftp = factory.getTransportProvider("ftp://127.0.0.1/");
            ProviderResponse response = ftp.sendMessage(message, header, "ftp://partner:secret@127.0.0.1:" + (PORT + 2) + "/in/msg.xml", null, null, null, null, 10);
            assertFalse(response.isFailed(), () -> new String(response.getResponseMessage()));
            assertTrue(Files.readString(home.resolve("msg.xml")).contains(PAYLOAD));

            ProviderResponse refused = ftp.sendMessage(message, header, "ftp://partner:wrong@127.0.0.1:" + (PORT + 2) + "/in/other.xml", null, null, null, null, 10);
            assertTrue(refused.isAuthorizationFailed());
            assertFalse(Files.exists(home.resolve("other.xml")));
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    void httpsTrustsAServerCertificateOfAKnownCaOnly() throws Exception
    {
        for (boolean knownCa : new boolean[] { true, false })
        {
            int port = PORT + (knownCa ? 4 : 6);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            SSLContext tls = SSLContext.getInstance("TLS");
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(serverKeyStore(knownCa), "pw".toCharArray());
            tls.init(keys.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/in", exchange -> {
                exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            try
            {
                String url = "https://127.0.0.1:" + port + "/in";
                if (knownCa)
                {
                    assertFalse(checkingServerCertificates(() -> factory.getTransportProvider(url).sendMessage(message, header, url, null, null, null, null, 10)).isFailed());
                }
                else
                {
                    // a server certificate of a CA the messenger does not know: the transport's own error
                    TransportException refused = assertThrows(TransportException.class,
                            () -> checkingServerCertificates(() -> factory.getTransportProvider(url).sendMessage(message, header, url, null, null, null, null, 10)));
                    assertTrue(refused.getMessage().startsWith(" HTTP(S) transmission failed:") && refused.getMessage().contains("No certificate for CA 'CN=msgsx-unknown-ca' found."),
                            refused.getMessage());
                }
            }
            finally
            {
                server.stop(0);
            }
        }
    }

    @Test
    void ftpsTrustsAServerCertificateOfAKnownCaOnly() throws Exception
    {
        Path home = Files.createDirectories(dir.resolve("ftps/in"));
        String url = "ftps://partner:secret@127.0.0.1:" + (PORT + 5) + "/in/msg.xml";
        for (boolean knownCa : new boolean[] { true, false })
        {
            Path keyStore = dir.resolve("ftps-" + knownCa + ".p12");
            try (OutputStream out = Files.newOutputStream(keyStore))
            {
                serverKeyStore(knownCa).store(out, "pw".toCharArray());
            }
            SslConfigurationFactory ssl = new SslConfigurationFactory();
            ssl.setKeystoreFile(keyStore.toFile());
            ssl.setKeystoreType("PKCS12");
            ssl.setKeystorePassword("pw");
            FtpServer server = ftpServer(PORT + 5, home, ssl.createSslConfiguration());
            try
            {
                if (knownCa)
                {
                    ProviderResponse response = checkingServerCertificates(() -> factory.getTransportProvider(url).sendMessage(message, header, url, null, null, null, null, 10));
                    assertFalse(response.isFailed(), () -> new String(response.getResponseMessage()));
                    assertTrue(Files.readString(home.resolve("msg.xml")).contains(PAYLOAD));
                }
                else
                {
                    // a server certificate of a CA the messenger does not know: the transport's own error
                    TransportException refused = assertThrows(TransportException.class,
                            () -> checkingServerCertificates(() -> factory.getTransportProvider(url).sendMessage(message, header, url, null, null, null, null, 10)));
                    assertTrue(refused.getErrorNumber() == 25006 && refused.getMessage().contains("certificate_unknown"), refused.getMessage());
                }
            }
            finally
            {
                server.stop();
            }
        }
    }

    /** A started FTP server on 127.0.0.1:port (explicit TLS when ssl is given) with the user partner/secret, who may write below home's parent. */
    public static FtpServer ftpServer(int port, Path home, SslConfiguration ssl) throws Exception
    {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setSslConfiguration(ssl);
        serverFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("partner");
        user.setPassword("secret");
        user.setHomeDirectory(home.getParent().toString());
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    private interface Send
    {
        ProviderResponse send() throws Exception;
    }

    /** Sends with the server certificate check on and the test CA known (posted to REST /ca as a user does); both undone afterwards. */
    private static ProviderResponse checkingServerCertificates(Send send) throws Exception
    {
        MessengerConfig config = TestMessenger.get().getContext().getBean(MessengerConfig.class);
        boolean check = config.isSSLCertificateCheck();
        String id = TestMessenger.get().rest("POST", "/ca", "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(ca.getEncoded())
                + "\n-----END CERTIFICATE-----\n").body();
        config.setSSLCertificateCheck(true);
        try
        {
            return send.send();
        }
        finally
        {
            config.setSSLCertificateCheck(check);
            TestMessenger.get().rest("DELETE", "/ca/" + id, null);
        }
    }

    private static KeyPair caKeys;
    private static X509Certificate ca;

    /** A key store with the server key for 127.0.0.1 issued by the test CA (known) or by a CA the messenger does not know. */
    private static KeyStore serverKeyStore(boolean knownCa) throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        if (ca == null)
        {
            caKeys = generator.generateKeyPair();
            ca = certificate("CN=msgsx-test-ca", caKeys, "CN=msgsx-test-ca", caKeys, true);
        }
        KeyPair issuerKeys = knownCa ? caKeys : generator.generateKeyPair();
        X509Certificate issuer = knownCa ? ca : certificate("CN=msgsx-unknown-ca", issuerKeys, "CN=msgsx-unknown-ca", issuerKeys, true);
        KeyPair keys = generator.generateKeyPair();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), "pw".toCharArray(),
                new X509Certificate[] { certificate("CN=127.0.0.1", keys, issuer.getSubjectX500Principal().getName(), issuerKeys, false), issuer });
        return store;
    }

    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, KeyPair issuerKeys, boolean isCa) throws Exception
    {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 24 * 3600000), new X500Name(subject), keys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        if (!isCa)
        {
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKeys.getPrivate())));
    }
}
