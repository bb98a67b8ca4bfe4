package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.message.XpMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * XP Bean for converting Inbound and Outbound AS4PING messages
 */
public class AS4PingMessageConverter
{
    private static final Logger LOGGER = LogManager.getLogger(AS4PingMessageConverter.class);

    static final String XP_MSG_VERSION_SCHEMA_LOCATION = "https://www.vendor.example/AS4PING";
    public static final String AS4_TEST_ACTION = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/test";
    public static final String AS4_TEST_SERVICE = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/service";

    /**
     * Manipulates the XpMessage for easier processing in other xpbeans, sets the XpMessage version.
     */
    public void convertInboundMessage(XpMessage xpMessage)
    {
        // These four values are also set in convertOutboundMessage and generateAS4PingSchema, so
        // keep all three places in line.
        xpMessage.setSchemaSet("callalor");
        xpMessage.setMessageType("PING");
        xpMessage.setMessageVersion("2.1");
        xpMessage.setSchemaLocation(XP_MSG_VERSION_SCHEMA_LOCATION);

        // Pings for the updated agreement go to the certificate update adapter and keep the
        // default queue setting. All other inbound pings are kept out of the queue.
        if (isAS4UpdateTestMessage(xpMessage))
        {
            xpMessage.setAdapterId("AS4CertificateUpdateAdapter");
        }
        else
        {
            //inbound test message ==> not stored in the queue
            xpMessage.setStoreMessageInQueue(false);
        }
    }

    /**
     * Decides if this xpmessage is a test AS4 message for checking the cert update.
     * @param xpMessage the message to check
     * @return true if it is a test message for AS4 cert updates
     */
    public boolean isAS4UpdateTestMessage(XpMessage xpMessage)
    {
        String as4UpdatedAgreementRef = xpMessage.getAgreement().getAS4UpdatedAgreementRef();
        String agreementRef = xpMessage.getProcessingDirective("agreementRef");

        // A missing agreementRef directive never matches, even when the updated reference is also
        // null. getAgreement() must not return null.
        return agreementRef != null && agreementRef.equals(as4UpdatedAgreementRef);
    }

    /**
     * Manipulates the XpMessage for easier processing in other xpbeans, sets the XpMessage version.
     */
    public void convertOutboundMessage(XpMessage xpMessage)
    {
        xpMessage.setSchemaSet("callalor");
        xpMessage.setMessageType("PING");
        xpMessage.setMessageVersion("2.1");
        xpMessage.setSchemaLocation(XP_MSG_VERSION_SCHEMA_LOCATION);
        // Content is created only when none exists. A minimal XML document is written as
        // "as4ping.xml" in the content folder, replacing any earlier file of that name.
        if (xpMessage.getCurrentContentReference() == null)
        {
            xpMessage.setCurrentContentType("text/xml");
            try
            {
                File file = new File(xpMessage.getCurrentContentReferenceFolder(), "as4ping.xml");
                Files.write(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AS4PingMessage/>".getBytes(StandardCharsets.UTF_8));
                xpMessage.setCurrentContentReference(file);
            }
            catch ( IOException e )
            {
                // If the write fails, the content type is already text/xml but no content
                // reference is set. The message carries on without content.
                LOGGER.error( "Cannot write to temp file for as4 ping", e );
            }
        }
    }

    /**
     * Creates a default Schema configuration for PINGs
     */
    SchemaData generateAS4PingSchema()
    {
        // The action and service are the ebMS 3.0 test constants, which mark the message as a test
        // message.
        var packagingParameters = new SchemaSet.Schema.PackagingParameters();
        packagingParameters.setAction(AS4_TEST_ACTION);
        packagingParameters.setService(AS4_TEST_SERVICE);

        var as4PingSchemaData = new SchemaData();
        as4PingSchemaData.setName("PING");
        as4PingSchemaData.setMessageType("PING");
        as4PingSchemaData.setMessageVersion("2.1");
        as4PingSchemaData.setDisplayName("PING");
        as4PingSchemaData.setSchemaSetName("callalor");
        as4PingSchemaData.setPackagingParameters(packagingParameters);
        as4PingSchemaData.setNamespace("");

        return as4PingSchemaData;
    }
}
