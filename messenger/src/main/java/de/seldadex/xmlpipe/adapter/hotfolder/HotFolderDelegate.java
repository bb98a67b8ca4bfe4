/*
 * Receives backend messages for a single hot folder, writes them to disk, and keeps the partner
 * outbox subfolders in line with agreement and partner changes. Each receive method logs the
 * message, increments a counter, builds a file name strategy for the target folder, creates that
 * folder's parents, and then passes the message to the HotFolderInboundHandler. Any failure along
 * the way becomes an ADAPTER_REJECTED_MESSAGE result with a description, not an exception.
 * Settings are read from the HotFolderCfg in the constructor, and the three counters feed the HTML
 * status text.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.IAgreementEventListener;
import de.seldadex.xmlpipe.adapter.IPartnerEventListener;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.support.HotFolderCustomNameStrategy;
import de.seldadex.xmlpipe.adapter.hotfolder.support.HotFolderOriginalFileNameStrategy;
import de.seldadex.xmlpipe.adapter.hotfolder.support.IHotFolderFilenameStrategy;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.Assert;

public class HotFolderDelegate implements ISpecificAdapter, IAgreementEventListener, IPartnerEventListener {

    /**
     * Writes the received content; the delegate only prepares the strategy and maps errors into
     * results.
     */
    private final HotFolderInboundHandler inboundHandler;

    private String id;

    /** the configured number of receiving threads */
    private int parallelThread;

    /** the configured work folder */
    private File workFolder;

    private boolean supportAcknowledgements;

    private boolean supportAttachments;

    private HotFolderCfg hotfolderCfg;

    private Logger log;

    /**
     * Counts real and test messages together; it is incremented before any checks, so rejected
     * messages are included.
     */
    private final AtomicInteger numberOfReceivedMessages = new AtomicInteger();

    /**
     * Incremented only for real messages whose handler result is not MSG_SUCCESSFULLY_RECEIVED; it
     * is not incremented for failed test messages or ACKs, nor when the strategy could not be
     * built.
     */
    private final AtomicInteger numberOfReceivedFailed = new AtomicInteger();

    private final AtomicInteger numberOfReceivedAckMessages = new AtomicInteger();

    /**
     * ID, thread count, work folder and both support flags are snapshots taken here, while other
     * settings are read live from hotfolderCfg. A failure stops the copying at that step, leaving
     * the later fields, including hotfolderCfg and the logger, unset.
     */
    public HotFolderDelegate(final HotFolderInboundHandler inboundHandler, final HotFolderCfg hotfolderCfg) {
        this.inboundHandler = inboundHandler;
        try {
            id = hotfolderCfg.getAdapterID();

            parallelThread = hotfolderCfg.getNumberOfReceivingThreads();
            workFolder = hotfolderCfg.getWorkFolder();
            supportAcknowledgements = hotfolderCfg.isERPAcknowledgementEnabled();
            supportAttachments = hotfolderCfg.getSupportsAttachments();
            this.hotfolderCfg = hotfolderCfg;
            initializeLogger();
        } catch (Exception ex) {
            HotFolderUtil.logError(log, ex);
        }
    }

    /**
     * When one side of a new agreement is the configured local sender, creates an outbox subfolder
     * named after the other side; for example, local "A", remote "B" and sender ID "A" create
     * outbox/B. An agreement that does not involve the sender changes nothing.
     */
    @Override
    public void agreementAdded(final String localPartnerId, final String remotePartnerId) {
        if (isUsedSender(localPartnerId)) {
            try {
                HotFolderUtil.mkDir(true, hotfolderCfg.getOutboxFolder(), remotePartnerId);
            } catch (Exception ex) {
                HotFolderUtil.logError(log, ex);
            }
        } else if (isUsedSender(remotePartnerId)) {
            try {
                HotFolderUtil.mkDir(true, hotfolderCfg.getOutboxFolder(), localPartnerId);
            } catch (Exception ex) {
                HotFolderUtil.logError(log, ex);
            }
        }
    }

    /**
     * Mirrors agreementAdded by deleting the other partner's outbox subfolder.
     */
    @Override
    public void agreementDeleted(final String localPartnerId, final String remotePartnerId) {
        if (isUsedSender(localPartnerId)) {
            try {
                HotFolderUtil.deleteDir(hotfolderCfg.getOutboxFolder(), remotePartnerId);
            } catch (Exception ex) {
                HotFolderUtil.logError(log, ex);
            }
        } else if (isUsedSender(remotePartnerId)) {
            try {
                HotFolderUtil.deleteDir(hotfolderCfg.getOutboxFolder(), localPartnerId);
            } catch (Exception ex) {
                HotFolderUtil.logError(log, ex);
            }
        }
    }

    @Override
    public void agreementModified(final String localPartnerId, final String remotePartnerId) {
        // not supported
    }

    /**
     * Checks whether the given ID is the configured local sender, provided partner subfolders are used.
     */
    private boolean isUsedSender(final String senderId) {
        try {
            // With partner subfolders off, no ID counts as the sender, so both agreement handlers
            // do nothing. StringUtils.equals also treats two nulls as equal.
            if (!hotfolderCfg.getUsePartnerSubfolders()) {
                return false;
            }

            return StringUtils.equals(senderId, hotfolderCfg.getSenderLocalID());

        } catch (Exception ex) {
            HotFolderUtil.logError(log, ex);
        }
        return false;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getStatus() {
        return getHtmlStatus();
    }

    /**
     * Builds an HTML fragment with the adapter ID, the outbox path and the counters, such as
     * "Received 5 Messages (Failed 1)" followed by "Received 2 Acknowledgments.".
     */
    private String getHtmlStatus() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("<font class=\"font\" id=\"normal\" >&nbsp;&nbsp;Status for HotFolder '").append(getID()).append("':</font>").append("<br>").append(getStatusHtmlPart())
                .append("<font class=\"font\" id=\"content\" >&nbsp;&nbsp;Received ").append(numberOfReceivedMessages.get()).append(" Messages (Failed ").append(numberOfReceivedFailed.get())
                .append(")").append("</font>\n").append("<br>").append("<font class=\"font\" id=\"content\" >&nbsp;&nbsp;Received ").append(numberOfReceivedAckMessages.get())
                .append(" Acknowledgments.</font>\n");

        return buffer.toString();
    }

    /**
     * Returns an empty string if the outbox folder cannot be read, so the rest of the status still
     * renders.
     */
    private String getStatusHtmlPart() {
        String status = "";

        try {
            StringBuilder buffer = new StringBuilder();

            buffer.append("<font class=\"font\" id=\"content\" ><br>&nbsp;&nbsp;&nbsp;&nbsp;").append("Processor-").append(hotfolderCfg.getOutboxFolder().getAbsolutePath()).append(":")
                    .append("<br></font>\n");

            status = buffer.toString();

        } catch (Exception ex) {
            HotFolderUtil.logError(log, ex);
        }

        return status;
    }

    @Override
    public boolean supportsAcknowledgements() {
        return supportAcknowledgements;
    }

    @Override
    public boolean supportsAttachments() {
        return supportAttachments;
    }

    @Override
    public int getNumberOfParallelThreads() {
        return parallelThread;
    }

    // interface ISpecificAdapter

    @Override
    public MessageResult receiveMessage(final BackEndMessage message) {

        // Logged and counted before any validation, so every attempt shows in the status,
        // including rejected ones.
        logInput(message);
        numberOfReceivedMessages.incrementAndGet();

        // Create a strategy for the received messages and create all parent
        // folders

        IHotFolderFilenameStrategy strategy = null;

        try {
            strategy = createStrategyAndParentFolders(message);

        } catch (Exception e) {
            // Path failures, including the blank-setting assertions in
            // createStrategyAndParentFolders, are returned as a rejection and not thrown.
            String errorText = "Could not build file path for the receiving message: " + e.toString();
            HotFolderUtil.logError(log, errorText);
            MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            messageResult.appendToDescription(errorText);
            return messageResult;
        }

        try {
            MessageResult messageResult = inboundHandler.receiveMessage(log, hotfolderCfg, strategy, message);
            logOutput(true, messageResult, message);
            return messageResult;

        } catch (Exception e) {
            // An interruption gets its own text, and the thread's interrupt flag is set again
            // because catching InterruptedException clears it.
            String errorText = e instanceof InterruptedException ? "Delivery to adapter was interrupted" : "Could not receive message: " + e.toString();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            HotFolderUtil.logError(log, errorText);
            MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            messageResult.appendToDescription(errorText);
            return messageResult;
        }
    }

    /**
     * Follows receiveMessage but uses the handler's test path; it adds to the received count but
     * never to the failed count.
     */
    @Override
    public MessageResult receiveTestMessage(final BackEndMessage message) {

        logInput(message);
        numberOfReceivedMessages.incrementAndGet();

        // Create a strategy for the test messages and create all parent
        // folders

        IHotFolderFilenameStrategy strategy = null;

        try {
            strategy = createStrategyAndParentFolders(message);

        } catch (Exception e) {
            String errorText = "Could not build file path for the receiving test message: " + e.toString();
            HotFolderUtil.logError(log, errorText);
            MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            messageResult.appendToDescription(errorText);
            return messageResult;
        }

        try {
            MessageResult messageResult = inboundHandler.receiveTestMessage(log, hotfolderCfg, strategy, message);
            logOutput(false, messageResult, message);
            return messageResult;

        } catch (Exception e) {
            String errorText = "Could not receive test message: " + e.toString();
            HotFolderUtil.logError(log, errorText);
            MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            messageResult.appendToDescription(errorText);
            return messageResult;
        }
    }

    @Override
    public MessageResult receiveAcknowledgement(final BackEndMessage message) {

        logInput(message);
        // Acknowledgements have their own counter and, like test messages, never add to the failed
        // count.
        numberOfReceivedAckMessages.incrementAndGet();

        // Create a strategy for the acknowledgment messages and create all
        // parent folders

        IHotFolderFilenameStrategy strategy = null;

        try {
            strategy = createStrategyAndParentFolders(message);

        } catch (Exception e) {
            String errorText = "Could not build file path for the receiving ACK: " + e.toString();
            HotFolderUtil.logError(log, errorText);
            MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            messageResult.appendToDescription(errorText);
            return messageResult;
        }

        try {
            MessageResult messageResult = inboundHandler.receiveAcknowledgement(log, hotfolderCfg, strategy, message);
            logOutput(false, messageResult, message);
            return messageResult;

        } catch (Exception e) {
            String errorText = "Could not receive ACK: " + e.toString();
            HotFolderUtil.logError(log, errorText);
            MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            messageResult.appendToDescription(errorText);
            return messageResult;
        }
    }

    /**
     * Picks the target by message kind. Acknowledgements go to the ERP inbox, named after the
     * original file with an "ACK" prefix and ".xml" suffix; all other messages go to the inbox,
     * named by the configured pattern. Both folders are resolved through getRealPath, and a blank
     * setting fails an assertion before any folder is created.
     */
    private IHotFolderFilenameStrategy createStrategyAndParentFolders(final BackEndMessage message) throws BackEndMessageException, IllegalArgumentException, JAXBException {
        IHotFolderFilenameStrategy strategy = null;

        if (message.isAcknowledgement()) { // received ACK
            String ackFolder = hotfolderCfg.getERPInbox();

            Assert.isTrue(StringUtils.isNotBlank(ackFolder), "XML Inbox was null.");

            ackFolder = hotfolderCfg.getRealPath(ackFolder);

            strategy = new HotFolderOriginalFileNameStrategy(ackFolder, "ACK", ".xml");

            // The directories are created before the handler is called, so a failure here rejects
            // the message without reaching the handler.
            strategy.createParentFolders(message);

        } else { // received information only or real message
            String inboxPattern = hotfolderCfg.getInbox();

            Assert.isTrue(StringUtils.isNotBlank(inboxPattern), "Inbox Pattern is an important precondition. Inbox Pattern was null.");

            inboxPattern = hotfolderCfg.getRealPath(inboxPattern);

            String filenamePattern = hotfolderCfg.getFileNamePattern();

            Assert.isTrue(StringUtils.isNotBlank(filenamePattern), "Filename Pattern is an important precondition. Filename Pattern was null.");

            strategy = new HotFolderCustomNameStrategy(inboxPattern, filenamePattern);

            /*
             * Create the directory structure necessary to store the file
             */
            strategy.createParentFolders(message);

        }

        return strategy;
    }

    public File getWorkFolder() {
        return workFolder;
    }

    @Override
    public boolean doSelfCheck() {
        return true;
    }

    public String shutdown() {
        return "";
    }

    @Override
    public void partnerAdded(final String partnerId, final String displayName, final boolean isLocalPartner) {
        // do nothing on changes at existing partners
    }

    @Override
    public void partnerDeleted(final String partnerId, final String displayName, final boolean isLocalPartner) {
        // do nothing on changes at existing partners
    }

    /**
     * Acts only when partner subfolders are used and the partner ID really changed. If the renamed
     * partner is local and was the configured sender, the sender local ID is updated and saved. If
     * it is remote, its outbox subfolder is moved, e.g. outbox/OLD to outbox/NEW. Errors,
     * including FileUtils.moveDirectory refusing an existing destination, are only logged.
     */
    @Override
    public void partnerModified(final String partnerId, final String oldPartnerId, final String displayName, final boolean isLocalPartner) {
        try {
            if (!hotfolderCfg.getUsePartnerSubfolders()) {
                return; // we don't use partner subfolders so no need for
                        // checking partner settings
            }
            if (oldPartnerId.equals(partnerId)) {
                return; // only partner modified so no need to check subfolder
                        // settings
            }

            // we use subfolders for partner folders and partner ID changed
            // so now we change the subfolders too if necessary
            if (isLocalPartner) {
                String myPartner = hotfolderCfg.getSenderLocalID();
                if (oldPartnerId.equals(myPartner)) {
                    hotfolderCfg.setSenderLocalID(partnerId);
                    hotfolderCfg.save();
                }
            } else {
                // a non-local partner has been modified, so check for
                // existing outbox folder
                File oldPartnerOutbox = new File(hotfolderCfg.getOutboxFolder(), oldPartnerId);
                // If there is no folder for the old ID, there is nothing to move.
                if (!oldPartnerOutbox.exists() || !oldPartnerOutbox.isDirectory()) {
                    return; // for old partner ID no outbox folder exists
                }
                File newPartnerOutbox = new File(hotfolderCfg.getOutboxFolder(), partnerId);
                FileUtils.moveDirectory(oldPartnerOutbox, newPartnerOutbox);
            }

        } catch (Exception ex) {
            log.error(ex.getMessage());
        }
    }

    /**
     * Each adapter instance logs under its own category; for example, adapter ID "hf1" logs to
     * "HotFolder.hf1".
     */
    private void initializeLogger() throws AdapterException {
        try {
            String category = "HotFolder." + hotfolderCfg.getAdapterID();
            log = LogManager.getLogger(category);
        } catch (JAXBException ex) {
            HotFolderUtil.logError(log, ex);
            throw new AdapterException("Could not initialize the logger.", ex);
        }
    }

    private void logInput(final BackEndMessage message) {
        HotFolderUtil.logInfo(log, String.format("Receiving message '%s' from: %s to %s", message.getTransferIDText(), message.getSenderOrganisationText(), message.getReceiverOrganisationText()));
    }

    private void logOutput(final boolean isMessage, final MessageResult receivedMessage, final BackEndMessage message) {
        // Any result other than MSG_SUCCESSFULLY_RECEIVED is logged with its description;
        // successes produce no output here.
        if (!receivedMessage.equals(MessageResult.MSG_SUCCESSFULLY_RECEIVED)) {

            if (isMessage) {
                numberOfReceivedFailed.incrementAndGet();
            }
            HotFolderUtil.logError(log, String.format("Failed message '%s' cause: '%s' from: %s to %s", message.getTransferIDText(), receivedMessage.getDescription(),
                    message.getSenderOrganisationText(), message.getReceiverOrganisationText()));

        }
    }
}
