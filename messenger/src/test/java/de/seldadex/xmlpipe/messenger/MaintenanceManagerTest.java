/*
 * Drives MaintenanceManager only through the REST configuration of a TestMessenger and then polls
 * its flags. Windows switch on and off by the messenger's reference time rather than at the moment
 * of the call. The messenger part saves the configuration first and puts it back in finally. The
 * partner part stores a queued outbound row and removes both the row and the partner afterwards.
 * waitFor is the shared polling helper for both parts.
 */
package de.seldadex.xmlpipe.messenger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * Maintenance windows set through REST: the messenger's window switches maintenance on at its start and off at its end;
 * a partner's window holds back its queued messages until it ends.
 */
class MaintenanceManagerTest
{
    /**
     * Offset date-time with milliseconds, the form sent as startDate and endDate.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    @Test
    void maintenanceWindowsStartAndEnd() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        MaintenanceManager maintenance = messenger.getContext().getBean(MaintenanceManager.class);
        // Times come from ReferenceDateTask, not the local clock, since the windows are compared
        // against that time.
        OffsetDateTime now = messenger.getContext().getBean(ReferenceDateTask.class).getReferenceOffsetDateTime();
        String before = messenger.rest("GET", "/configuration", null).body();
        // the services that follow the flags are told when a window starts
        AtomicBoolean toldOfStart = new AtomicBoolean();
        // compareAndSet only changes false to true, so once a change with isTurnOffToPartners true
        // has been seen the flag stays set even when the window's end is reported later.
        maintenance.addMaintenanceChangeListener(m -> toldOfStart.compareAndSet(false, m.isTurnOffToPartners()));
        try
        {
            ObjectNode config = (ObjectNode) messenger.readJson(messenger.rest("GET", "/configuration", null));
            ArrayNode periods = ((ObjectNode) config.get("maintenance")).putArray("maintenancePeriods");
            // A start of now+4s and an end of now+2s puts the end before the start, which the PUT
            // must answer with 400.
            periods.addObject().put("startDate", now.plusSeconds(4).format(FORMAT)).put("endDate", now.plusSeconds(2).format(FORMAT));
            assertEquals(400, messenger.rest("PUT", "/configuration", config.toString()).statusCode());

            // read the time again: the calls above may take a while on a cold start
            OffsetDateTime soon = messenger.getContext().getBean(ReferenceDateTask.class).getReferenceOffsetDateTime().plusSeconds(3);
            // The window runs from about 3 to 5 seconds ahead; removeAll drops the rejected period
            // so only this one is sent.
            periods.removeAll().addObject().put("startDate", soon.format(FORMAT)).put("endDate", soon.plusSeconds(2).format(FORMAT))
                    .put("stopDeliveryToPartners", true).put("rejectIncomingMessages", true);
            assertEquals(204, messenger.rest("PUT", "/configuration", config.toString()).statusCode());
            // Right after the PUT the window has not begun yet, so maintenance is still off.
            assertFalse(maintenance.isMaintenanceMode());
            waitFor(maintenance::isTurnOffToPartners);
            waitFor(toldOfStart::get);
            // Only the two flags set in the period are on; outbound rejection and the adapter
            // switch stay off.
            assertTrue(maintenance.isRejectInboundMSGs() && !maintenance.isRejectOutboundMSGs() && !maintenance.isTurnOffToAdapters());
            waitFor(() -> !maintenance.isMaintenanceMode());
            // the ended window is dropped from the settings
            assertEquals(0, messenger.readJson(messenger.rest("GET", "/configuration", null)).get("maintenance").get("maintenancePeriods").size());
        }
        finally
        {
            messenger.rest("PUT", "/configuration", before);
        }

        String partner = PartnerRestTest.createPartner(messenger, true, "rb-mnt-remote");
        // The id is negative and taken from nanoTime, so it differs on each run; the same id
        // deletes the row in finally.
        OutboundQueueMessage queued = new OutboundQueueMessage(-System.nanoTime(), OutboundQueueMessageDAO.STATUS_ENQUEUED, partner, 0, now, null, null, null);
        HibernateSessionFactory database = messenger.getContext().getBean(HibernateSessionFactory.class);
        OutboundQueueMessageDAO queue = messenger.getContext().getBean(OutboundQueueMessageDAO.class);
        try
        {
            ObjectNode dto = (ObjectNode) messenger.readJson(messenger.rest("GET", "/partner/" + partner, null));
            OffsetDateTime start = messenger.getContext().getBean(ReferenceDateTask.class).getReferenceOffsetDateTime();
            // The period began one second before start and ends three seconds after it, so the
            // partner is already in maintenance when the row is stored.
            dto.putArray("maintenancePeriods").addObject().put("startDate", start.minusSeconds(1).format(FORMAT)).put("endDate", start.plusSeconds(3).format(FORMAT));
            assertEquals(200, messenger.rest("PUT", "/partner/remote/" + partner, dto.toString()).statusCode());
            try (var em = database.createNewEntityManager())
            {
                em.getTransaction().begin();
                em.persist(queued);
                em.getTransaction().commit();
            }
            // While the window lasts, the partner's queued row is held back; once the window ends,
            // the partner must appear in the list.
            assertFalse(queue.getReceiverWithQueuedMessages().contains(partner));
            waitFor(() -> queue.getReceiverWithQueuedMessages().contains(partner));
        }
        finally
        {
            try (var em = database.createNewEntityManager())
            {
                em.getTransaction().begin();
                em.createQuery("DELETE FROM OutboundQueueMessage WHERE messageId = :id").setParameter("id", queued.getMessageId()).executeUpdate();
                em.getTransaction().commit();
            }
            messenger.rest("DELETE", "/partner/" + partner, null);
        }
    }

    private interface Condition
    {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception
    {
        // Up to 100 tries 100 ms apart, about 10 s; the final assertTrue checks once more so a
        // timeout fails the test.
        for (int i = 0; i < 100 && !condition.holds(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.holds());
    }
}
