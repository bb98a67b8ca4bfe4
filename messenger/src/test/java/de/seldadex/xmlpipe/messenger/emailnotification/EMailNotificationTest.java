/*
 * Checks that a processing failure of an agreement message ends as a notification mail on a local
 * GreenMail SMTP server. The configuration is read over REST, changed as JSON and written back
 * twice. The first write uses an invalid receiver address and must be refused with 400; the second
 * uses a valid one and must succeed. Two saved partners and an agreement whose transport URL has
 * no provider make SendToListener fail. The mail is sent later by scheduling, so the test waits
 * for it. The finally block restores the original configuration, stops the SMTP server and deletes
 * the agreement and both partner profiles.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartnerFactory;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.server.TestMessenger;

import jakarta.mail.internet.MimeMessage;

/**
 * A message of an agreement fails (its transport URL names no transport provider): the receiver
 * configured for that message event gets the failure mail through the scheduled SMTP sending.
 */
class EMailNotificationTest
{
    @Test
    void agreementFailureMailArrivesAtSmtpServerAndBadAddressIsRefused() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        ApplicationContext context = messenger.getContext();
        // dynamicPort lets GreenMail pick a free port; the port is read back when the host is
        // written into the configuration.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        // The untouched JSON text is kept so that finally can put back exactly what was there
        // before.
        String original = messenger.rest("GET", "/configuration", null).body();
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode config = (ObjectNode) mapper.readTree(original);
        CppPartner sender = context.getBean(ICppPartnerFactory.class).create();
        sender.init("notemailA", "notemailA", "note sender", false);
        // Both partners are saved before the agreement is built, and the agreement is saved at the
        // end of the setup.
        sender.save();
        CppPartner partner = context.getBean(ICppPartnerFactory.class).create();
        partner.init("notemailB", "notemailB", "note receiver", true);
        partner.save();
        try
        {
            // The port travels inside the host value as host:port; no separate port field is set.
            config.set("email", mapper.readTree("{\"outbound\":{\"from\":\"messenger@localhost\",\"protocol\":\"SMTP\",\"host\":\"localhost:"
                    + smtp.getSmtp().getPort() + "\"}}"));
            ObjectNode notification = (ObjectNode) config.get("emailNotification");
            // A single receiver listens only to COULD_NOT_BE_PROCESSED and has no subject
            // elements. The address is deliberately malformed so that the first PUT must fail.
            notification.set("messageEventReceivers", mapper.readTree("[{\"email\":\"not an address\",\"withHtmlAttachment\":false,"
                    + "\"messageEventIds\":[\"COULD_NOT_BE_PROCESSED\"],\"subjectElements\":[]}]"));
            HttpResponse<String> refused = messenger.rest("PUT", "/configuration", config.toString());
            assertEquals(400, refused.statusCode());
            assertTrue(refused.body().contains("EmailsFormatConstraint"), refused.body());

            ((ObjectNode) notification.get("messageEventReceivers").get(0)).put("email", "rc-agreement@localhost");
            HttpResponse<String> put = messenger.rest("PUT", "/configuration", config.toString());
            assertEquals(204, put.statusCode(), put.body());

            Agreement agreement = context.getBean(IAgreementFactory.class).create();
            agreement.init(sender, partner, "Plain");
            agreement.setId("notemail");
            // The scheme nosuch matches no transport provider, which makes the send end with
            // TRANSPORT_PROVIDER_NOT_FOUND and raises the message event the receiver is configured
            // for.
            agreement.getCommunication("notemailA", "notemailB").setTransportURL("nosuch://notemail/in");
            agreement.save();

            Path folder = Files.createDirectories(context.getBean(IFolders.class).getWorkOutboundFolder().toPath().resolve("note-mail"));
            // Registration supplies the database id, the timestamp and the conversation id. The
            // new message copies these and gets its routing fields set by hand.
            XpMessage registered = context.getBean(MessageRegistrationService.class).registerMessageFromAdapter("noteadapter");
            XpMessage message = new XpMessage();
            message.setDatabaseId(registered.getDatabaseId());
            message.setRegistrationTimestamp(registered.getRegistrationTimestamp());
            message.setConversationDatabaseId(registered.getConversationDatabaseId());
            message.setMessageId("note-mail-1@note");
            message.setSenderInternalId("notemailA");
            message.setReceiverInternalId("notemailB");
            message.setAdapterId("noteadapter");
            message.setCurrentContentType("application/xml");
            message.setCurrentContentReferenceFolder(folder.toFile());
            message.setCurrentContentReference(Files.writeString(folder.resolve("payload.xml"), "<Note/>").toFile());
            // The result comes back at once, but the mail goes out later through the scheduled
            // sending; waitForIncomingEmail waits up to 20 seconds for one mail.
            SendToListenerResult result = context.getBean(SendToListener.class).handleMessage(message);
            assertEquals(SendToListenerResult.Result.TRANSPORT_PROVIDER_NOT_FOUND, result.getResult());

            assertTrue(smtp.waitForIncomingEmail(20000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("rc-agreement@localhost", mail.getAllRecipients()[0].toString());
            // The subject contains the message id set above.
            assertEquals("Notification for message note-mail-1@note", mail.getSubject());
            String body = GreenMailUtil.getBody(mail);
            // The body must contain both the event text and the provider error that names the
            // unknown URL.
            assertTrue(body.contains("Message could not be processed") && body.contains("No Transport provider found for nosuch://notemail/in"), body);
        }
        finally
        {
            // Restored first, so later tests get the original configuration even when an assertion
            // above has failed.
            messenger.rest("PUT", "/configuration", original);
            smtp.stop();
            context.getBean(Agreements.class).removeAgreement("notemail", false);
            context.getBean(Profiles.class).deleteProfile("notemailA");
            context.getBean(Profiles.class).deleteProfile("notemailB");
        }
    }
}
