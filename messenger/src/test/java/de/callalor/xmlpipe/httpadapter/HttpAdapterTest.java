/*
 * Sets up a user and an HTTP adapter configuration through the messenger's REST API. It then talks
 * to the adapter port with Java's HttpClient and Basic auth headers. Finally it delivers a message
 * through the messenger's adapter access so the adapter has something to hand out. The
 * configuration and the user are removed in finally.
 */
package de.callalor.xmlpipe.httpadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;

import org.junit.jupiter.api.Test;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * An HTTP adapter configured through REST listens on its own port with Basic auth: POST /outbound
 * reaches the licence check, a wrong password is refused, GET /inbound and GET /ack answer 404
 * while nothing is queued, and GET /inbound hands out what the messenger delivered to the adapter
 * under its configured id.
 */
class HttpAdapterTest
{
    /**
     * One client serves all requests, including those made by sendWhenListening.
     */
    private final HttpClient http = HttpClient.newHttpClient();

    @Test
    void outboundInboundAndAckOverTheAdapterPort() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String id = "http-test";
        int port = TestMessenger.PORT_BASE + 83;
        // The user gets the HTTP adapter role, and the adapter config below accepts this user.
        messenger.rest("POST", "/admin/users", "{\"username\":\"http-test-user\",\"password\":\"Http#Start2026x\",\"language\":\"en\",\"roles\":[\"ROLE_httpadapter\"]}");
        // a new user's password has expired: the user sets its own first
        messenger.send("POST", "/authenticate", "{\"username\":\"http-test-user\",\"password\":\"Http#Start2026x\",\"newPassword\":\"Http#Own2026y\"}", null);
        // Binds the adapter id to the port and to this user with receiveAck on. A 204 answer means
        // the config was stored and no body came back.
        assertEquals(204, messenger.rest("PUT", "/httpAdapterConfig", "{\"adapterId\":\"" + id + "\",\"port\":" + port
                + ",\"useHttps\":false,\"parallelThreads\":2,\"processingTimeout\":60,\"acceptedUser\":\"http-test-user\",\"receiveAck\":true}").statusCode());
        try
        {
            String url = "http://127.0.0.1:" + port;
            // The Basic credentials are Base64 of "user:password" in UTF-8, using the password the
            // user set for itself.
            String auth = "Basic " + Base64.getEncoder().encodeToString("http-test-user:Http#Own2026y".getBytes(StandardCharsets.UTF_8));
            HttpRequest.Builder outbound = HttpRequest.newBuilder(URI.create(url + "/outbound")).header("Content-Type", "application/xml")
                    .header("X-MessageId", "http-m1").header("X-BackendSenderId", "http-a").header("X-BackendReceiverId", "http-b")
                    .POST(HttpRequest.BodyPublishers.ofString("<a/>"));
            // Only the first request waits for the listener. Once it has answered the adapter is
            // up, so later requests use http.send directly.
            HttpResponse<String> refused = sendWhenListening(outbound.copy().header("Authorization", auth).build());
            assertEquals(400, refused.statusCode());
            assertTrue(refused.body().contains("Not activated/licensed"), refused.body());
            String wrongPassword = "Basic " + Base64.getEncoder().encodeToString("http-test-user:wrong".getBytes(StandardCharsets.UTF_8));
            // A wrong password is refused with 401 before the request reaches the activation check
            // that gave the 400 above.
            assertEquals(401, http.send(outbound.copy().header("Authorization", wrongPassword).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
            HttpRequest inbound = HttpRequest.newBuilder(URI.create(url + "/inbound")).header("Authorization", auth).build();
            // Nothing has been delivered yet, so both queues answer 404.
            assertEquals(404, http.send(inbound, HttpResponse.BodyHandlers.ofString()).statusCode());
            assertEquals(404, http.send(HttpRequest.newBuilder(URI.create(url + "/ack")).header("Authorization", auth).build(),
                    HttpResponse.BodyHandlers.ofString()).statusCode());

            // behind the licence check: the messenger delivers a message to the adapter
            File payload = Files.writeString(Files.createTempFile("http-inbound", ".xml"), "<Invoice/>").toFile();
            XpMessage message = new XpMessage();
            // nanoTime gives a database id that differs between runs.
            message.setDatabaseId(System.nanoTime());
            message.setMessageId("http-inbound-1");
            message.setSenderInternalId("http-a");
            message.setReceiverInternalId("http-b");
            message.setMessageType("Invoice");
            message.setMessageTimestamp(new Date());
            message.setRegistrationTimestamp(new Date());
            message.setCurrentContentReference(payload);
            message.setAdapterId(id);
            var info = messenger.getContext().getBean(AdapterInfoDAO.class).getAdapter(id);
            // The adapter is looked up by its configured id, and the payload's own folder is given
            // as the work folder.
            messenger.getContext().getBean(AdapterAccessFactory.class).getAdapterAccess(info).sendInboundDocument(new XpInboundMessage(message), payload.getParentFile());
            // The same inbound request now finds the delivered message: status 200, the payload as
            // the body and its message id in X-MessageId.
            HttpResponse<String> received = http.send(inbound, HttpResponse.BodyHandlers.ofString());
            assertEquals(200, received.statusCode());
            assertEquals("<Invoice/>", received.body());
            assertEquals("http-inbound-1", received.headers().firstValue("X-MessageId").orElse(null));
        }
        finally
        {
            // The config is removed before the user it refers to.
            messenger.rest("DELETE", "/httpAdapterConfig/" + id, null);
            messenger.rest("DELETE", "/admin/users/http-test-user", null);
        }
    }

    /** The launcher starts the adapter when it sees the changed configuration. */
    private HttpResponse<String> sendWhenListening(HttpRequest request) throws Exception
    {
        // i counts failed attempts. Exceptions other than ConnectException pass straight out.
        for (int i = 0;; i++)
        {
            try
            {
                return http.send(request, HttpResponse.BodyHandlers.ofString());
            }
            catch (ConnectException e)
            {
                // After 101 attempts 200 ms apart, about 20 seconds, the last ConnectException is
                // thrown.
                if (i == 100)
                {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
