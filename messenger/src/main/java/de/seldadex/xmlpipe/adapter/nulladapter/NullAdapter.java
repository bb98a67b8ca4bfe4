/*
 * An internal adapter that is its own message handler and status-request handler, so every call
 * reaches one instance and one shared counter. start registers the adapter once through
 * AdapterInfoDAO, using an InternalAdapterInfo built from this object. onMessage raises the
 * counter and answers each message, and getStatus reads that counter. getAdapterInfo advertises
 * inbound messages only, which matches the two handler getters that return null.
 */
package de.seldadex.xmlpipe.adapter.nulladapter;

import de.callalor.api.InternalAdapterInfo;
import de.callalor.api.internal.InternalAdapter;
import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.domainvalues.InboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.messages.InboundMessage;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Accepts every inbound message, counts it and discards it, answering with SUCCESS.
 */
public class NullAdapter implements InternalAdapter, MessageHandler, AdapterStatusRequestHandler {

    public static final String ID = "NullAdapter";
    /**
     * The logger name is "Messenger." plus ID, so it reads "Messenger.NullAdapter".
     */
    private static final Logger LOG = LogManager.getLogger("Messenger." + ID);

    private final AdapterInfoDAO adapterInfoDAO;

    /**
     * Written only inside the synchronized start and stop; onMessage never checks it.
     */
    private volatile boolean running;
    /**
     * Incremented in onMessage without locking and never reset, so the count survives stop and a
     * later start.
     */
    private final AtomicInteger numberOfReceivedMessages = new AtomicInteger();

    public NullAdapter(final AdapterInfoDAO adapterInfoDAO) {
        this.adapterInfoDAO = adapterInfoDAO;
    }

    @Override
    public synchronized void start() throws Exception {
        // Repeated starts are no-ops. start and stop are synchronized with each other.
        if (running) {
            return;
        }
        LOG.info("Initializing.");
        // Set before registering and cleared again on DbException, so a failed start can be
        // retried.
        running = true;

        try {
            // On success, running stays true and a later start returns at once without registering
            // again.
            adapterInfoDAO.addAdapter(new InternalAdapterInfo(this));
        } catch (DbException e) {
            running = false;
            // The DbException is kept as the cause, so callers see the database failure behind the
            // AdapterException.
            throw new AdapterException(
                    "Could not register " + ID + ".",
                    e
            );
        }

        LOG.info("Finished init.");
    }

    @Override
    public synchronized void stop() {
        // Runs even when the adapter was never started; it then only logs.
        running = false;
        LOG.info("Stopped {}.", ID);
    }

    @Override
    public AdapterInfo getAdapterInfo() {
        // A new AdapterInfo is built on each call. Status-update and error-notification support
        // are false, matching the null handlers below.
        return AdapterInfo.newBuilder()
                .setAdapterId(ID)
                .setAdapterVersion(Constants.getXP_VERSION())
                .setProcessingTimeout(30)
                .setSupportStatusUpdate(false)
                .setSupportErrorNotification(false)
                .setSupportInboundMessage(true)
                .build();
    }

    @Override
    public InboundMessageStatusUpdate onMessage(InboundMessage message) {
        // A null message fails here, before the counter moves, so it is not counted.
        InboundMetaData inboundMetaData = message.getInboundMetaData();

        numberOfReceivedMessages.incrementAndGet();

        LOG.debug("Discarded inbound message {}.", inboundMetaData.getMessageId().getStringValue());

        // The reply wraps the same message object it received.
        return InboundMessageStatusUpdate.newBuilder()
                .setInboundMessage(message)
                .setStatus(InboundStatusEnum.SUCCESS)
                .setStatusText("Message received.")
                .build();
    }

    @Override
    public String onAdapterStatusRequest() {
        return getStatus();
    }

    @Override
    public MessageHandler getMessageHandler() {
        // Returning this makes onMessage and getStatus share the same counter.
        return this;
    }

    @Override
    public AdapterStatusRequestHandler getAdapterStatusRequestHandler() {
        return this;
    }

    @Override
    public OutboundMessageStatusUpdateHandler getOutboundMessageStatusUpdateHandler() {
        // the null adapter does not want to receive outbound status updates
        return null;
    }

    @Override
    public ErrorNotificationHandler getErrorNotificationHandler() {
        // the null adapter does not want to receive error notifications
        return null;
    }

    public String getID() {
        return ID;
    }

    public String getStatus() {
        // The status text contains an HTML line break.
        return ID + " is ready.<br/>Received " + numberOfReceivedMessages.get() + " Messages.";
    }

    public String shutdown() {
        // Only clears running. The registration made in start stays in adapterInfoDAO.
        stop();
        // Always returns the same text, since stop reports no failure.
        return "Shutdown ok.";
    }
}
