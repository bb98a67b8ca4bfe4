/*
 * Exercises the archivers the configuration can choose. One is the database archive with its daily
 * clean-up and the timeout check of the archive queue. The other is the archive held by a
 * websocket adapter connected through MessengerConnection. archive builds a failed inbound
 * message, ages it and archives it, either directly or through a queue entry. awaitArchived and
 * archiveRows let tests here and in other classes wait for archiving and count stored archive
 * data. Each test saves the configuration and restores it in finally.
 */
package de.seldadex.xmlpipe.messenger.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

import com.fasterxml.jackson.databind.node.ObjectNode;

import de.callalor.xp.adapter.api.ArchiveHandler;
import de.callalor.xp.adapter.api.MessengerConnection;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.domainvalues.ArchiveReferenceId;
import de.callalor.xp.adapter.api.domainvalues.MessengerInstance;
import de.callalor.xp.adapter.api.messages.ArchiveDeleteMessage;
import de.callalor.xp.adapter.api.messages.ArchiveGetMessage;
import de.callalor.xp.adapter.api.messages.ArchiveGetResponse;
import de.callalor.xp.adapter.api.messages.ArchiveStoreMessage;
import de.callalor.xp.adapter.api.messages.ArchiveStoreResponse;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.ArchiveQueue;
import de.seldadex.xmlpipe.messenger.database.tables.ArchiveQueueDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * The archiver the settings choose: the database archive with its scheduled clean-up and the queue
 * timeout check, and the archive of a websocket adapter.
 */
public class ArchiveTest
{
    @TempDir
    Path tmp;

    @Test
    void databaseArchiveIsCleanedUpAndTimedOutQueueEntriesAreTakenOver() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        ApplicationContext context = messenger.getContext();
        String before = messenger.rest("GET", "/configuration", null).body();
        try
        {
            ObjectNode config = (ObjectNode) messenger.readJson(messenger.rest("GET", "/configuration", null));
            // archive is a node inside config, so every put on it changes the document that is
            // sent.
            ObjectNode archive = ((ObjectNode) config.get("archive")).put("archiverType", "WEB_SOCKET");
            // Choosing WEB_SOCKET without an adapterId is refused, and the error text is checked
            // word for word.
            assertEquals("AdapterId must be set for archiverType WEB_SOCKET",
                    messenger.readJson(messenger.rest("PUT", "/configuration", config.toString())).get("errorMessage").asText());

            // clean-up of entries older than 30 days, due at the messenger's time 3 seconds from now
            String cleanupTime = context.getBean(ReferenceDateTask.class).getReferenceOffsetDateTime().plusSeconds(3)
                    .format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            // maxAge 30 keeps the fresh entry and marks the 400-day-old one for removal once
            // cleanupTime is reached.
            archive.put("archiverType", "DATABASE").set("archiveCleanup",
                    config.objectNode().put("maxAge", 30).put("cleanupTime", cleanupTime).put("cleanupMaxRuntime", 0));
            assertEquals(204, messenger.rest("PUT", "/configuration", config.toString()).statusCode());

            // 400L * 86_400_000L is 34,560,000,000 ms; the L suffixes keep the product in long, as
            // it would overflow an int.
            long old = archive(context, "rb-archive-old", 400L * 86_400_000L, null);
            long fresh = archive(context, "rb-archive-fresh", 0, null);
            // The raw endpoint must still return the payload once it exists only in the archive.
            assertEquals("<rb>rb-archive-fresh</rb>", messenger.rest("GET", "/messages/" + fresh + "/raw", null).body());
            // The old entry is archived first, so its rows exist before the clean-up runs.
            assertTrue(archiveRows(context, old) > 0);
            // Polls up to 100 times, 100 ms apart, for the clean-up to remove the old rows.
            for (int i = 0; i < 100 && archiveRows(context, old) > 0; i++)
            {
                Thread.sleep(100);
            }
            assertEquals(0, archiveRows(context, old));
            assertTrue(archiveRows(context, fresh) > 0);

            // an entry another messenger claimed 20 minutes ago is reset by the timeout check and archived here
            long claimed = archive(context, "rb-archive-claimed", 0, new ArchiveQueue().setStatus(ArchiveQueueDAO.STATUS_ON_ARCHIVING)
                    .setMessengerId(99).setLastArchiveRun(OffsetDateTime.now().minusMinutes(20)).setEnqueueTime(OffsetDateTime.now()));
            assertTrue(archiveRows(context, claimed) > 0);
        }
        finally
        {
            messenger.rest("PUT", "/configuration", before);
        }
    }

    @Test
    void websocketAdapterReceivesTheArchive() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String before = messenger.rest("GET", "/configuration", null).body();
        // The handler's callbacks store, read and delete entries in this map, and the test reads
        // it afterwards.
        Map<String, byte[]> stored = new ConcurrentHashMap<>();
        MessengerConnection connection = MessengerConnection.newBuilder()
                .addMessengerInstance(MessengerInstance.create("127.0.0.1", TestMessenger.ADAPTER_INTERFACE_PORT, 1, 1, 1))
                .setAdapterInfo(AdapterInfo.newBuilder().setAdapterId("rb-archive-adapter").setAdapterVersion("1.0").setSupportArchiving(true).build())
                .setWorkFolder(tmp.toFile())
                .onArchiveMessageReceive(new ArchiveHandler()
                {
                    public ArchiveStoreResponse onMessage(ArchiveStoreMessage message)
                    {
                        try (var in = message.createInputStream())
                        {
                            // References are "rb-" plus the current map size, so the first store
                            // gets rb-0 and the next rb-1.
                            String reference = "rb-" + stored.size();
                            stored.put(reference, in.readAllBytes());
                            return ArchiveStoreResponse.newBuilder().setArchiveReference(new ArchiveReferenceId(reference)).build();
                        }
                        catch (IOException e)
                        {
                            // The handler methods cannot throw IOException, so read failures are
                            // wrapped in an unchecked exception.
                            throw new UncheckedIOException(e);
                        }
                    }

                    public ArchiveGetResponse onMessage(ArchiveGetMessage message)
                    {
                        byte[] data = stored.get(message.getArchiveReferenceId().getValue());
                        // The supplier returns a new stream over the same bytes each time it is
                        // called.
                        return ArchiveGetResponse.newBuilder().setInputStreamSupplier(() -> new java.io.ByteArrayInputStream(data)).build();
                    }

                    public void onMessage(ArchiveDeleteMessage message)
                    {
                        stored.remove(message.getArchiveReferenceId().getValue());
                    }
                })
                .build();
        try
        {
            ObjectNode config = (ObjectNode) messenger.readJson(messenger.rest("GET", "/configuration", null));
            ((ObjectNode) config.get("archive")).put("archiverType", "WEB_SOCKET").put("adapterId", "rb-archive-adapter");
            assertEquals(204, messenger.rest("PUT", "/configuration", config.toString()).statusCode());

            long id = archive(messenger.getContext(), "rb-archive-ws", 0, null);
            // The payload must reach the adapter's store unchanged and also come back through the
            // raw endpoint.
            assertTrue(stored.values().stream().anyMatch(data -> new String(data, StandardCharsets.UTF_8).equals("<rb>rb-archive-ws</rb>")));
            assertEquals("<rb>rb-archive-ws</rb>", messenger.rest("GET", "/messages/" + id + "/raw", null).body());
        }
        finally
        {
            messenger.rest("PUT", "/configuration", before);
            // The connection is closed only after the configuration has been restored.
            connection.close();
        }
    }

    /**
     * A failed inbound message, stored the way the listeners do it, aged by ageMillis, handed to the archive (or put into
     * the archive queue as given) and archived; returns its database id.
     */
    public static long archive(ApplicationContext context, String name, long ageMillis, ArchiveQueue queued) throws Exception
    {
        // Order of steps: register and save the message to get its id, upload its folder as work
        // data, and mark it failed. Then age it and optionally add the queue entry in one
        // transaction. Finally trigger archiving and wait for it.
        MessageDAO messageDAO = context.getBean(MessageDAO.class);
        XpMessage message = new XpMessage();
        // nanoTime keeps message ids distinct across calls with the same name.
        message.setMessageId(name + "-" + System.nanoTime());
        message.setInboundMessage(true);
        message.setAdapterId("NullAdapter");
        File folder = Files.createTempDirectory(name).toFile();
        Files.writeString(folder.toPath().resolve("payload_org.xml"), "<rb>" + name + "</rb>");
        message.setCurrentContentReferenceFolder(folder);
        message.setCurrentContentReference(new File(folder, "payload_org.xml"));
        messageDAO.registerMessage(message);
        messageDAO.saveXpMessage(message);
        long id = message.getDatabaseId();
        context.getBean(MessageWorkDataDAO.class).uploadDirectoryToDB(id, folder);
        context.getBean(MessageRegistrationService.class).logErrorAndSetFailedStatus(message, name + " failure");
        try (var em = context.getBean(HibernateSessionFactory.class).createNewEntityManager())
        {
            em.getTransaction().begin();
            // MESSAGE_TIME is moved back by ageMillis in the database; with 0 it stays as it is.
            em.createNativeQuery("UPDATE MESSAGE SET MESSAGE_TIME = MESSAGE_TIME - ?1 WHERE ID = ?2").setParameter(1, ageMillis).setParameter(2, id)
                    .executeUpdate();
            if (queued != null)
            {
                // The given entry gets this message's id and the failed flag, and is stored in the
                // same transaction as the aging.
                em.persist(queued.setMessageId(id).setFailedMessage(true));
            }
            em.getTransaction().commit();
        }
        // Without a queue entry the files are sent to the archive directly; with one, the expiry
        // check task is started by hand so it picks the entry up.
        if (queued == null)
        {
            context.getBean(ArchiveProcessor.class).sendFilesToArchive(id, true);
        }
        else
        {
            context.getBean(GlobalTaskManager.class).scheduleManualExecution(GlobalTaskType.ARCHIVE_QUEUE_EXPIRY_CHECK);
        }
        // awaitArchived only stops waiting, so the status is asserted separately afterwards.
        awaitArchived(messageDAO, id);
        assertEquals(MessageDAO.ARCHIVE_STATUS_ARCHIVED, messageDAO.getMessageInfo(id).getArchiveStatus());
        return id;
    }

    /** Waits up to 30 s for the message to be archived. */
    public static void awaitArchived(MessageDAO messageDAO, long id) throws Exception
    {
        // Up to 150 checks 200 ms apart, 30 s in all; on timeout it returns quietly and leaves the
        // check to the caller.
        for (int i = 0; i < 150 && messageDAO.getMessageInfo(id).getArchiveStatus() != MessageDAO.ARCHIVE_STATUS_ARCHIVED; i++)
        {
            Thread.sleep(200);
        }
    }

    private static long archiveRows(ApplicationContext context, long messageId)
    {
        try (var em = context.getBean(HibernateSessionFactory.class).createNewEntityManager())
        {
            // Counts archive data rows joined to the message's file references through
            // ARCHIVE_REFERENCE; zero means nothing of the message is left in the database
            // archive.
            return ((Number) em.createNativeQuery("SELECT COUNT(*) FROM MESSAGE_ARCHIVE_DATA d JOIN FILE_REF f ON f.ARCHIVE_REFERENCE = d.ID"
                    + " WHERE f.MESSAGE_ID = ?1").setParameter(1, messageId).getSingleResult()).longValue();
        }
    }
}
