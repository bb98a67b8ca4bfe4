/*
 * Drives one archived failed inbound message through the message monitor and message REST
 * endpoints in a fixed order, then checks a partner filter longer than the monitor's cap. The
 * first test depends on that order: the log info set by PUT is what the later search filters on,
 * the status toggle turns FAILED into RESOLVED, and the hand-over to an adapter must finish before
 * DELETE is accepted. Both tests use the one shared messenger from TestMessenger.get(), so
 * partners made here are removed in finally.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import com.fasterxml.jackson.databind.JsonNode;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.archive.ArchiveTest;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * A failed inbound message, stored and archived the way the listeners do it, is found, shown, edited,
 * toggled, handed to an adapter and deleted through /messagemonitor and /messages.
 */
class MessageMonitorRestTest
{
    @Test
    void failedInboundMessageThroughMonitorAndMessages() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        ApplicationContext context = messenger.getContext();
        MessageDAO messageDAO = context.getBean(MessageDAO.class);

        // ArchiveTest.archive stores the message the way the listeners do and returns its database
        // id, which is also the name of the archive folder looked for below.
        long id = ArchiveTest.archive(context, "rc-message", 0, null);
        // the file system archiver wrote the message folder under the configured failed-messages archive
        try (var archived = Files.walk(context.getBean(IFolders.class).getArchiveFailedFolder().toPath())) {
            assertTrue(archived.anyMatch(p -> p.endsWith(String.valueOf(id)) && Files.isDirectory(p)));
        }

        // The filter matches the message id string stored for this database id, so the count is 1
        // here and 0 after the delete at the end.
        String filter = "{\"messageId\":\"" + messageDAO.getMessageInfo(id).getMessageId() + "\"}";
        JsonNode found = messenger.readJson(messenger.rest("POST", "/messagemonitor/findmessages", filter));
        assertEquals(1, found.get("totalResultCount").asInt());
        assertEquals("FAILED", found.get("messages").get(0).get("status").asText());
        assertEquals("OK", found.get("messages").get(0).get("archiveStatus").asText());
        // A page size of zero is refused with 400 rather than answered with an empty page.
        assertEquals(400, messenger.rest("POST", "/messagemonitor/findmessages", "{\"pageSize\":0}").statusCode());

        assertEquals("<rb>rc-message</rb>", messenger.rest("GET", "/messages/" + id + "/raw", null).body());
        assertTrue(messenger.rest("GET", "/messages/" + id + "/html", null).body().contains("<title>rb</title>"));
        JsonNode detail = messenger.readJson(messenger.rest("GET", "/messages/" + id + "/detail", null));
        assertTrue(detail.get("messageArtifacts").toString().contains("RAW_PAYLOAD"), detail.toString());
        assertTrue(detail.get("messageLogs").toString().contains("rc-message failure"), detail.toString());
        assertTrue(messenger.rest("GET", "/messages/" + id + "/backendxml", null).body().contains("ArchiverException"));

        assertEquals(204, messenger.rest("PUT", "/messages/" + id + "/logInfo", "rc-info").statusCode());
        // A 129-character log info is refused with 400, so the stored value is still "rc-info"
        // when the search below filters on it.
        assertEquals(400, messenger.rest("PUT", "/messages/" + id + "/logInfo", "x".repeat(129)).statusCode());
        // The toggle is a GET answering 200; the search that follows reads the flipped status
        // back.
        assertEquals(200, messenger.rest("GET", "/messagemonitor/toggleMessageStatus/" + id, null).statusCode());
        found = messenger.readJson(messenger.rest("POST", "/messagemonitor/findmessages",
                "{\"logInfo\":\"rc-info\",\"messageCategories\":[\"PRODUCTION\"],\"sortFields\":[{\"field\":\"logInfo\",\"order\":1}]}"));
        assertEquals("RESOLVED", found.get("messages").get(0).get("status").asText());

        String deliver = "{\"messageId\":" + id + ",\"adapterId\":\"TestAdapter\"}";
        // Delivery answers 204 at once while the inbound queue hands the message on later, which
        // is why the delete below is retried.
        assertEquals(204, messenger.rest("POST", "/messagemonitor/delivertoaddapter", deliver).statusCode());
        // Only the status code of the statistics answer is checked, not its content.
        assertEquals(200, messenger.rest("GET", "/statistics/messages", null).statusCode());

        // a message is not deleted while it is in delivery (400); the inbound queue hands it on asynchronously
        int deleted = 400;
        // Up to 60 tries with 500 ms pauses give the delivery about 30 seconds; the loop stops at
        // the first answer other than 400, and the assertion requires that answer to be 204.
        for (int i = 0; i < 60 && deleted == 400; i++) {
            deleted = messenger.rest("DELETE", "/messages/" + id, null).statusCode();
            if (deleted == 400) {
                Thread.sleep(500);
            }
        }
        assertEquals(204, deleted);
        assertEquals(0, messenger.readJson(messenger.rest("POST", "/messagemonitor/findmessages", filter)).get("totalResultCount").asInt());
        // Once deleted, the detail of the id answers 403.
        assertEquals(403, messenger.rest("GET", "/messages/" + id + "/detail", null).statusCode());
    }

    @Test
    void partnerFilterAboveTheCapFindsMessagesWithOneRequestedPartner() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        ApplicationContext context = messenger.getContext();
        // The two partners get opposite flags; only "requested" is named in the filter below.
        String requested = PartnerRestTest.createPartner(messenger, true, "rc-mm-requested");
        String other = PartnerRestTest.createPartner(messenger, false, "rc-mm-other");
        try
        {
            long id = ArchiveTest.archive(context, "rc-mm-partners", 0, null);
            try (var em = context.getBean(HibernateSessionFactory.class).createNewEntityManager())
            {
                em.getTransaction().begin();
                // The native update makes the other partner the sender and the requested one the
                // receiver, so only the receiver can match the filter.
                em.createNativeQuery("UPDATE MESSAGE SET SENDER_ID = ?1, RECEIVER_ID = ?2 WHERE ID = ?3")
                        .setParameter(1, other).setParameter(2, requested).setParameter(3, id).executeUpdate();
                em.getTransaction().commit();
            }
            // more partner ids than the cap of the message monitor: the filter is turned into its complement
            String partnerIds = IntStream.range(0, 100).mapToObj(i -> "\"rc-mm-none-" + i + "\"").collect(Collectors.joining(","));
            String filter = "{\"messageId\":\"" + context.getBean(MessageDAO.class).getMessageInfo(id).getMessageId()
                    + "\",\"remotePartnerIds\":[\"" + requested + "\"," + partnerIds + "]}";
            // The message id limits the search to this one message, so 1 shows the requested
            // receiver still matches after the filter is inverted, and 0 would show it was lost.
            assertEquals(1, messenger.readJson(messenger.rest("POST", "/messagemonitor/findmessages", filter)).get("totalResultCount").asInt());
        }
        finally
        {
            // Runs even when an assertion failed; the answers of the deletes are not checked.
            messenger.rest("DELETE", "/partner/" + requested, null);
            messenger.rest("DELETE", "/partner/" + other, null);
        }
    }
}
