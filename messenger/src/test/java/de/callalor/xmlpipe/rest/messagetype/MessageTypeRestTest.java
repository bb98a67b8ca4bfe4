/*
 * Installs schema set zip packages through /messagetype and checks the message types they give,
 * multicast rules that name such a type, and how two versions of one namespace are told apart.
 * SCHEMA_SET and XSD are templates that the second test rewrites per version by string
 * replacement. Each test removes the sets it uploaded in finally, and the first also puts back the
 * multicast rules it read at the start, since all tests share one messenger.
 */
package de.callalor.xmlpipe.rest.messagetype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;

import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.server.TestMessenger;

/** A schema set zip installed through /messagetype gives a message type that multicast rules can name. */
class MessageTypeRestTest
{
    /**
     * The SchemaFolder matches the folder of the zip entry rc-set/rc-order.xsd, and the Namespace
     * matches XSD's targetNamespace; the second test rewrites both sides with the same
     * replacements so they stay in step.
     */
    private static final String SCHEMA_SET = "<SchemaSet Name=\"rc-set\" Validateable=\"true\">"
            + "<Schema Name=\"rc-order.xsd\" MessageType=\"RcOrder\" MessageVersion=\"1.0\"><Namespace>urn:rc:order</Namespace>"
            + "<DisplayName>rc order</DisplayName><SchemaFile>rc-order.xsd</SchemaFile><XSLFile></XSLFile><RootElement>Order</RootElement></Schema>"
            + "<SchemaFolder>rc-set</SchemaFolder><XSLFolder>rc-set</XSLFolder></SchemaSet>";
    private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:rc:order\">"
            + "<xs:element name=\"Order\" type=\"xs:string\"/></xs:schema>";

    @Test
    void schemaSetUploadAndMulticastRules() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String rulesBefore = messenger.rest("GET", "/messageMulticastRules", null).body();
        try
        {
            // The upload answers with all known message types; the loop keeps the id of the last
            // one whose schemaSet is rc-set, and id stays null if none is.
            JsonNode types = messenger.readJson(messenger.upload("/messagetype", "zipFile", "rc-set.zip",
                    TestMessenger.zip("rc-schemaset.xml", SCHEMA_SET, "rc-set/rc-order.xsd", XSD)));
            String id = null;
            for (JsonNode type : types)
            {
                id = "rc-set".equals(type.get("schemaSet").asText()) ? type.get("id").asText() : id;
            }
            JsonNode type = messenger.readJson(messenger.rest("GET", "/messagetype/" + id, null));
            assertEquals("RcOrder", type.get("messageType").asText());
            assertEquals("urn:rc:order", type.get("namespace").asText());
            assertEquals(404, messenger.rest("GET", "/messagetype/rc-unknown", null).statusCode());
            // only .xml, .xsd and .dtd files may be in a schema set package
            assertTrue(messenger.upload("/messagetype", "zipFile", "rc-bad.zip", TestMessenger.zip("rc-readme.txt", "x")).body()
                    .contains("InvalidSchemaSetException"));

            String rule = "[{\"senderBackendIds\":[\"rc-a\"],\"receiverBackendIds\":[\"rc-b\"],\"messageTypeIds\":[\"" + id
                    + "\"],\"copyReceiverBackendIds\":[\"rc-c\"]}]";
            // The stored rule must come back as exactly the JSON string that was PUT.
            assertEquals(204, messenger.rest("PUT", "/messageMulticastRules", rule).statusCode());
            assertEquals(rule, messenger.rest("GET", "/messageMulticastRules", null).body());
            // An empty sender list and an unknown message type id are each refused with 400, and
            // the GET after them shows the refused PUTs left the stored rule untouched.
            assertEquals(400, messenger.rest("PUT", "/messageMulticastRules", rule.replace("[\"rc-a\"]", "[]")).statusCode());
            assertEquals(400, messenger.rest("PUT", "/messageMulticastRules", rule.replace(id, "rc-unknown")).statusCode());
            assertEquals(rule, messenger.rest("GET", "/messageMulticastRules", null).body());

            // a reload forgets a schema set that is gone
            messenger.removeSchemaSet("rc-schemaset.xml", "rc-set");
            // After removeSchemaSet and the reload, the id of the removed type answers 404.
            assertEquals(404, messenger.rest("GET", "/messagetype/" + id, null).statusCode());
        }
        finally
        {
            // Runs even after a failed assertion: the rules read before the test are put back,
            // then the set is removed, which after a passing run was already done once above.
            messenger.rest("PUT", "/messageMulticastRules", rulesBefore);
            messenger.removeSchemaSet("rc-schemaset.xml", "rc-set");
        }
    }

    @Test
    void twoVersionsOfATypeAreToldApartByTheSchemaFile() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        try
        {
            for (String version : new String[] {"1", "2"})
            {
                // For version "2" the replacements give set rc2-set, schema file rc2-order.xsd,
                // MessageVersion 2.0 and namespace urn:rcv:order; for "1" the version stays 1.0,
                // so both sets share namespace and root element and differ in schema file.
                String set = SCHEMA_SET.replace("rc-", "rc" + version + "-").replace("1.0", version + ".0").replace("urn:rc:order", "urn:rcv:order");
                messenger.upload("/messagetype", "zipFile", "rc" + version + "-set.zip", TestMessenger.zip("rc" + version + "-schemaset.xml", set,
                        "rc" + version + "-set/rc" + version + "-order.xsd", XSD.replace("urn:rc:order", "urn:rcv:order")));
            }
            // Namespace and root element Order fit both sets, so only the rc2-order.xsd named in
            // the schema location can make the lookup pick rc2-set.
            assertEquals("rc2-set", messenger.getContext().getBean(SchemataConfig.class)
                    .fetchSchemaDataFromMetaData("urn:rcv:order", "urn:rcv:order http://example.org/xsd/rc2-order.xsd", null, "Order").getSchemaSetName());
        }
        finally
        {
            messenger.removeSchemaSet("rc1-schemaset.xml", "rc1-set");
            messenger.removeSchemaSet("rc2-schemaset.xml", "rc2-set");
        }
    }
}
