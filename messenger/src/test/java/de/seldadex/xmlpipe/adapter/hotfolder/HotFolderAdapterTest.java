/*
 * Two tests: a round trip through a hot folder created over REST in temporary folders, and a unit
 * check of CustomNameBuilder. The round trip waits for the adapter to create its outbox, drops a
 * file there and waits for it in the failed folder and for one ACK file. It then calls the adapter
 * access directly with a hand-built XpMessage and expects the payload in the inbox under the
 * configured pattern. waitFor polls for each file, and the finally block deletes the adapter over
 * REST.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.seldadex.xmlpipe.adapter.hotfolder.support.CustomNameBuilder;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * A hot folder configured through REST picks up a file from its outbox, hands it to the messenger
 * (refused by the licence check, answered with an ACK file and the file moved to the failed
 * folder) and writes an inbound message into its inbox under its filename pattern.
 */
class HotFolderAdapterTest
{
    /**
     * A fresh folder for each test, which JUnit removes afterwards, so earlier runs leave no files
     * behind.
     */
    @TempDir
    Path tmp;

    @Test
    void outboxFileIsSentAndInboundMessageLandsInInbox() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String id = "hf-test";
        // With sender hf-a, receiver hf-b and original filename invoice.xml, the pattern gives
        // hf-a_hf-b_invoice.xml, the name checked at the end; scanInterval 1 keeps the waits
        // short.
        String body = "{\"adapterId\":\"" + id + "\",\"inboxFolder\":\"" + tmp.resolve("in") + "\",\"outboxFolder\":\"" + tmp.resolve("out")
                + "\",\"failedFolder\":\"" + tmp.resolve("failed") + "\",\"workFolder\":\"" + tmp.resolve("work")
                + "\",\"supportsAttachments\":false,\"scanInterval\":1,\"xmlAcknowledgementEnabled\":true,\"xmlAcknowledgementFolder\":\""
                + tmp.resolve("ack") + "\",\"usePartnerSubFolders\":false,\"numberOfReceivingThreads\":1,\"numberOfSendingThreads\":1,"
                + "\"saveWithBackEndEnvelope\":false,\"fileNamePattern\":\"%sender%_%receiver%_%original_filename%.%original_extension%\",\"fileProcessing\":\"AUTODETECT\"}";
        // The adapter exists only after this 201, which is why the try and its deleting finally
        // start afterwards.
        assertEquals(201, messenger.rest("POST", "/hotfolders", body).statusCode());
        // the same adapter id a second time: the adapter absence check answers
        assertEquals(400, messenger.rest("POST", "/hotfolders", body).statusCode());
        try
        {
            Path outbox = tmp.resolve("out");
            // The test never creates the outbox; Files.writeString does not create parent folders,
            // so it must wait for the adapter to make it.
            waitFor(outbox);
            Files.writeString(outbox.resolve("order1.xml"), "<Order><Id>1</Id></Order>");
            // The file showing up in the failed folder proves the adapter picked it up and the
            // messenger refused it.
            waitFor(tmp.resolve("failed/order1.xml"));
            waitFor(tmp.resolve("ack"));
            File[] acks = tmp.resolve("ack").toFile().listFiles();
            // Exactly one ACK is expected for the single refused file.
            assertEquals(1, acks.length);
            String ack = Files.readString(acks[0].toPath());
            assertTrue(ack.contains("<OverallResultCode>Error</OverallResultCode>") && ack.contains("Not activated/licensed"), ack);

            // behind the licence check: the messenger's own delivery to the adapter
            Path payload = Files.writeString(tmp.resolve("payload.xml"), "<Invoice/>");
            XpMessage message = new XpMessage();
            // nanoTime gives an id unlikely to repeat between runs.
            message.setDatabaseId(System.nanoTime());
            message.setMessageId("hf-inbound-1");
            message.setSenderInternalId("hf-a");
            message.setReceiverInternalId("hf-b");
            message.setMessageType("Invoice");
            message.setMessageTimestamp(new Date());
            message.setRegistrationTimestamp(new Date());
            // The pattern splits this name into invoice and xml for its two original-name
            // placeholders.
            message.setProcessingDirective("OriginalFilename", "invoice.xml");
            // The adapter reads the payload from this file, so the inbox file must hold
            // "<Invoice/>".
            message.setCurrentContentReference(payload.toFile());
            message.setAdapterId(id);
            var info = messenger.getContext().getBean(AdapterInfoDAO.class).getAdapter(id);
            // Access comes from the stored adapter record, so the delivery uses the folders set
            // over REST.
            var access = messenger.getContext().getBean(AdapterAccessFactory.class).getAdapterAccess(info);
            assertTrue(access.sendInboundDocument(new XpInboundMessage(message), tmp.toFile()).getDescription().startsWith("Payload stored"));
            assertEquals("<Invoice/>", Files.readString(tmp.resolve("in/hf-a_hf-b_invoice.xml")));
        }
        finally
        {
            // The delete response is not checked, so a failure here does not hide an earlier
            // assertion error.
            messenger.rest("DELETE", "/hotfolders/" + id, null);
        }
    }

    @Test
    void originalFilenameWithDollarSignIsKept() throws Exception
    {
        BackEndMessage message = new BackEndMessage("data".getBytes(), false);
        message.addProcessingDirective("OriginalFilename", "invoice$1.xml");
        // "$1" is group-reference syntax in java.util.regex replacements; the expected name keeps
        // it as written, with "invoice$1" and "xml" from splitting at the last dot.
        assertEquals("invoice$1.xml", new CustomNameBuilder("%original_filename%.%original_extension%").build(message));
    }

    /**
     * Polls every 200 ms up to 100 times, about 20 seconds, then fails with the missing path in
     * the message.
     */
    private static void waitFor(Path path) throws InterruptedException
    {
        for (int i = 0; i < 100 && !Files.exists(path); i++)
        {
            Thread.sleep(200);
        }
        assertTrue(Files.exists(path), path + " missing");
    }
}
