/*
 * Turns files picked up from a hot folder into backend messages and hands them to a backend
 * adapter, reporting the outcome as a boolean instead of throwing. Each public sendMessage builds
 * a BackEndMessage through the injected HotFolderAdapterIntegration, resolves the adapter whose ID
 * the configuration names, and passes both to the private sendMessage overload. When a send fails
 * and ERP acknowledgements are enabled, that overload writes an error acknowledgement XML file
 * into the configured ERP inbox. All threads using one service instance share a single lock while
 * writing these files.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.support.HotFolderOriginalFileNameStrategy;
import de.seldadex.xmlpipe.adapter.hotfolder.support.IHotFolderFilenameStrategy;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.XpAcknowledgment;

import java.io.File;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public class HotFolderAdapterService {

    /**
     * Overall result set on each acknowledgement this class generates.
     */
    private static final String ERROR = "Error";

    /**
     * Must be injected through the setter before any send, because both public sendMessage methods
     * call createMessage on it; if it is missing, the NullPointerException is caught there and the
     * send returns false.
     */
    private HotFolderAdapterIntegration hotFolderAdapterIntegration;

    /** Object helper for synchronize parallel access */
    private final Object objectHelper = new Object();

    /**
     * Variant that also stamps sender and receiver organisations on the message. getSender yields
     * null unless partner subfolders are enabled, so with subfolders off the blank-sender
     * assertion fails, the error is logged and false is returned. A null file fails the first
     * assertion, which sits outside the try, so that IllegalArgumentException reaches the caller.
     */
    public boolean sendMessage(final HotFolderAdapter hotFolderAdapter, final HotFolderMessageType type, final HotFolderCfg configuration, final String receiverId, final File msg, final Collection<File> attachments) {
        Assert.notNull(msg, "File should not be null");
        BackEndMessage message = null;
        try {
            String senderId = getSender(configuration);
            Assert.isTrue(StringUtils.isNotBlank(senderId), "SenderId should not be null");

            GenericAdapter adapter = getAdapter(hotFolderAdapter, configuration);
            message = getHotFolderAdapterIntegration().createMessage(type, msg, attachments);
            // A null from createMessage counts as a failed send, without a log entry.
            if (message == null) {
                return false;
            }

            message.setSenderOrganisation(senderId);
            message.setReceiverOrganisation(receiverId);
            return sendMessage(adapter, configuration, message);

        } catch (final Exception ex) {
            HotFolderAdapter.LOG.error(ex.getMessage());
        }
        return false;
    }

    /**
     * Same flow without touching sender or receiver, so the message keeps the organisations
     * createMessage gave it.
     */
    public boolean sendMessage(final HotFolderAdapter hotFolderAdapter, final HotFolderMessageType type, final HotFolderCfg configuration, final File msg, final Collection<File> attachments) {
        Assert.notNull(msg, "File should not be null");
        BackEndMessage message = null;
        try {
            GenericAdapter adapter = getAdapter(hotFolderAdapter, configuration);
            message = getHotFolderAdapterIntegration().createMessage(type, msg, attachments);
            if (message == null) {
                return false;
            }

            return sendMessage(adapter, configuration, message);

        } catch (final Exception ex) {
            HotFolderAdapter.LOG.error(ex.getMessage());
        }
        return false;
    }

    /**
     * Returns sender based on the UsePartnerSubfolders parameter.
     *  <code>true</code>: { SenderLocalID }, <code>false</code>: { null }
     * @param configuration
     * @throws Exception
     */
    private String getSender(final HotFolderCfg configuration) throws Exception {
        if (configuration.getUsePartnerSubfolders()) {
            return configuration.getSenderLocalID();
        }
        return null;
    }

    /**
     * A null configuration or an ID the HotFolderAdapter cannot resolve fails an assertion, and
     * the public callers turn that into false.
     */
    private GenericAdapter getAdapter(final HotFolderAdapter hotFolderAdapter, final HotFolderCfg configuration) throws Exception {
        Assert.notNull(configuration, "Configuration should not be null");
        String adapterId = configuration.getAdapterID();
        GenericAdapter adapter = hotFolderAdapter.provideAdapter(adapterId);
        Assert.notNull(adapter, "Adapter should not be null");
        return adapter;
    }

    /**
     * Returns true only when the adapter reports MSG_SUCCESSFULLY_SEND; every other result, and
     * any exception from the adapter or the steps below, gives false.
     */
    private boolean sendMessage(final GenericAdapter adapter, final HotFolderCfg hotFolderCfg, final BackEndMessage msg) {
        MessageResult messageResult = null;
        try {
            messageResult = adapter.sendMessage(msg);

            String originalFileName = msg.getProcessingDirectiveAsString("OriginalFilename");
            // The result's message time is read as epoch milliseconds; a non-numeric value throws
            // here, before the success check, and ends in the outer catch with false.
            Date time = new Date(Long.parseLong(messageResult.getMessageTime()));
            // Set before the result is checked, so the adapter's message ID is stored on the
            // message for both outcomes.
            msg.setTransferID(messageResult.getMessageId());

            if (messageResult.equals(MessageResult.MSG_SUCCESSFULLY_SEND)) {
                HotFolderAdapter.LOG.info("Message successfully sent. Payload file name: {}", msg.getSourceFile().getAbsolutePath());
                return true;
            } else {
                HotFolderAdapter.LOG.error("Message could not be sent. Payload file name: {}, Reason: {}", msg.getSourceFile().getAbsolutePath(), messageResult.getDescription());
            }

            if (hotFolderCfg.isERPAcknowledgementEnabled()) {

                String messageReference = messageResult.getMessageId();
                // Without an adapter message ID, the reference is built from the file name and
                // time; for example, "order.xml" at 1700000000000 ms gives
                // "order.xml-1700000000000".
                if (StringUtils.isBlank(messageReference)) {
                    messageReference = String.format("%s-%s", originalFileName, time.getTime());
                }

                // Same parts with an "ACK" prefix, e.g. "ACK-order.xml-1700000000000".
                String ackMessageId = String.format("%s-%s-%s", "ACK", originalFileName, time.getTime());
                XpAcknowledgment ack = new XpAcknowledgment(ackMessageId, time, messageReference);
                ack.setOverallResult(ERROR);
                ack.setMessageTime(time);

                ack.addError(String.valueOf(messageResult.getXpCode()), messageResult.getDescription());

                // Held across name resolution, writing and renaming, so concurrent failures do not
                // interleave their work in the ACK folder.
                synchronized (objectHelper) {

                    File tmpAckFile = null;

                    try {

                        // save as HotFolder
                        String ackFolderPattern = hotFolderCfg.getRealPath(hotFolderCfg.getERPInbox());
                        IHotFolderFilenameStrategy strategy = new HotFolderOriginalFileNameStrategy(ackFolderPattern, "ACK", ".xml");

                        // swap sender and receiver for Acks

                        String senderId = msg.getSenderOrganisationText();
                        // The swap changes msg itself, so the file name strategy sees the
                        // acknowledgement's direction, and the caller's message keeps the
                        // exchanged parties after this returns.
                        msg.setSenderOrganisation(msg.getReceiverOrganisationText());
                        msg.setReceiverOrganisation(senderId);

                        File ackFile = strategy.getFile(msg);

                        // The acknowledgement is first written under a ".hfa" suffix and then
                        // renamed, so a file with the final name appears only once it has been
                        // fully written.
                        tmpAckFile = new File(ackFile.getAbsolutePath() + ".hfa");

                        // ensure destination folder
                        File ackFolder = tmpAckFile.getParentFile();

                        // If the folder is missing and cannot be created, no acknowledgement is
                        // written; only the error is logged.
                        if (!ackFolder.exists() && !ackFolder.mkdirs()) {
                            HotFolderAdapter.LOG.error("ackFolder {} could not be created.", ackFolder.getAbsolutePath());
                        } else {

                            // saveToDisk returns the file it wrote, and that file replaces the
                            // temporary reference so the finally block checks what actually
                            // exists.
                            tmpAckFile = ack.saveToDisk(tmpAckFile.getParentFile(), tmpAckFile.getName());

                            if (tmpAckFile.renameTo(ackFile)) {
                                HotFolderAdapter.LOG.info(String.format("Generated ACK saved to: [%s].", ackFile.getAbsolutePath()));
                            } else {
                                String errorText = "Could not rename file of generated ACK to '" + ackFile.getAbsolutePath() + "'.";
                                HotFolderAdapter.LOG.info(errorText);
                            }
                        }

                    } finally {
                        // After a successful rename the temporary file is gone, so this only
                        // removes a file that was left behind by a failed rename or write.
                        if (tmpAckFile != null && tmpAckFile.exists()) {
                            try {
                                if (!tmpAckFile.delete()) {
                                    HotFolderAdapter.LOG.warn("Could not delete temp file of generated ACK '{}'.", tmpAckFile.getAbsolutePath());
                                }
                            } catch (Exception ex) {
                                // do nothing
                            }
                        }
                    }
                }

            }

            return false;

        } catch (final Exception ex) {
            HotFolderAdapter.LOG.error(ex.getMessage());
        }
        return false;
    }

    public HotFolderAdapterIntegration getHotFolderAdapterIntegration() {
        return hotFolderAdapterIntegration;
    }

    public void setHotFolderAdapterIntegration(final HotFolderAdapterIntegration hotFolderAdapterIntegration) {
        this.hotFolderAdapterIntegration = hotFolderAdapterIntegration;
    }

}
