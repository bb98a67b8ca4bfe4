package de.seldadex.xmlpipe.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;
import de.seldadex.xmlpipe.server.TestMessenger;
import stubs.registry.PartnerRegistryServer;

/**
 * The registry task of the global task manager updates an imported partner from the registry, removes it once it
 * is gone from the registry, and reports a registry that cannot be reached.
 */
class RegistryProfileSyncTest
{
    @Test
    void registryTaskUpdatesAndCleansUpImportedPartners() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String configBefore = messenger.rest("GET", "/configuration", null).body();
        Path folder = Files.createTempDirectory("rb-sync");
        // the profile another registry user publishes: the public part of a partner made here, under another party id
        String source = PartnerRestTest.createPartner(messenger, true, "rb-sync-other");
        ByteArrayOutputStream exported = new ByteArrayOutputStream();
        messenger.getContext().getBean(Profiles.class).getProfileForLocalId(source, false).exportPublicPart(exported);
        String profile = exported.toString(StandardCharsets.UTF_8).replace("urn:rb-sync-other", "urn:rb-sync-published");
        String imported = null;
        PartnerRegistryServer registry = new PartnerRegistryServer(0, folder, null).start();
        try
        {
            ObjectNode config = (ObjectNode) messenger.readJson(messenger.rest("GET", "/configuration", null));
            ((ObjectNode) config.get("partnerRegistry")).put("registryUrl", registry.getUrl()).set("partnerRegistryUpdate",
                    config.objectNode().put("downloadInterval", 24)
                            .put("automaticAgreementUpdates", false).put("automaticPartnerCreation", false).put("automaticPartnerCleanup", true)
                            .set("authentication", config.objectNode().put("username", "rb-sync").put("password", "pw")));
            assertEquals(204, messenger.rest("PUT", "/configuration", config.toString()).statusCode());
            assertEquals(201, put(registry, profile));
            HttpResponse<String> done = messenger.rest("POST", "/registry/import?registryPath=rb-sync-other/p1.xml&backendId=rb-sync-imp&displayname=rb-sync-imp", null);
            assertEquals(200, done.statusCode(), done.body());
            imported = messenger.readJson(done).get("id").asText();

            // the partner publishes a new transport: the task takes it over
            assertEquals(204, put(registry, profile.replace("http://127.0.0.1:9/rb-sync-other", "http://127.0.0.1:9/rb-sync-moved")));
            String path = "/partner/" + imported;
            runRegistryTask(messenger, () -> messenger.rest("GET", path, null).body().contains("rb-sync-moved"));

            // the partner leaves the registry: the clean-up removes it here
            Files.delete(folder.resolve("rb-sync-other/p1.xml"));
            runRegistryTask(messenger, () -> messenger.rest("GET", path, null).statusCode() == 404);
            imported = null;

            registry.close();
            RegistryException unreachable = assertThrows(RegistryException.class,
                    () -> messenger.getContext().getBean(RegistryProfileUpdater.class).updateProfiles(true));
            assertEquals("Connection failed to PartnerRegistry on " + registry.getUrl(), unreachable.getMessage());
        }
        finally
        {
            registry.close();
            messenger.rest("PUT", "/configuration", configBefore);
            messenger.rest("DELETE", "/partner/" + source, null);
            if (imported != null)
            {
                messenger.rest("DELETE", "/partner/" + imported, null);
            }
        }
    }

    private static int put(PartnerRegistryServer registry, String profile) throws Exception
    {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(registry.getUrl() + "rb-sync-other/p1.xml"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("rb-sync-other:x".getBytes()))
                .PUT(HttpRequest.BodyPublishers.ofString(profile)).build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    private interface Check
    {
        boolean done() throws Exception;
    }

    /** Starts the registry task (again, while a run of it still goes on) until the check holds. */
    private static void runRegistryTask(TestMessenger messenger, Check check) throws Exception
    {
        GlobalTaskManager tasks = messenger.getContext().getBean(GlobalTaskManager.class);
        boolean done = false;
        for (int i = 0; i < 20 && !done; i++)
        {
            tasks.scheduleManualExecution(GlobalTaskType.PARTNER_REGISTRY_SYNC);
            Thread.sleep(300);
            done = check.done();
        }
        assertTrue(done);
    }
}
