/*
 * Creates a local and a remote partner and asks the messenger for agreement proposals between them
 * from the named templates. One proposal then goes through create, list, update, read-back and
 * delete over REST. The JSON from each GET is edited in place and sent back, so the checks rest on
 * the server accepting its own format. The partners are deleted in finally even when an assertion
 * fails.
 */
package de.callalor.xmlpipe.rest.cpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.server.TestMessenger;

/** Agreements between a local and a remote partner, made from the shipped agreement templates. */
class AgreementRestTest
{
    @Test
    void agreementFromTemplate() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // The template list must name EbXml20 as the default and contain AS4; the string check
        // looks for the quoted id inside the serialized array.
        JsonNode templates = messenger.readJson(messenger.rest("GET", "/agreements/templateids", null));
        assertEquals("EbXml20", templates.get("defaultTemplateId").asText());
        assertTrue(templates.get("templateIds").toString().contains("\"AS4\""), templates.toString());

        String local = PartnerRestTest.createPartner(messenger, false, "rb-cpa-local");
        String remote = PartnerRestTest.createPartner(messenger, true, "rb-cpa-remote");
        try
        {
            // The path segments are the local partner, the remote partner and the template id, and
            // the proposal's packager type follows the template.
            assertEquals("AS4", messenger.readJson(messenger.rest("GET", "/agreements/proposal/" + local + "/" + remote + "/AS4", null))
                    .at("/packager/type").asText());
            ObjectNode proposal = (ObjectNode) messenger.readJson(messenger.rest("GET", "/agreements/proposal/" + local + "/" + remote + "/EbXml20", null));
            assertEquals("EbXml20", proposal.at("/packager/type").asText());

            ((ObjectNode) proposal.get("packager")).put("action", "");
            assertEquals(400, messenger.rest("POST", "/agreements", proposal.toString()).statusCode());
            ((ObjectNode) proposal.get("packager")).put("action", "RbOrder");
            HttpResponse<String> created = messenger.rest("POST", "/agreements", proposal.toString());
            assertEquals(201, created.statusCode(), created.body());
            ObjectNode agreement = (ObjectNode) messenger.readJson(created);
            String id = agreement.get("id").asText();
            assertTrue(messenger.rest("GET", "/agreements/listitems", null).body().contains(id));

            ((ObjectNode) agreement.get("communication")).put("numberOfRetries", 5);
            assertEquals(204, messenger.rest("PUT", "/agreements/" + id, agreement.toString()).statusCode());
            JsonNode stored = messenger.readJson(messenger.rest("GET", "/agreements/" + id, null));
            assertEquals(5, stored.at("/communication/numberOfRetries").asInt());
            assertEquals("RbOrder", stored.at("/packager/action").asText());
            // The primary URL is the transport URL that createPartner set on the remote partner.
            assertEquals("http://127.0.0.1:9/rb-cpa-remote", stored.at("/communication/primaryURL").asText());

            // a PKCS7 signature changed to leave out the certificate, then to raw, is read back as saved
            ObjectNode sign = agreement.withObject("/processing").putObject("signPayloads").put("hashAlgorithm", "SHA1")
                    .put("signatureEncryptionAlgorithm", "RSA").put("signatureFormat", "PKCS7").put("includeSigningCertificate", true);
            assertEquals(204, messenger.rest("PUT", "/agreements/" + id, agreement.toString()).statusCode());
            sign.put("includeSigningCertificate", false);
            assertEquals(204, messenger.rest("PUT", "/agreements/" + id, agreement.toString()).statusCode());
            assertEquals("false", messenger.readJson(messenger.rest("GET", "/agreements/" + id, null)).at("/processing/signPayloads/includeSigningCertificate").asText());
            sign.put("signatureFormat", "RAW");
            assertEquals(204, messenger.rest("PUT", "/agreements/" + id, agreement.toString()).statusCode());
            assertEquals("RAW", messenger.readJson(messenger.rest("GET", "/agreements/" + id, null)).at("/processing/signPayloads/signatureFormat").asText());

            // After the delete, reading the same id gives 404.
            assertEquals(204, messenger.rest("DELETE", "/agreements/" + id, null).statusCode());
            assertEquals(404, messenger.rest("GET", "/agreements/" + id, null).statusCode());
        }
        finally
        {
            messenger.rest("DELETE", "/partner/" + local, null);
            messenger.rest("DELETE", "/partner/" + remote, null);
        }
    }
}
