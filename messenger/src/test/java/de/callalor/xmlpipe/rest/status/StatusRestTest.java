/*
 * Checks the status endpoints of a running, not activated messenger: messenger info, listeners and
 * cluster nodes, NTP synchronisation against a local NtpServer, zip downloads and a refused
 * settings upload, health, metrics and the OpenAPI document with its UI. The NTP test PUTs the
 * original configuration back in finally, and the cluster test ends with the node count it started
 * with by deleting the node it inserted. zipEntries downloads a zip with the admin bearer token
 * and lists its entry names, and tempImportFolders counts configFileZip folders in the system temp
 * directory, so a refused upload can be shown to leave none behind.
 */
package de.callalor.xmlpipe.rest.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.server.TestMessenger;
import stubs.ntp.NtpServer;

/** Status, cluster, NTP, downloads and uploads of the settings, health, metrics and the API document, through REST. */
class StatusRestTest
{
    /**
     * The value of referenceNTPServer until a time server has been reached; the NTP poll loop
     * waits for it to change.
     */
    private static final String NO_NTP = "No ntp server available.";

    @Test
    void messengerClusterAndListenerStatus() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        JsonNode info = messenger.readJson(messenger.rest("GET", "/status/messengerInfo", null));
        // Not activated, so validActivation is false; javaVersion is only checked to be present.
        assertTrue(!info.get("validActivation").asBoolean() && info.has("javaVersion"), info.toString());
        assertTrue(messenger.readJson(messenger.rest("GET", "/status/messenger", null)).get("databaseConnectionStatus").asBoolean());
        assertEquals("[]", messenger.rest("GET", "/status/installedAddOns", null).body());
        assertEquals(200, messenger.rest("GET", "/status/remoteServer/knownServerCertificates", null).statusCode());
        // no listener of its own is configured, so none is connected
        assertTrue(messenger.rest("GET", "/status/listener", null).body().contains("No Listener is connected"));

        // a node of the cluster without heartbeat may be deleted, this running one not
        JsonNode nodes = messenger.readJson(messenger.rest("GET", "/status/clusterInfo", null));
        // The first listed node is taken as this running instance, whose delete must answer 400.
        String thisNode = nodes.get(0).get("id").asText();
        assertEquals(404, messenger.rest("DELETE", "/status/clusterInfo/rc-no-node", null).statusCode());
        MessengerActivationDAO activations = messenger.getContext().getBean(MessengerActivationDAO.class);
        // The node stored here is deleted through REST as rc-node, and clearing its heartbeat
        // through rc-alias is what makes that delete answer 204.
        activations.storeInstanceId("rc-alias", "rc-node", "rc", "127.0.0.1");
        activations.clearHeartBeat("rc-alias");
        assertEquals(400, messenger.rest("DELETE", "/status/clusterInfo/" + thisNode, null).statusCode());
        assertEquals(204, messenger.rest("DELETE", "/status/clusterInfo/rc-node", null).statusCode());
        // The count equals the one read before the insert, so the inserted node is gone again.
        assertEquals(nodes.size(), messenger.readJson(messenger.rest("GET", "/status/clusterInfo", null)).size());
    }

    @Test
    void ntpSynchronisationWithLocalTimeServer() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String original = messenger.rest("GET", "/configuration", null).body();
        ObjectNode config = (ObjectNode) new ObjectMapper().readTree(original);
        try (NtpServer ntp = new NtpServer(0).start())
        {
            ((ObjectNode) config.get("timeServer")).putArray("ntpServers").add("127.0.0.1:" + ntp.getPort());
            assertEquals(204, messenger.rest("PUT", "/configuration", config.toString()).statusCode());
            // The synchronisation answers 200 before a reference server is known; the loop polls
            // every 100 ms, up to 50 times (about 5 seconds), until the text changes.
            assertEquals(200, messenger.rest("GET", "/status/messenger/synchronizeNTPTime", null).statusCode());
            String server = NO_NTP;
            for (int i = 0; i < 50 && NO_NTP.equals(server); i++)
            {
                Thread.sleep(100);
                server = messenger.readJson(messenger.rest("GET", "/status/messengerInfo", null)).get("referenceNTPServer").asText();
            }
            assertTrue(!NO_NTP.equals(server), server);
        }
        finally
        {
            messenger.rest("PUT", "/configuration", original);
        }
    }

    @Test
    void configurationAndLogDownloadsAndUpload() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // The configuration zip must hold the messenger info metadata entry, and the log zip at
        // least one .log file.
        assertTrue(zipEntries(messenger, "/status/messenger/downloadConfigFiles").contains("export/metadata/messengerInfo.json"));
        assertTrue(zipEntries(messenger, "/status/messenger/downloadLogFiles").stream().anyMatch(name -> name.endsWith(".log")));
        // a zip without the exported settings is refused before anything is installed or restarted, and its temp folder is removed
        int tempFolders = tempImportFolders();
        // Plain bytes that are no zip serve as the upload; the refusal names the missing settings
        // file.
        HttpResponse<String> refused = messenger.upload("/status/messenger/uploadConfigFileZip", "configFileZip", "rc.zip", "no zip".getBytes());
        assertTrue(refused.body().contains("not found in ConfigFileZip"), refused.body());
        assertEquals(tempFolders, tempImportFolders());
    }

    @Test
    void healthMetricsAndApiDocument() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // not activated: the activation check fails, so the health answer is 500 with the failing component
        HttpResponse<String> health = messenger.send("GET", "/health", null, null);
        assertEquals(500, health.statusCode());
        JsonNode checks = messenger.readJson(health).get("healthChecks");
        // Startup passes and activation fails, which together give the 500 asserted above.
        assertTrue(checks.get("startup").get("ok").asBoolean() && !checks.get("activation").get("ok").asBoolean(), health.body());
        assertEquals(200, messenger.rest("GET", "/liveness", null).statusCode());
        assertTrue(messenger.readJson(messenger.rest("GET", "/help/urls", null)).has("messengerDocumentation"));

        // The send request gets 401, while the same path through rest returns metrics text with #
        // TYPE lines.
        assertEquals(401, messenger.send("GET", "/metrics", null, null).statusCode());
        assertTrue(messenger.rest("GET", "/metrics", null).body().contains("# TYPE"));
        JsonNode api = messenger.readJson(messenger.send("GET", "/v3/api-docs", null, null));
        assertTrue(api.get("paths").has("/authenticate") && api.get("paths").has("/status/messengerInfo"));
        // The client follows redirects, so the final answer must be 200 with a body mentioning
        // swagger-ui.
        HttpResponse<String> ui = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                .send(HttpRequest.newBuilder(URI.create(messenger.restUrl("/swagger-ui"))).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, ui.statusCode());
        assertTrue(ui.body().contains("swagger-ui"));
    }

    private static int tempImportFolders()
    {
        // Counts the entries of java.io.tmpdir whose names start with configFileZip.
        return new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("configFileZip")).length;
    }

    private static List<String> zipEntries(TestMessenger messenger, String path) throws Exception
    {
        // Sends its own request with a byte-array body handler, since the zip is binary and rest
        // returns its body as a String.
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(messenger.restUrl(path)))
                .header("Authorization", "Bearer " + messenger.adminToken()).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode());
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body())))
        {
            // getNextEntry returns null after the last entry, ending the loop; only entry names
            // are read, never their contents.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
