/*
 * Starts one in-process messenger for all tests of a JVM and gives them REST and file helpers. The
 * constructor clears the working folders and copies the shipped config, rewriting the server.xml
 * ports to test ports. It writes custom properties, copies the HTTP adapter resources, loads
 * spring.xml and calls init on the server bean. get creates that instance lazily and only once.
 * login, adminToken, rest, send and upload all use one HttpClient against REST_PORT.
 * removeSchemaSet coordinates file and database changes with the schemata watcher.
 */
package de.seldadex.xmlpipe.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.FileSystemUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.IServerConfigBean;

/**
 * One messenger per test JVM, started the way {@link Startup} starts it (its static set-up,
 * spring.xml, bean "server", {@code init()}), in the test working folder (target/test-run) with
 * the shipped first-start settings of messenger/config on test ports and a fresh embedded database.
 */
public final class TestMessenger
{
    /** Ports from the system property test.portbase (default 12600): adapter API +0, lifecycle +5, REST +80, listeners +81, AdapterService +82. */
    public static final int PORT_BASE = Integer.getInteger("test.portbase", 12600);
    /**
     * These are the values the constructor substitutes into server.xml, so a test connecting here
     * reaches the rewritten configuration.
     */
    public static final int REST_PORT = PORT_BASE + 80;
    public static final int LISTENER_PORT = PORT_BASE + 81;
    public static final int LIFECYCLE_PORT = PORT_BASE + 5;
    public static final int ADAPTER_INTERFACE_PORT = PORT_BASE;
    public static final int ADAPTER_SERVICE_PORT = PORT_BASE + 82;
    /** Stand-ins the messenger reads from callalor-messenger-custom.properties at start: LDAPS directory (+66), SM-PKI Sub-CA (+67). */
    public static final int LDAPS_PORT = PORT_BASE + 66;
    public static final int SMPKI_PORT = PORT_BASE + 67;
    /**
     * These are written into callalor-messenger-custom.properties; servers that tests start for
     * LDAP or the sub-CA must use the same names and ports.
     */
    public static final String BDEW_ORG = "tm-org";
    public static final String LDAP_BASE_DN = "dc=tm,dc=test";
    public static final String SUB_CA_CN = "TM.SUBCA";
    public static final String SMPKI_NAME = "tm-subca";
    public static final String ADMIN_USER = "xpadmin";
    public static final String ADMIN_PASSWORD = "xppass";

    /**
     * Set once under the lock of get and never reset, so every test in the JVM shares one
     * messenger.
     */
    private static TestMessenger instance;

    private final ApplicationContext context;
    private final HttpClient http = HttpClient.newHttpClient();
    private final ObjectMapper json = new ObjectMapper();
    /**
     * Filled on first use by adminToken. If that login fails it stays null, and the next call
     * tries again.
     */
    private String adminToken;

    private TestMessenger() throws Exception
    {
        // The repo.root system property must be set; Path.of throws NullPointerException on a null
        // string.
        Path repo = Path.of(System.getProperty("repo.root"));
        Path work = Path.of("").toAbsolutePath();
        // Removes what an earlier run left in these folders, so each JVM starts from the shipped
        // files and an empty data folder.
        for (String folder : new String[] { "data", "config", "gui", "httpadapter" })
        {
            delete(work.resolve(folder));
        }
        Files.createDirectories(work.resolve("config"));
        try (Stream<Path> files = Files.list(repo.resolve("messenger/config")))
        {
            for (Path file : files.toList())
            {
                String text = Files.readString(file);
                if (file.getFileName().toString().equals("server.xml"))
                {
                    // Only these exact forms change: the lifecycle port as a quoted attribute
                    // value, the others as element text. At the default base, >2680< becomes
                    // >12680< and "2605" becomes "12605".
                    text = text.replace("\"2605\"", "\"" + LIFECYCLE_PORT + "\"").replace(">2680<", ">" + REST_PORT + "<")
                            .replace(">2681<", ">" + LISTENER_PORT + "<").replace(">2600<", ">" + ADAPTER_INTERFACE_PORT + "<")
                            .replace(">8080<", ">" + ADAPTER_SERVICE_PORT + "<");
                }
                // Every other file is copied unchanged.
                Files.writeString(work.resolve("config").resolve(file.getFileName()), text);
            }
        }
        // The trailing empty string makes the joined text end with a newline.
        Files.writeString(work.resolve("config/callalor-messenger-custom.properties"), String.join("\n",
                "callalor.messenger.bdew.csr.org=" + BDEW_ORG,
                "ldap.certificateStore.1.name=tm-ldap", "ldap.certificateStore.1.url=ldaps://localhost:" + LDAPS_PORT,
                "ldap.certificateStore.1.baseDN=" + LDAP_BASE_DN, "ldap.certificateStore.1.cn=" + SUB_CA_CN,
                "ldap.rootCA.url=ldaps://localhost:" + LDAPS_PORT, "ldap.rootCA.baseDN=" + LDAP_BASE_DN,
                "de.bund.bsi.smartmeterpki.subca.1.name=" + SMPKI_NAME,
                "de.bund.bsi.smartmeterpki.subca.1.url=http://127.0.0.1:" + SMPKI_PORT + "/", ""));
        Files.createDirectories(work.resolve("gui"));
        // Files.copy refuses an existing target; the folder was deleted above, so the copy starts
        // from nothing.
        copy(repo.resolve("messenger/src/main/resources/httpadapter"), work.resolve("httpadapter"));

        // Runs Startup's static set-up. When this is reached through get, the class is already
        // initialized and the call does nothing.
        Class.forName(Startup.class.getName(), true, Startup.class.getClassLoader());
        context = new ClassPathXmlApplicationContext("de/seldadex/xmlpipe/spring.xml");
        // After init the listener, adapter and lifecycle ports are open, which StartupTest relies
        // on.
        context.getBean("server", Server.class).init();
    }

    public static synchronized TestMessenger get() throws Exception
    {
        if (instance == null)
        {
            // Startup's static set-up (TLS named groups, security providers) before this class's HttpClient starts JSSE
            Class.forName(Startup.class.getName(), true, Startup.class.getClassLoader());
            instance = new TestMessenger();
        }
        return instance;
    }

    public ApplicationContext getContext()
    {
        return context;
    }

    public String restUrl(String path)
    {
        return "http://127.0.0.1:" + REST_PORT + "/api" + path;
    }

    /** Logs in through POST /api/authenticate and returns the token of the response. */
    public String login(String user, String password) throws IOException, InterruptedException
    {
        String body = json.createObjectNode().put("username", user).put("password", password).toString();
        HttpResponse<String> response = send("POST", "/authenticate", body, null);
        // The body is parsed before the status is checked, so a response body that is not JSON
        // raises an exception instead of yielding null.
        JsonNode token = json.readTree(response.body()).get("token");
        return response.statusCode() == 200 && token != null ? token.asText() : null;
    }

    public synchronized String adminToken() throws IOException, InterruptedException
    {
        if (adminToken == null)
        {
            adminToken = login(ADMIN_USER, ADMIN_PASSWORD);
        }
        return adminToken;
    }

    /** Sends a REST request (JSON body or none) with the given token, or the admin token when null. */
    public HttpResponse<String> rest(String method, String path, String jsonBody) throws IOException, InterruptedException
    {
        return send(method, path, jsonBody, adminToken());
    }

    public HttpResponse<String> send(String method, String path, String jsonBody, String token) throws IOException, InterruptedException
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(restUrl(path)))
                .method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(jsonBody));
        if (jsonBody != null)
        {
            // The JSON content type is set only when a body is sent.
            request.header("Content-Type", "application/json");
        }
        if (token != null)
        {
            request.header("Authorization", "Bearer " + token);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Sends a multipart/form-data POST with one file part and the admin token. */
    public HttpResponse<String> upload(String path, String partName, String fileName, byte[] content) throws IOException, InterruptedException
    {
        // The boundary is built from nanoTime and is assumed not to occur inside content.
        String boundary = "part" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // The part header ends with an empty line (CRLF CRLF), after which the raw file bytes
        // follow.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partName + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        body.write(content);
        // The closing delimiter is the boundary followed by "--".
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create(restUrl(path)))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).header("Authorization", "Bearer " + adminToken())
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
        return http.send(request, HttpResponse.BodyHandlers.ofString());
    }

    public JsonNode readJson(HttpResponse<String> response) throws IOException
    {
        return json.readTree(response.body());
    }

    /** A zip of the entries name1, text1, name2, text2, ...: a schema set package as /messagetype takes it. */
    public static byte[] zip(String... namesAndTexts) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            // Reads the arguments in pairs; an odd count throws ArrayIndexOutOfBoundsException at
            // the last name.
            for (int i = 0; i < namesAndTexts.length; i += 2)
            {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Deletes an installed schema set (its description file and folder), stores the schema sets and reloads them.
     * The messenger's schemata watcher rebuilds the folder from the database up to a second after each store;
     * it is held off meanwhile and takes this change in before the method returns, so it cannot wipe a schema set
     * the next test installs.
     */
    public void removeSchemaSet(String setFile, String setFolder) throws IOException
    {
        DBConfigChangeWatcher watcher = context.getBean("schemataChangeWatcher", DBConfigChangeWatcher.class);
        // The lock on the watcher keeps its other synchronized calls out until the sequence below
        // has finished.
        synchronized (watcher)
        {
            // Brings the watcher up to date before the files change.
            watcher.checkConfigTimestampChanged();
            Path folder = context.getBean(IServerConfigBean.class).getSchemaSetFolder().toPath();
            Files.deleteIfExists(folder.resolve(setFile));
            FileSystemUtils.deleteRecursively(folder.resolve(setFolder));
            // Stores the schema sets as they are now on disk, without the deleted one.
            context.getBean(ConfigResourceService.class).storeSchemataAndEnvelopes("test");
            // Requesting a refresh and checking at once makes the watcher take in this store now,
            // instead of acting on it after the method returns.
            watcher.requestRefresh();
            watcher.checkConfigTimestampChanged();
        }
    }

    /**
     * Mirrors a folder tree into to. Files.walk yields each folder before its contents, so target
     * folders exist before files are copied into them. An existing target file makes the copy
     * throw.
     */
    private static void copy(Path from, Path to) throws IOException
    {
        try (Stream<Path> paths = Files.walk(from))
        {
            for (Path path : paths.toList())
            {
                // The relative path is turned into a string, so it can be resolved against a path
                // of any file system.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(path, target);
                }
            }
        }
    }

    /**
     * Deletes a tree if it exists. The reverse order puts a/b/c.txt before a/b and a/b before a,
     * so each folder is already empty when it is deleted.
     */
    private static void delete(Path path) throws IOException
    {
        if (Files.exists(path))
        {
            try (Stream<Path> paths = Files.walk(path))
            {
                for (Path p : paths.sorted(Comparator.reverseOrder()).toList())
                {
                    Files.delete(p);
                }
            }
        }
    }
}
