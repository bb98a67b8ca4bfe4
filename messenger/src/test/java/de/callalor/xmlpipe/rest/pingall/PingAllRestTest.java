/*
 * Creates a local and a remote partner, builds an EbXml20 agreement from the messenger's own
 * proposal with ping-all enabled, and checks that a ping-all run, a test ping and a test message
 * each stop at the not-activated refusal. The agreement id is kept outside the try so that finally
 * can delete the agreement, when one was made, and then both partners.
 */
package de.callalor.xmlpipe.rest.pingall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.server.TestMessenger;

/** Ping-all and the test adapter run for a real agreement up to the licence check, which refuses: the messenger is not activated. */
class PingAllRestTest
{
    @Test
    void pingsAndTestMessagesStopAtTheLicenceCheck() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String local = PartnerRestTest.createPartner(messenger, false, "rc-ping-local");
        String remote = PartnerRestTest.createPartner(messenger, true, "rc-ping-remote");
        String agreementId = null;
        try
        {
            // The proposal is edited as a JSON tree, setting the packager action and
            // communication.pingAllEnabled, and is then posted whole.
            ObjectNode agreement = (ObjectNode) messenger.readJson(messenger.rest("GET", "/agreements/proposal/" + local + "/" + remote + "/EbXml20", null));
            ((ObjectNode) agreement.get("packager")).put("action", "RcPing");
            ((ObjectNode) agreement.get("communication")).put("pingAllEnabled", true);
            HttpResponse<String> created = messenger.rest("POST", "/agreements", agreement.toString());
            assertEquals(201, created.statusCode(), created.body());
            agreementId = messenger.readJson(created).get("id").asText();

            // sendPingsNow answers 204 before any result exists; the loop polls /pingAll/result
            // every 200 ms, up to 50 times (about 10 seconds), until the result mentions the local
            // partner id.
            assertEquals(204, messenger.rest("POST", "/pingAll/sendPingsNow", null).statusCode());
            JsonNode result = null;
            for (int i = 0; i < 50 && (result == null || !result.toString().contains(local)); i++)
            {
                Thread.sleep(200);
                result = messenger.readJson(messenger.rest("GET", "/pingAll/result", null));
            }
            JsonNode ping = null;
            // Keeps the last entry whose ownPartnerId is the local partner; if none matches, ping
            // stays null and the next line throws NullPointerException.
            for (JsonNode entry : result)
            {
                ping = local.equals(entry.get("ownPartnerId").asText()) ? entry : ping;
            }
            assertEquals(remote, ping.get("communicationPartnerId").asText(), result.toString());
            assertTrue(ping.get("error").asBoolean(), ping.toString());
            assertTrue(ping.get("resultText").asText().contains("Not activated/licensed."), ping.toString());
            // Once the run is over no ping is pending, so the body is the bare count 0.
            assertEquals("0", messenger.rest("GET", "/pingAll/pendingPings", null).body());

            String partners = "?senderLocalID=" + local + "&receiverLocalID=" + remote;
            HttpResponse<String> testPing = messenger.rest("GET", "/testadapter/ping" + partners, null);
            // The test ping reaches the activation check and ends with 500; for the test message
            // only the refusal text is checked, not the status code.
            assertEquals(500, testPing.statusCode());
            assertTrue(testPing.body().contains("Messenger is not activated."), testPing.body());
            HttpResponse<String> testMessage = messenger.upload("/testadapter" + partners, "file", "rc-test.xml",
                    "<rc>test</rc>".getBytes(StandardCharsets.UTF_8));
            assertTrue(testMessage.body().contains("Messenger is not activated."), testMessage.body());
            // a blank sender is refused before anything is sent
            assertTrue(messenger.rest("GET", "/testadapter/ping?senderLocalID=&receiverLocalID=" + remote, null).body()
                    .contains("HandlerMethodValidationException"));
        }
        finally
        {
            if (agreementId != null)
            {
                messenger.rest("DELETE", "/agreements/" + agreementId, null);
            }
            messenger.rest("DELETE", "/partner/" + local, null);
            messenger.rest("DELETE", "/partner/" + remote, null);
        }
    }
}
