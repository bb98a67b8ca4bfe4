/*
 * Checks that a system event sent through SystemEventNotifier arrives as a mail, with the
 * configured subject, on a local GreenMail SMTP server. The configuration is read and changed over
 * REST, and finally puts the original back and stops the server.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.server.TestMessenger;

import jakarta.mail.internet.MimeMessage;

/** A system event reaches its configured receiver as a mail through the scheduled SMTP sending. */
class SystemEmailNotificationTest
{
    @Test
    void systemEventMailArrivesAtSmtpServer() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // A free port is chosen at start and written into the outbound host as localhost:port.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        String original = messenger.rest("GET", "/configuration", null).body();
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode config = (ObjectNode) mapper.readTree(original);
        try
        {
            config.set("email", mapper.readTree("{\"outbound\":{\"from\":\"messenger@localhost\",\"protocol\":\"SMTP\",\"host\":\"localhost:"
                    + smtp.getSmtp().getPort() + "\"}}"));
            ObjectNode notification = (ObjectNode) config.get("emailNotification");
            // A system event receiver also lists its events under messageEventIds; here it listens
            // only to ACTIVATION_SERVER_UNREACHABLE.
            notification.set("systemEventReceivers", mapper.readTree("[{\"email\":\"rc-events@localhost\",\"subject\":\"rc-event-subject\","
                    + "\"messageEventIds\":[\"ACTIVATION_SERVER_UNREACHABLE\"]}]"));
            var put = messenger.rest("PUT", "/configuration", config.toString());
            assertEquals(204, put.statusCode(), put.body());

            // The event is sent directly; the mail goes out later, so the test waits up to 20
            // seconds for one mail.
            messenger.getContext().getBean(SystemEventNotifier.class).sendNotification(SystemEvent.ACTIVATION_SERVER_UNREACHABLE, "rc-event-text");
            assertTrue(smtp.waitForIncomingEmail(20000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("rc-events@localhost", mail.getAllRecipients()[0].toString());
            assertEquals("rc-event-subject", mail.getSubject());
            // The text passed with the event must appear in the mail body.
            assertTrue(GreenMailUtil.getBody(mail).contains("rc-event-text"), GreenMailUtil.getBody(mail));
        }
        finally
        {
            // The saved JSON is put back before the server stops, so the configuration does not
            // keep pointing at a port that is gone.
            messenger.rest("PUT", "/configuration", original);
            smtp.stop();
        }
    }
}
