/*
 * Round-trips the whole configuration through GET and PUT, tests database connections with a good,
 * a wrong and a masked password, and sends a test e-mail to a GreenMail SMTP server on a free
 * port. The first test edits one parsed JSON tree in place, so each PUT also carries the earlier
 * changes, and the original string is PUT back in finally. The database test builds its request
 * from the DATABASE_URL, DATABASE_USER and DATABASE_PASSWORD environment variables, so the masked
 * password only passes when that URL is the configured one.
 */
package de.callalor.xmlpipe.rest.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import de.seldadex.xmlpipe.server.TestMessenger;

/** The whole configuration, party id types, the database connection test and reconnect, and the e-mail test, through REST. */
class ConfigurationRestTest
{
    @Test
    void configurationRoundTripAndDisplay() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String original = messenger.rest("GET", "/configuration", null).body();
        ObjectNode config = (ObjectNode) new ObjectMapper().readTree(original);
        try
        {
            // the shipped first-start settings come back unchanged
            assertEquals(204, messenger.rest("PUT", "/configuration", original).statusCode());
            ((ObjectNode) config.get("display")).put("messengerName", "rc-config-name");
            // Only display.messengerName differs; the new name is read back through /display,
            // fetched with send instead of rest.
            assertEquals(204, messenger.rest("PUT", "/configuration", config.toString()).statusCode());
            assertEquals("rc-config-name", messenger.readJson(messenger.send("GET", "/display", null, null)).get("messengerName").asText());

            // both archives move to one new folder
            ObjectNode archive = (ObjectNode) config.get("archive");
            // Both archive folders get the same relative path, and the read-back checks that the
            // failed-messages folder took it.
            archive.put("archiveFolder", "data/rc-archive").put("archiveFailedFolder", "data/rc-archive");
            assertEquals(204, messenger.rest("PUT", "/configuration", config.toString()).statusCode());
            assertEquals("data/rc-archive", messenger.readJson(messenger.rest("GET", "/configuration", null)).get("archive").get("archiveFailedFolder").asText());

            ((ObjectNode) config.get("communication")).putNull("messageIdDomain");
            // The tree still holds the name and archive changes that passed above, so only the
            // null messageIdDomain can cause the 400, and the body names it by its JSON path.
            HttpResponse<String> refused = messenger.rest("PUT", "/configuration", config.toString());
            assertEquals(400, refused.statusCode());
            assertTrue(refused.body().contains("communication.messageIdDomain"), refused.body());
        }
        finally
        {
            // The original is restored before the party id types are read, so that read runs on
            // the shipped settings.
            messenger.rest("PUT", "/configuration", original);
        }
        JsonNode types = messenger.readJson(messenger.rest("GET", "/settings/partyIdTypes", null));
        assertTrue(types.toString().contains("\"name\":\"URI\""), types.toString());
    }

    @Test
    void databaseTestAndReconnect() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // The password is a %s slot filled by formatted, so one request string serves the real
        // password, "wrong" and "***".
        String request = "{\"url\":\"" + System.getenv("DATABASE_URL") + "\",\"username\":\"" + System.getenv("DATABASE_USER") + "\",\"password\":\"%s\"}";
        assertEquals(200, messenger.rest("POST", "/settings/database/test", request.formatted(System.getenv("DATABASE_PASSWORD"))).statusCode());
        HttpResponse<String> wrong = messenger.rest("POST", "/settings/database/test", request.formatted("wrong"));
        assertEquals(400, wrong.statusCode());
        assertTrue(wrong.body().contains("SQLInvalidAuthorizationSpecException"), wrong.body());
        // An empty URL is refused with 400.
        assertEquals(400, messenger.rest("POST", "/settings/database/test", "{\"url\":\"\",\"username\":\"SA\",\"password\":\"x\"}").statusCode());
        // the masked password stands for the stored one only at the configured URL, not at another one
        assertEquals(200, messenger.rest("POST", "/settings/database/test", request.formatted("***")).statusCode());
        assertEquals(400, messenger.rest("POST", "/settings/database/test", request.replace("localhost", "127.0.0.1").formatted("***")).statusCode());

        // the reconnect runs the database consistency check of every table
        assertEquals(204, messenger.rest("PUT", "/settings/database/reconnect", null).statusCode());
        // After the reconnect the messenger status reports the database as connected.
        assertTrue(messenger.readJson(messenger.rest("GET", "/status/messenger", null)).get("databaseConnectionStatus").asBoolean());
    }

    @Test
    void emailTestAgainstLocalSmtpServer() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // dynamicPort picks a free port, read back through getSmtp().getPort() for the server
        // field.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try
        {
            String server = "127.0.0.1:" + smtp.getSmtp().getPort();
            HttpResponse<String> sent = messenger.rest("POST", "/settings/email/test",
                    "{\"from\":\"messenger@localhost\",\"to\":\"rc-admin@localhost\",\"server\":\"" + server + "\"}");
            assertEquals(200, sent.statusCode(), sent.body());
            // Waits up to 5000 ms for exactly one received message.
            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            assertEquals("rc-admin@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());

            // An empty recipient is refused with 400.
            assertEquals(400, messenger.rest("POST", "/settings/email/test", "{\"to\":\"\",\"server\":\"" + server + "\"}").statusCode());
        }
        finally
        {
            smtp.stop();
        }
        HttpResponse<String> noServer = messenger.rest("POST", "/settings/email/test", "{\"to\":\"rc-admin@localhost\",\"server\":\"127.0.0.1:1\"}");
        assertEquals("could.not.connect.to.smtp.server", messenger.readJson(noServer).get("messageId").asText(), noServer.body());
    }
}
