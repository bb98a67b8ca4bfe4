package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The abstract base class for all filter plugins of XMLPipe Messenger. A plugin is always related to a specific
 * filter class!
 *
 */
public abstract class BaseFilterPlugin
{
    /**
     * Set in the constructor, so it is ready for subclass code once super() returns.
     */
    protected Logger _log = null;

    private String _pluginName = null;
    private final MessengerLog _messengerLog;

    /**
     * All plugins need a name and the messenger log.
     *
     * @param pluginName
     */
    public BaseFilterPlugin(final String pluginName, MessengerLog messengerLog)
    {
        this._pluginName = pluginName;
        this._messengerLog = messengerLog;

        // Unlike BaseFilter, the logger is created at construction rather than in a later init
        // step.
        this.initLogger();
    }

    /**
     * Initializes the log4j logger.
     */
    private void initLogger()
    {
        this._log = LogManager.getLogger("Messenger." + this._pluginName);
    }

    /**
     * Same contract as the filter version, but signature files are not renamed here. With ".gz",
     * "a.xml" becomes "a.xml.gz" and "a.xml" is returned.
     */
    protected String updateCurrentPayloadFilename(final XpMessage xpMessage, final boolean inbound) throws IOException
    {
        if (inbound) {
            File currentContentReference = xpMessage.getCurrentContentReference();
            String payloadFilename = currentContentReference.getName();

            if (payloadFilename.endsWith(getDefaultExtension())) {
                payloadFilename = payloadFilename.substring(0, payloadFilename.length() - getDefaultExtension().length());
            } else {
                File processedPayload = new File(currentContentReference.getParent(), payloadFilename + getDefaultExtension());
                if (!currentContentReference.renameTo(processedPayload)) {
                    throw new IOException("Could not rename file " + currentContentReference.getAbsolutePath() + " to " + processedPayload);
                } else {
                    // Updated only after a successful rename, so the reference never points at a
                    // missing file.
                    xpMessage.setCurrentContentReference(processedPayload);
                }
            }

            return payloadFilename;
        } else {
            throw new IllegalAccessError("Don't use this method for the outbound direction.");
        }
    }

    /**
     * Inbound strips the default extension once if present. Outbound always appends it. Inbound
     * needs the directive to be set.
     */
    protected void updateProcessedOriginalFilename(final XpMessage xpMessage, final boolean inbound)
    {
        String extention = this.getDefaultExtension();
        String processedOriginalFilename = xpMessage.getProcessingDirective("ProcessedOriginalFilename");
        if (inbound) {
            if (processedOriginalFilename.endsWith(extention)) {
                processedOriginalFilename = processedOriginalFilename.substring(0, processedOriginalFilename.length() - extention.length());
                xpMessage.setProcessingDirective("ProcessedOriginalFilename", processedOriginalFilename);
                if (_log.isTraceEnabled()) {
                    _log.trace("Set processing directive ProcessedOriginalFilename to {}", processedOriginalFilename);
                }
            }
        } else {
            processedOriginalFilename = processedOriginalFilename + extention;
            xpMessage.setProcessingDirective("ProcessedOriginalFilename", processedOriginalFilename);
            if (_log.isTraceEnabled()) {
                _log.trace("Set processing directive ProcessedOriginalFilename to {}", processedOriginalFilename);
            }
        }
    }

    /**
     * Every plugin can have a specific default extension. The default implementation is to throw an exception.
     *
     * @return The default extension of a plugin.
     */
    protected String getDefaultExtension()
    {
        // Subclasses using the filename helpers must override this. Otherwise they get an
        // IllegalAccessError.
        throw new IllegalAccessError("This method is not overridden by the subclass.");
    }

    /**
     * Write message and send message infos to message log.
     *
     * @param textId
     * @param messageDatatID
     * @param messageId
     * @param additionalInfo
     */
    protected void messageLog(final int textId, final long messageDatatID, final String messageId, final String additionalInfo)
    {
        try {
            // Database errors are swallowed after a warning, so the plugin keeps processing.
            this._messengerLog.log2db(textId, messageDatatID, additionalInfo);
        } catch (Exception e) {
            this._log.warn("{}  message:{} code:{} text:{}", e.getMessage(), messageId, textId, additionalInfo);
        }
    }

    /**
     * Copies all data blocks from the InputStream to the OutputStream.
     *
     * @param in  The InputStream which provides the data.
     * @param out The OutputStream where to write the data to.
     * @return The size of written bytes.
     * @throws IOException If there's a problem in read/write data.
     */
    public int write(final InputStream in, final OutputStream out) throws IOException
    {
        // Copies in 8192-byte blocks. Neither stream is flushed or closed here; the caller owns
        // both.
        byte[] buffer = new byte[8192];
        int size = 0;
        int length = 0;
        while ((length = in.read(buffer)) != -1) {
            // The int count wraps negative once more than Integer.MAX_VALUE bytes have been
            // copied.
            size += length;
            out.write(buffer, 0, length);
        }
        return size;
    }
}
