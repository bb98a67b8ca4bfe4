/*
 * Writes an incoming back-end message into a hot folder as a file and, when enabled, writes
 * acknowledgements the same way. receiveMessage first writes the payload to a temporary sibling
 * file. It then moves any attachments into a folder beside it and only then renames the temporary
 * file to its final name, so a folder watcher sees the complete payload last. One lock object per
 * handler instance serialises the existence checks and the temp-file writes. Checked failures
 * become a rejected MessageResult, and a finally block removes any temp file left behind.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.support.IHotFolderFilenameStrategy;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.logging.log4j.Logger;

public class HotFolderInboundHandler {

    public static final String BEAN_NAME = "HotFolderInboundHandler";

    /**
     * Instance-level monitor, so only threads calling the same handler instance are serialised;
     * separate instances do not block each other.
     */
    private final Object objectHelper = new Object();

    /**
     * Rejects, without writing anything, when either the target file or its temp file already
     * exists. Otherwise it writes, stores attachments and renames, undoing attachment moves on a
     * later failure.
     */
    public MessageResult receiveMessage(final Logger logger, final HotFolderCfg hotfolderCfg, final IHotFolderFilenameStrategy strategy, final BackEndMessage message) {

        File tempInFile = null;
        File attachmentFolder = null;

        try {
            File inFile = strategy.getFile(message);
            // Temp name is the full target path plus ".hfa", e.g. /out/order.xml becomes
            // /out/order.xml.hfa, so it sits in the same folder and the rename stays within one
            // directory.
            tempInFile = new File(inFile.getAbsolutePath() + HotFolderUtil.TEMP_EXTENSION);

            // Checks and write share one critical section so two threads targeting the same name
            // cannot both pass the existence checks; the lock is released before attachments and
            // rename.
            synchronized (objectHelper) {
                if (inFile.exists()) {
                    String errorText = "File '" + inFile.getAbsolutePath() + "' already exists.";
                    HotFolderUtil.logError(logger, errorText);

                    MessageResult rejectResponse = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
                    rejectResponse.appendToDescription(errorText);

                    return rejectResponse;
                }

                if (tempInFile.exists()) {
                    String errorText = "Temp File '" + tempInFile.getAbsolutePath() + "' already exists.";
                    HotFolderUtil.logError(logger, errorText);

                    MessageResult rejectResponse = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
                    rejectResponse.appendToDescription(errorText);

                    return rejectResponse;
                }

                // The back-end envelope is written only when all three hold: not a Papinet V1Rx0
                // message, the config asks for the envelope, and the message is XML; otherwise
                // only the message document is written.
                if (!message.isPapinetV1Rx0Message() && hotfolderCfg.getSaveWithBackEndEnvelope() && message.isXml() ) {
                    message.writeBackEndMessageTo(tempInFile);
                } else {
                    message.writeMessageDocumentTo(tempInFile);
                }
            }

            String[] attachments = message.listAttachments();

            if (attachments.length > 0) {
                // Folder is derived from the payload name, e.g. /out/order.xml gives /out/order,
                // and is created if missing.
                attachmentFolder = HotFolderUtil.getAttachmentFolder(inFile);
                HotFolderUtil.createDirectoryIfNotExsists(attachmentFolder);

                // Counts completed moves so the failure path knows exactly which attachments to
                // move back.
                int movedCount = 0;
                try {
                    HotFolderUtil.logInfo(logger, "Storing " + attachments.length + " attachments.");

                    // Canonical base path: each attachment name must resolve strictly inside this
                    // folder, so a name resolving outside it (such as one starting with "..") or
                    // to the folder itself (such as ".") is rejected before any move of that name.
                    final java.nio.file.Path attachmentBase = attachmentFolder.getCanonicalFile().toPath();

                    for (int i = 0; i < attachments.length; i++) {
                        File destinationFile = new File(attachmentFolder, attachments[i]);
                        final java.nio.file.Path destinationPath = destinationFile.getCanonicalFile().toPath();
                        if (!destinationPath.startsWith(attachmentBase) || destinationPath.equals(attachmentBase)) {
                            throw new IOException("Attachment name '" + attachments[i] + "' does not resolve to a file inside " + attachmentFolder.getAbsolutePath());
                        }
                        HotFolderUtil.logInfo(logger, "Storing an attachment at " + destinationFile.getAbsolutePath());
                        // A move, not a copy, so the attachment leaves the message's storage and
                        // must be moved back if the message is later rejected.
                        Files.move(message.getAttachment(attachments[i]).toPath(), destinationFile.toPath());
                        movedCount++;
                    }
                } catch (IOException ioe) {
                    String errorText = "Could not store attachments: " + ioe.toString();
                    HotFolderUtil.logError(logger, errorText);

                    // Return the attachments moved so far to the message and remove the folder if it is empty.
                    returnAttachments(logger, message, attachments, movedCount, attachmentFolder);
                    // File.delete removes only an empty directory, so the folder stays if an
                    // attachment could not be returned.
                    attachmentFolder.delete();

                    MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
                    messageResult.appendToDescription(errorText);

                    return messageResult;
                }
            }

            // The rename comes after the attachments, so the payload appears last. If the rename
            // fails, the attachments are returned to the message and the attachment folder is removed again.
            if (!tempInFile.renameTo(inFile)) {
                // attachmentFolder is non-null only when there were attachments; reaching this
                // point means all of them were moved, hence attachments.length.
                if (attachmentFolder != null && attachmentFolder.exists()) {
                    returnAttachments(logger, message, attachments, attachments.length, attachmentFolder);
                    // Recursive removal also clears anything that could not be moved back.
                    deleteDirectory(attachmentFolder);
                }

                String errorText = "Could not rename payload file to " + inFile.getAbsolutePath();
                HotFolderUtil.logError(logger, errorText);

                MessageResult result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
                result.appendToDescription(errorText);

                return result;
            }

            String infoText = "Payload stored at " + inFile.getAbsolutePath();
            HotFolderUtil.logInfo(logger, infoText);

            MessageResult result = new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
            result.setDescription(infoText);

            return result;

        } catch (JAXBException ex) {
            HotFolderUtil.logError(logger, ex);

            MessageResult result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            result.appendToDescription("Hotfolder configuration could not be accessed.");

            return result;
        } catch (BackEndMessageException e) {
            HotFolderUtil.logError(logger, e);

            MessageResult result = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            result.appendToDescription(e.getMessage());

            return result;
        } finally {
            // After a successful rename the temp path no longer exists, so this only acts when a
            // rejection or exception left the temp file behind; delete errors are swallowed so the
            // returned result stays as it is.
            if (tempInFile != null && tempInFile.exists()) {
                try {
                    if (!tempInFile.delete()) {
                        HotFolderUtil.logWarn(logger, "Could not delete ACK temp file '" + tempInFile.getAbsolutePath() + "'.");
                    }
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Moves the first count attachments back to the paths the message reports for them; a failed
     * move is logged and the loop continues with the rest.
     */
    private static void returnAttachments(final Logger logger, final BackEndMessage message, final String[] attachments, final int count, final File attachmentFolder) {
        for (int j = 0; j < count; j++) {
            try {
                Files.move(new File(attachmentFolder, attachments[j]).toPath(), message.getAttachment(attachments[j]).toPath());
            } catch (IOException moveBackEx) {
                HotFolderUtil.logWarn(logger, "Could not return attachment '" + attachments[j] + "' to the message: " + moveBackEx.toString());
            }
        }
    }

    /**
     * Depth-first delete: children first, then the folder itself. It keeps going after a failed
     * delete and returns false if any delete failed, or if the folder is missing or not a
     * directory.
     */
    public static boolean deleteDirectory(File folder) {
        if (folder.exists() && folder.isDirectory()) {
            boolean allOk = true;
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    if (!deleteDirectory(file)) {
                        allOk = false;
                    }
                } else {
                    if (!file.delete()) {
                        allOk = false;
                    }
                }

            }

            if (!folder.delete()) {
                allOk = false;
            }

            return allOk;
        } else {
            return false;
        }
    }

    /**
     * Test messages take exactly the same path as normal messages.
     */
    public MessageResult receiveTestMessage(final Logger logger, final HotFolderCfg hotfolderCfg, final IHotFolderFilenameStrategy strategy, final BackEndMessage message) throws InterruptedException {
        return receiveMessage(logger, hotfolderCfg, strategy, message);

    }

    /**
     * Config read failure rejects the ACK; when ERP acknowledgements are disabled nothing is
     * written and success is returned. Unlike receiveMessage, there is no check whether the target
     * file already exists.
     */
    public MessageResult receiveAcknowledgement(final Logger logger, final HotFolderCfg hotfolderCfg, final IHotFolderFilenameStrategy strategy, final BackEndMessage message) {
        boolean erpAckEnabled = false;

        try {
            erpAckEnabled = hotfolderCfg.isERPAcknowledgementEnabled();
        } catch (JAXBException ex) {
            String errorText = "Could not read hotfolder adapter configuration: " + ex.toString();
            HotFolderUtil.logError(logger, errorText);

            MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            messageResult.appendToDescription(errorText);

            return messageResult;
        }

        if (erpAckEnabled) {
            File tempFile = null;

            try {
                final File ackFile = strategy.getFile(message);
                tempFile = new File(ackFile.getAbsolutePath() + HotFolderUtil.TEMP_EXTENSION);

                // Only the write is serialised; the rename to the final name happens outside the
                // lock.
                synchronized (objectHelper) {
                    message.writeMessageDocumentTo(tempFile);
                }

                if (!tempFile.renameTo(ackFile)) {
                    String errorText = "Could not rename ACK file to '" + ackFile.getAbsolutePath() + "'.";
                    HotFolderUtil.logError(logger, errorText);

                    MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
                    messageResult.appendToDescription(errorText);

                    return messageResult;
                }

                String infoText = "ACK stored at " + ackFile.getAbsolutePath();
                HotFolderUtil.logInfo(logger, infoText);

                MessageResult messageResult = new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
                messageResult.appendToDescription(infoText);

                return messageResult;
            } catch (BackEndMessageException ex) {
                HotFolderUtil.logError(logger, ex);

                MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
                messageResult.appendToDescription(ex.getMessage());

                return messageResult;
            } finally {
                if (tempFile != null && tempFile.exists()) {
                    try {
                        if (!tempFile.delete()) {
                            HotFolderUtil.logWarn(logger, "Could not delete ACK temp file '" + tempFile.getAbsolutePath() + "'.");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Reached only when ERP acknowledgements are disabled.
        return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);

    }

}
