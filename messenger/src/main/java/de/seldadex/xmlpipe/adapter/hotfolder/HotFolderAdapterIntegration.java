/*
 * Turns a hot-folder file into a BackEndMessage. createMessage builds the message from the file,
 * records the file name as an OriginalFilename processing directive and in the log info text, then
 * fills in type-specific fields. Binary messages get fixed BINARY names, EDIFACT and X12 files are
 * parsed so that sender, receiver, transfer id, version and message type come from their content,
 * and XML gets no extra fields. Attachments are added one by one. Any failure during creation is
 * logged and gives null instead of an exception.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.EdifactMessage;
import de.seldadex.xmlpipe.message.EdifactMessageException;
import de.seldadex.xmlpipe.message.X12Message;
import de.seldadex.xmlpipe.message.X12MessageException;

import java.io.File;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * The HotFolder adapter integration class.
 */
public class HotFolderAdapterIntegration {

    public static final String BEAN_NAME = "HotFolderAdapterIntegration";

    /**
     * Constructor.
     */
    public HotFolderAdapterIntegration() {
        super();
    }
    /**
     * Creates a message based on a {@link HotFolderMessageType} with the provided parameters.
     * @param type the type of the message
     * @param file the payload
     * @param attachments attachments
     * @return the backend message, or null if creation failed
     */
    public BackEndMessage createMessage(final HotFolderMessageType type,
            final File file,
            final Collection<File> attachments) {
        try {
            // Only the XML type uses the two-argument constructor with true; every other type uses
            // the single-argument form.
            BackEndMessage backEndMessage = (type == HotFolderMessageType.XML) ? new BackEndMessage(file, true)
                    : new BackEndMessage(file);
            String fileName = file.getName();
            
            backEndMessage.addProcessingDirective("OriginalFilename", fileName);
            
            String fileNameConcat = "OriginalFilename: " + fileName;
            String oldLogInfo = backEndMessage.getLogInfoText();
            
            // The log info is extended unless it already equals the file-name text exactly.
            // Example: existing "Batch 7" and file "a.edi" give "Batch 7 OriginalFilename: a.edi",
            // while a blank existing text becomes "OriginalFilename: a.edi".
            if (!StringUtils.isNotBlank(oldLogInfo) 
                    || !fileNameConcat.equals(oldLogInfo)) {
                if (StringUtils.isBlank(oldLogInfo)) {
                    backEndMessage.setLogInfoText(fileNameConcat);
                } else {
                    String newLogInfo = oldLogInfo + " " +fileNameConcat;
                    backEndMessage.setLogInfoText(newLogInfo);
                }
            }
            switch (type) {
            case BIN:
                populateMessage(backEndMessage);
                break;
            case EDI:
                // Parsing the file can throw EdifactMessageException, which is logged below and
                // makes this method return null.
                EdifactMessage edifactMessage = new EdifactMessage(file);
                populateMessage(backEndMessage, edifactMessage);
                break;
            case X12:
                X12Message x12Message = new X12Message(file);
                populateMessage(backEndMessage, x12Message);
                break;
            // XML messages reach here and keep only the constructor and file-name settings.
            default:
                break;
            }

            // null and an empty collection both mean no attachments are added.
            if (attachments != null 
                    && !attachments.isEmpty()) {
                populateMessage(backEndMessage, attachments);
            }
            return backEndMessage;
        } catch (EdifactMessageException ex) {
            HotFolderAdapter.LOG.error("Edifact message creation failed: {}", ex.getMessage());
        } catch (X12MessageException ex) {
            HotFolderAdapter.LOG.error("X12 message creation failed: {}", ex.getMessage());
        } catch (Exception ex) {
            HotFolderAdapter.LOG.error("Message creation failed: {}", ex.getMessage());
        }
        return null;
    }

    private void populateMessage(final BackEndMessage backEndMessage, 
            final Collection<File> attachments) {
        for (File file : attachments) {
            try {
                backEndMessage.addAttachment(file);
            } catch (Exception ex) {
                // A failing attachment is logged and skipped, so the message is still returned
                // with the other attachments.
                HotFolderAdapter.LOG.error(ex.getMessage());
            }
        }
    }

    private void populateMessage(final BackEndMessage backEndMessage) {
        backEndMessage.setDTDSet("BINARY");
        backEndMessage.setDTDVersionNumber("1");
        backEndMessage.setMessageName("BINARY");
    }

    private void populateMessage(final BackEndMessage backEndMessage, 
            final X12Message x12Message) {
        // Header fields are copied from the parsed X12 content into the message envelope.
        backEndMessage.setSenderOrganisation(x12Message.getSenderId());
        backEndMessage.setReceiverOrganisation(x12Message.getReceiverId());
        backEndMessage.setTransferID(x12Message.getMessageId());
        backEndMessage.setDTDVersionNumber(x12Message.getMessageVersion());
        backEndMessage.setMessageName(x12Message.getMessageType());

    }

    private void populateMessage(final BackEndMessage backEndMessage, final EdifactMessage edifactMessage) {
        // Header fields are copied from the parsed EDIFACT content, in the same way as for X12.
        backEndMessage.setSenderOrganisation(edifactMessage.getSenderId());
        backEndMessage.setReceiverOrganisation(edifactMessage.getReceiverId());
        backEndMessage.setTransferID(edifactMessage.getMessageId());
        backEndMessage.setDTDVersionNumber(edifactMessage.getMessageVersion());
        backEndMessage.setMessageName(edifactMessage.getMessageType());
    }
}
