/*
 * Starts the shared test messenger and checks several things. A wrong password yields no token,
 * while the admin login works. Status info answers 200 but reports no valid activation, and the
 * same call without a token gets 401. Each of the listener, adapter interface and lifecycle ports
 * accepts a TCP connection.
 */
package de.seldadex.xmlpipe.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.Socket;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

class StartupTest
{
    @Test
    void messengerStartsWithRestListenerAndAdapterConnectors() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();

        // login returns null unless the status is 200 and the JSON carries a token.
        assertNull(messenger.login(TestMessenger.ADMIN_USER, "wrong password"));
        assertNotNull(messenger.adminToken());
        HttpResponse<String> info = messenger.rest("GET", "/status/messengerInfo", null);
        assertEquals(200, info.statusCode());
        JsonNode body = messenger.readJson(info);
        // no activation is installed: the messenger runs, but not activated
        assertFalse(body.get("validActivation").asBoolean());
        // A null token means no Authorization header is sent.
        assertEquals(401, messenger.send("GET", "/status/messengerInfo", null, null).statusCode());

        // The Socket constructor throws when nothing listens, which fails the test.
        for (int port : new int[] { TestMessenger.LISTENER_PORT, TestMessenger.ADAPTER_INTERFACE_PORT, TestMessenger.LIFECYCLE_PORT })
        {
            try (Socket socket = new Socket("127.0.0.1", port))
            {
                assertNotNull(socket.getInputStream());
            }
        }
    }
}
