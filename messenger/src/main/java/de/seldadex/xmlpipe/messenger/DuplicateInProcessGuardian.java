package de.seldadex.xmlpipe.messenger;

import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class keeps track of the message ids currently being processed.
 */
public class DuplicateInProcessGuardian {
    public static final Logger LOG = LogManager.getLogger("Messenger.DuplicateInProcessGuardian");
    private final HashSet<String> inProcess = new HashSet<>();

    /**
     * This method checks if the message is already being processed and must be called before the message is handed over
     * to the respective pipeline.
     * @param  messageId
     * @throws DuplicateInProcessException Indicates the message is already being processed and cannot be passed to the
     *                                     pipeline.
     */
    public synchronized void startProcess(final String messageId) throws DuplicateInProcessException {
        // Blank ids and "OverwriteMessageId" (in any case) are never tracked, so they are never
        // rejected as duplicates.
        if (isNotBlank(messageId) && !"OverwriteMessageId".equalsIgnoreCase(messageId)) {
            synchronized (inProcess) {
                if (inProcess.contains(messageId)) {
                    LOG.error("Message with same message id is currently being processed. msgId:{}", messageId);
                    throw new DuplicateInProcessException();
                } else {
                    inProcess.add(messageId);
                }
            }
        }
    }

    /**
     * This method has to be called once the pipeline is finished.
     * @param messageId
     */
    public synchronized void endProcess(final String messageId) {
        // Must be called for every id that startProcess accepted. Otherwise later messages with
        // that id are rejected. Removing an id that is not present does nothing.
        if (isNotBlank(messageId)) {
            inProcess.remove(messageId);
        }
    }

    /**
     * This method checks if the message id is already set within the scope of this guardian.
     * @return
     */
    public synchronized boolean contains(final String messageId) {
        return isNotBlank(messageId) && inProcess.contains(messageId);
    }

    private boolean isNotBlank(final String messageId) {
        return messageId != null && !messageId.isBlank();
    }

}
