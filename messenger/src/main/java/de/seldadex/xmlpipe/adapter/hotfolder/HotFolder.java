/*
 * Handles files that Camel routes hand over. Each of the four handle methods tags the exchange
 * with a message type and passes it to sendMessage. sendMessage reads the hot-folder configuration
 * and an optional receiver id from exchange headers, collects attachment files from a folder
 * derived from the file's location, and checks that the body and the attachments exist and are not
 * empty before it hands everything to the adapter service. A failed send is logged, moves found
 * attachments into the configured failed folder and ends in an IllegalArgumentException, and found
 * attachments are deleted from their source folder on success and on failure. On the context start
 * event the adapter field is replaced by the HotFolderAdapter bean from the application context,
 * so setApplicationContext must run before that event.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.camel.Exchange;
import org.apache.camel.util.ObjectHelper;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextStartedEvent;
import org.springframework.util.Assert;

/**
 * Java delegate class which will be called by Camel router.
 */
public class HotFolder implements ApplicationContextAware, ApplicationListener {

    /**
     * Exchange header names read by the extract methods: the receiver id as a String and the
     * configuration as a HotFolderCfg.
     */
    public static final String RECEIVER_LOCAL_ID = "ReceiverLocalId";
    public static final String HOTFOLDER_CFG = "HotfolderConfig";
    public static final String ATTACHMENTS = "Attachments";

    /**
     * These strings equal the names of the four handler methods below, so a route can name a
     * handler by one of these constants.
     */
    public static final String HANDLE_XML = "handleXmlMessage";
    public static final String HANDLE_EDI = "handleEdiMessage";
    public static final String HANDLE_X12 = "handleX12Message";
    public static final String HANDLE_BIN = "handleBinMessage";

    public static final String HOTFOLDER = "hotfolder";

    public static final String BEAN_NAME = "HotFolder";

    /**
     * Replaced on the context start event by the bean looked up by name, so a value set through
     * the setter only lasts until then.
     */
    private HotFolderAdapter hotFolderAdapter;
    private HotFolderAdapterService hotFolderAdapterService;
    private ApplicationContext context;

    public void handleXmlMessage(final Exchange message) {
        sendMessage(HotFolderMessageType.XML, message);
    }

    public void handleEdiMessage(final Exchange message) {
        sendMessage(HotFolderMessageType.EDI, message);
    }
    
    public void handleX12Message(final Exchange message) {
        sendMessage(HotFolderMessageType.X12, message);
    }

    public void handleBinMessage(final Exchange message) {
        sendMessage(HotFolderMessageType.BIN, message);
    }

    public HotFolderAdapter getHotFolderAdapter() {
        return hotFolderAdapter;
    }

    public void setHotFolderAdapter(final HotFolderAdapter hotFolderAdapter) {
        this.hotFolderAdapter = hotFolderAdapter;
    }

    public HotFolderAdapterService getHotFolderAdapterService() {
        return hotFolderAdapterService;
    }

    public void setHotFolderAdapterService(final HotFolderAdapterService hotFolderAdapterService) {
        this.hotFolderAdapterService = hotFolderAdapterService;
    }
    
    @Override
    public void onApplicationEvent(final ApplicationEvent event) {
        if (event instanceof ContextStartedEvent) {
            ApplicationContext context = this.context;
            HotFolderAdapter adapter = hotFolderAdapter;
            // Any event other than ContextStartedEvent is ignored. The lookup needs the context
            // stored by setApplicationContext, and it fails if no HotFolderAdapter bean is
            // registered under HotFolderAdapter.BEAN_NAME.
            this.hotFolderAdapter = context.getBean(HotFolderAdapter.BEAN_NAME, HotFolderAdapter.class);
        }
    }

    @Override
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }
    
    private void sendMessage(final HotFolderMessageType type, final Exchange message) {
        Assert.notNull(message, "Message should not be null.");
        // These are declared outside the try so that the catch and finally blocks can see how far
        // the attachment handling got; they stay null when there are no attachments.
        String attachmentFolderName = null;
        Collection<File> attachments = null;
        File attachmentFolder = null;
        File failedFolder = null;
        try {
            HotFolderCfg configuration = extractConfiguration(message);
            String receiverId = null;
            boolean isReceiverSub = false;
            // The receiver id is only read when partner subfolders are enabled, so without them
            // receiverId stays null and the send below takes the branch without a receiver.
            if (configuration.getUsePartnerSubfolders()) {
                receiverId = extractReceiverId(message);
                isReceiverSub = true;
                HotFolderAdapter.LOG.info("Use partner subfolder for {} to {}", 
                        configuration.getSenderLocalID(), receiverId);
            }
            if (configuration.getSupportsAttachments()) {
                attachmentFolder = extractAttachmentFolder(message);
                // A missing attachment folder, or a plain file at that path, means the message has
                // no attachments, and the body is still sent.
                if (attachmentFolder.exists() && attachmentFolder.isDirectory()) {
                    attachments = extractAttachments(attachmentFolder);
                    if (attachments != null) {
                        HotFolderAdapter.LOG.info("Found {} attachment(s) for message", attachments.size());
                        // With partner subfolders, the failed-folder target nests under the
                        // receiver: for receiver "R1" and attachment folder "att" the name is "R1"
                        // + separator + "att", which matches the per-receiver failed directories
                        // the adapter creates.
                        if (StringUtils.isNotBlank(receiverId) && isReceiverSub) {
                            attachmentFolderName = FilenameUtils.concat(receiverId, attachmentFolder.getName());
                        } else {
                            attachmentFolderName = attachmentFolder.getName();
                        }
                        // failedFolder is only set once attachments were found, so a failed send
                        // moves something to the failed folder only in that case.
                        failedFolder = configuration.getFailedFolder();
                        for (File attachment : attachments) {
                            // One missing or zero-byte attachment makes the whole message fail
                            // through the IllegalArgumentException branch.
                            checkPayload(attachment);
                        }
                    }
                }                
            }
            // Camel converts the body to a File. A null result is rejected by checkPayload, just
            // as a missing or empty file is.
            File body = message.getIn().getBody(File.class);
            checkPayload(body);
            HotFolderAdapter.LOG.info("Try to send file: {}", extractFilePath(message));
            // A blank receiver header, even with partner subfolders enabled, falls back to the
            // send without a receiver.
            if (StringUtils.isNotBlank(receiverId) && isReceiverSub) {
                if (!hotFolderAdapterService.sendMessage(hotFolderAdapter, 
                    type, 
                    configuration, 
                    receiverId, 
                    body, 
                    attachments)) {
                    // A false return from the service is turned into an exception, so the catch
                    // below moves the attachments and the route sees the failure.
                    throw new IllegalArgumentException("Message could not be sent.");
                }
            } else {
                if (!hotFolderAdapterService.sendMessage(hotFolderAdapter, 
                        type, 
                        configuration, 
                        body, 
                        attachments)) {
                    throw new IllegalArgumentException("Message could not be sent.");
                }
            }           
            
        } catch (IllegalArgumentException ex) {
            HotFolderAdapter.LOG.error(ex.getMessage());
            moveToFailedFolder(failedFolder, attachmentFolderName, attachmentFolder);
            // The original exception is rethrown unwrapped, so its message reaches the caller
            // unchanged.
            throw ex;
        } catch (Exception ex) {
            HotFolderAdapter.LOG.error(ex.getMessage());
            moveToFailedFolder(failedFolder, attachmentFolderName, attachmentFolder);
            // Other exceptions, such as a missing configuration header, are wrapped here. Found
            // attachments are moved to the failed folder as above.
            throw new IllegalArgumentException("Processing stopped. Reason: " + ex.getMessage());
        }  finally {
            // This runs on success and on failure. After a failure the folder has already been
            // copied to the failed folder, so this removes the source copy.
            delete(attachmentFolder, attachments);
        }        
        HotFolderAdapter.LOG.info("Message was successfully sent. {}", extractFilePath(message));
    }
    
    
    private void checkPayload(final File fileToCheck) {
        if (fileToCheck == null) {
            throw new IllegalArgumentException("Payload should not be null.");
        }
        if (!fileToCheck.exists()) {
            throw new IllegalArgumentException(String
                    .format("Payload %s does not exist.", 
                            normalize(fileToCheck.getAbsolutePath())));
        }
        // FileUtils.sizeOf sums the contents for a directory, so an empty directory also counts as
        // size 0 and is rejected.
        long sizeOfPayload = FileUtils.sizeOf(fileToCheck);
        if (sizeOfPayload < 1) {
            throw new IllegalArgumentException(String
                    .format("Payload %s size was too small to process.", 
                            normalize(fileToCheck.getAbsolutePath())));
        }
    }
    
    private void delete(final File attachmentFolder, final Collection<File> attachments) {
        // Both guards mean nothing is deleted unless attachments were actually found in an
        // existing folder.
        if (attachments == null) {
            return;
        }
        if (attachmentFolder == null) {
            return;
        }
        for (File attachment : attachments) {
            // deleteQuietly never throws, so one undeletable file does not stop the others.
            FileUtils.deleteQuietly(attachment);
        }
        try {
            FileUtils.deleteDirectory(attachmentFolder);
        } catch (IOException ex) {
            // A failure to remove the folder is only logged, so cleanup never hides the outcome of
            // the send.
            HotFolderAdapter.LOG.error(ex.getMessage());
        }
    }
    
    private void moveToFailedFolder(final File failedFolder, 
            final String folderName, 
            final File attachmentFolder) {
        // Any missing argument means there were no attachments to rescue, so the method does
        // nothing.
        if (failedFolder == null) {
            return;
        }
        if (folderName == null) {
            return;
        }
        if (attachmentFolder == null) {
            return;
        }
        try {
            // The target directory is built from the failed folder and the possibly
            // receiver-qualified folder name. The attachments are copied there before the source
            // folder is deleted.
            File baseInDir = HotFolderUtil.mkDir(true, failedFolder, folderName);
            FileUtils.copyDirectory(attachmentFolder, baseInDir);
            FileUtils.deleteDirectory(attachmentFolder);
        } catch (Exception ex) {
            // Errors are logged and not thrown, so the exception that caused the move is still the
            // one propagated.
            HotFolderAdapter.LOG.error(ex.getMessage());
        }
        
    }

    private HotFolderCfg extractConfiguration(final Exchange message) {
        // Returns null when the header is absent, which makes sendMessage fail with a
        // NullPointerException that gets wrapped.
        return message
                .getIn()
                .getHeader(HotFolder.HOTFOLDER_CFG, 
                        HotFolderCfg.class);
    }

    private String extractReceiverId(final Exchange message) {
        return message
                .getIn()
                .getHeader(HotFolder.RECEIVER_LOCAL_ID, 
                        String.class);
    }

    private String extractFilePath(final Exchange message) {
        return message
                .getIn()
                .getHeader("CamelFilePath",
                        String.class);
    }

    private File extractAttachmentFolder(final Exchange message) {
        // Camel file-component headers for the directory and the bare file name. The attachment
        // folder is derived from both by HotFolderUtil.
        String fileParent = message
                .getIn()
                .getHeader("CamelFileParent", 
                        String.class);
        
        String fileName = message
                .getIn()
                .getHeader("CamelFileNameOnly", 
                        String.class);
        return HotFolderUtil
                        .getAttachmentFolder(
                                fileParent, 
                                fileName);
    }

    private Collection<File> extractAttachments(final File attachmentFolder) {
        // A null extension filter lists every file, and false means subdirectories are not
        // searched.
        Collection<File> attachments = FileUtils.listFiles(attachmentFolder, null, false);
        if (attachments == null || attachments.isEmpty()) {
            // An empty listing becomes null, so callers only need a null check to mean "no
            // attachments".
            return null;
        }
        return attachments;
        
    }

    /**
     * Replaces both slash variants in the path with the platform file separator.
     */
    private static String normalize(String path) {
        // null or "" is returned as is. Otherwise, on a system with '/' as separator, "a\\b/c"
        // becomes "a/b/c".
        if (ObjectHelper.isEmpty(path)) {
            return path;
        }
        path = path.replace('/', File.separatorChar);
        path = path.replace('\\', File.separatorChar);
        return path;
    }
}
