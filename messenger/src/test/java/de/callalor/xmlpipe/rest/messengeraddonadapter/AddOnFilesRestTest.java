package de.callalor.xmlpipe.rest.messengeraddonadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import de.seldadex.xmlpipe.server.TestMessenger;

/** Add-on adapters, add-on configs and plugable adapter configs: upload, list, download and delete files through REST. */
class AddOnFilesRestTest
{
    @Test
    void filesAreStoredListedServedAndDeleted() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        byte[] content = "rc-add-on content".getBytes(StandardCharsets.UTF_8);
        for (String path : new String[] { "/messengerAddOnAdapter", "/messengerAddOnConfig", "/plugableAdapterConfig" })
        {
            assertEquals(201, messenger.upload(path, "file", "rc-addon.jar", content).statusCode(), path);
            assertTrue(messenger.rest("GET", path, null).body().contains("\"filename\":\"rc-addon.jar\""), path);
            assertEquals("rc-add-on content", messenger.rest("GET", path + "/rc-addon.jar", null).body(), path);
            // the wrong part name is the request's fault; an unknown file is the service's IOException
            assertTrue(messenger.upload(path, "upload", "rc-addon.jar", content).body().contains("MissingServletRequestPartException"), path);
            assertTrue(messenger.rest("GET", path + "/rc-unknown.jar", null).body().contains("not found or empty: rc-unknown.jar"), path);

            assertEquals(200, messenger.rest("DELETE", path + "/rc-addon.jar", null).statusCode(), path);
            assertFalse(messenger.rest("GET", path, null).body().contains("rc-addon.jar"), path);
        }
        // an unknown plugable adapter config is not found
        assertEquals(404, messenger.rest("GET", "/plugableAdapterConfig/rc-unknown.jar", null).statusCode());
    }
}
