/*
 * Points the messenger at a local PartnerRegistryServer, uploads a local partner's profile,
 * imports a profile published by a second registry user as a remote partner, and synchronizes both
 * partners. The steps depend on order: upload answers 400 until the configuration names the
 * registry, and the import needs the profile the second user wrote. The configuration read first
 * is put back and both partners are deleted in finally, while try-with-resources closes the
 * registry server.
 */
package de.callalor.xmlpipe.rest.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.server.TestMessenger;
import stubs.registry.PartnerRegistryServer;

/** Upload, list, import and synchronize against the partner registry stand-in. */
class PartnerRegistryRestTest
{
    @Test
    void registryRoundTrip() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String configBefore = messenger.rest("GET", "/configuration", null).body();
        Path folder = Files.createTempDirectory("rb-registry");
        String local = PartnerRestTest.createPartner(messenger, false, "rb-reg-local");
        String imported = null;
        // The registry keeps uploaded profiles as files under folder, which the test reads
        // directly below.
        try (PartnerRegistryServer registry = new PartnerRegistryServer(0, folder, null).start())
        {
            assertEquals(400, messenger.rest("POST", "/registry/upload/" + local, null).statusCode()); // registry not configured yet
            // Sets the registry URL, a download interval of 1, all automatic updates off, and
            // basic credentials for user rb.
            ObjectNode config = (ObjectNode) messenger.readJson(messenger.rest("GET", "/configuration", null));
            ((ObjectNode) config.get("partnerRegistry")).put("registryUrl", registry.getUrl()).set("partnerRegistryUpdate",
                    config.objectNode().put("downloadInterval", 1)
                            .put("automaticAgreementUpdates", false).put("automaticPartnerCreation", false).put("automaticPartnerCleanup", false)
                            .set("authentication", config.objectNode().put("username", "rb").put("password", "rb-pw")));
            assertEquals(204, messenger.rest("PUT", "/configuration", config.toString()).statusCode());
            assertEquals("true", messenger.rest("GET", "/registry/enabled", null).body());

            assertEquals(204, messenger.rest("POST", "/registry/upload/" + local, null).statusCode());
            // The upload is stored in a subfolder per registry user, so the profile of partner
            // local is at rb/<local>.xml, rb being the user configured above.
            String profile = Files.readString(folder.resolve("rb/" + local + ".xml"));
            assertTrue(profile.contains("urn:rb-reg-local"), profile);
            // another registry user publishes a partner, which is then imported as remote partner
            HttpResponse<String> put = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(registry.getUrl() + "rb-other/p1.xml"))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("rb-other:x".getBytes()))
                    .PUT(HttpRequest.BodyPublishers.ofString(profile.replace("urn:rb-reg-local", "urn:rb-reg-other"))).build(),
                    HttpResponse.BodyHandlers.ofString());
            // The second user writes straight to the registry with basic authentication; 201
            // confirms the profile was created.
            assertEquals(201, put.statusCode());
            JsonNode list = messenger.readJson(messenger.rest("GET", "/registry", null));
            // Exactly two profiles are listed: the uploaded one and the one just published.
            assertEquals(2, list.size(), list.toString());

            // Imports rb-other/p1.xml under the given backend id and display name; the answer is
            // the new partner as JSON.
            HttpResponse<String> done = messenger.rest("POST", "/registry/import?registryPath=rb-other/p1.xml&backendId=rb-reg-imp&displayname=rb-reg-imp", null);
            assertEquals(200, done.statusCode(), done.body());
            JsonNode partner = messenger.readJson(done);
            imported = partner.get("id").asText();
            assertTrue(partner.get("remote").asBoolean() && partner.get("imported").asBoolean());
            // A registry path with no profile behind it answers 404.
            assertEquals(404, messenger.rest("POST", "/registry/import?registryPath=rb-other/none.xml&backendId=x&displayname=x", null).statusCode());
            assertEquals(204, messenger.rest("POST", "/registry/synchronize/" + imported, null).statusCode());
            assertEquals(204, messenger.rest("POST", "/registry/synchronize/" + local, null).statusCode());
        }
        finally
        {
            messenger.rest("PUT", "/configuration", configBefore);
            messenger.rest("DELETE", "/partner/" + local, null);
            // imported stays null when the import failed before its id was read, so only a created
            // partner is deleted.
            if (imported != null)
            {
                messenger.rest("DELETE", "/partner/" + imported, null);
            }
        }
    }
}
