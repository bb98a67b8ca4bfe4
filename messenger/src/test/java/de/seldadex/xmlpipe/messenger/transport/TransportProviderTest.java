package de.seldadex.xmlpipe.messenger.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.server.TestMessenger;

/** The HTTP, SMTP and FTP transport providers of the messenger's TransportProviderFactory, each against a server on this machine. */
class TransportProviderTest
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
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(PORT + 2);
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
}
