/*
 * Starts a local GreenMail IMAP server, delivers one mail to a mailbox, points the messenger's
 * mail settings at it and runs the mail listener once on the test thread. It then inspects the
 * server's store to check that the mail was neither marked seen nor deleted, which shows that an
 * unactivated messenger does not read the inbox.
 */
package de.seldadex.xmlpipe.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.server.TestMessenger;

class MailListenerTest
{
    @Test
    void leavesTheInboxUnreadWhileNotActivated() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        MessengerConfig config = messenger.getContext().getBean(MessengerConfig.class);
        MailListener listener = messenger.getContext().getBean(MailListener.class);
        GreenMail mail = new GreenMail(new ServerSetup(TestMessenger.PORT_BASE + 94, "127.0.0.1", ServerSetup.PROTOCOL_IMAP));
        mail.start();
        String host = config.getMailServerHost();
        try
        {
            // The login and password given here are the ones configured for the listener below.
            GreenMailUser user = mail.setUser("as1@example.org", "as1", "inbox-pw");
            MimeMessage as1 = new MimeMessage(Session.getInstance(new java.util.Properties()));
            as1.setFrom(new InternetAddress("partner@example.org"));
            as1.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress("as1@example.org"));
            as1.setSubject("AS1");
            as1.setContent("<order>4711</order>", "application/xml");
            as1.saveChanges();
            // deliver places the mail straight into the inbox without going through SMTP.
            user.deliver(as1);
            // Flags are read from GreenMail's own store rather than through an IMAP session, so
            // checking them does not touch the mail.
            ImapHostManager imap = mail.getManagers().getImapHostManager();

            config.setMailServerProtocol("imap");
            // The port is part of the host setting, written as host:port.
            config.setMailServerHost("127.0.0.1:" + (TestMessenger.PORT_BASE + 94));
            config.setMailServerUser("as1");
            config.setMailServerPassword("inbox-pw");
            // run() is called directly, so it has finished before the assertions run.
            listener.run();
            // without an activation the inbox is not read: the mail stays unread and is not deleted
            List<StoredMessage> inbox = imap.getInbox(user).getMessages();
            assertEquals(1, inbox.size());
            assertFalse(inbox.get(0).getFlags().contains(Flags.Flag.SEEN));
            assertFalse(inbox.get(0).getFlags().contains(Flags.Flag.DELETED));
        }
        finally
        {
            // Only the host is restored here; the server is stopped even when an assertion fails.
            config.setMailServerHost(host);
            mail.stop();
        }
    }
}
