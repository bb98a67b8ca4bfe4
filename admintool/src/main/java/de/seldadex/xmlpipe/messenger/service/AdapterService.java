/*
 * Reroutes a stored message to another adapter. changeAdapter first asks the inbound queue to
 * relabel a message that is still queued. If the queue reports no change, it reads the serialized
 * xp-backup.dat from the message's archive folder and has IFileService copy the content and
 * attachments into a work inbound folder named after the database id. It then updates the file
 * references in the database and delivers the restored message to the new adapter. Outcomes are
 * reported to the caller through an IResourcesResolver and written to the audit and messenger
 * logs.
 */
package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.InboundQueueException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.resources.IResourcesConstants;
import de.seldadex.xmlpipe.messenger.resources.IResourcesResolver;
import de.seldadex.xmlpipe.messenger.resources.NullResourceResolver;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdapterService implements IAdapterService {

    /**
     * The audit log records which user rerouted or resent which message; _log gets the same lines
     * plus debug and error output.
     */
    private static Log _audit = LogFactory.getFactory().getInstance("Audit.AdapterService");
    private static Log _log = LogFactory.getFactory().getInstance("Messenger.AdapterService");

    private final IInboundMessageQueue _inboundMessageQueue;
    private final IMessages _messages;
    private final IMessageDAO _messageDAO;
    private final IFileRefDAO _fileRefDAO;
    private final IFolders _folders;
    private final IFileService _fileService;

    /**
     * Collaborators are stored as given without null checks, so a null one fails only when
     * changeAdapter reaches it.
     */
    public AdapterService(final IInboundMessageQueue inboundMessageQueue, final IMessages messages,
                          final IMessageDAO messageDAO, final IFileRefDAO fileRefDAO, final IFolders folders,
                          final IFileService fileService) {
        _inboundMessageQueue = inboundMessageQueue;
        _messages = messages;
        _messageDAO = messageDAO;
        _fileRefDAO = fileRefDAO;
        _folders = folders;
        _fileService = fileService;
    }

    /**
     * @see de.seldadex.xmlpipe.messenger.service.IAdapterService#changeAdapter(java.lang.String,
     *      long, java.lang.String, java.lang.String, boolean)
     */
    public void changeAdapter(final String user, final long messageDataId, final String adapterId,
                              final String oldAdapterId, final boolean inboundOnly) {
        // A NullResourceResolver discards every line, so callers of this overload get feedback
        // only through the audit and messenger logs.
        final IResourcesResolver nullResolver = new NullResourceResolver();
        changeAdapter(user, messageDataId, adapterId, oldAdapterId, inboundOnly, nullResolver);
    }

    /**
     * Nothing is returned; each result goes into resolver as lines appended in call order, or into
     * the logs.
     */
    public void changeAdapter(final String user, final long messageDataId, final String adapterId,
                              final String oldAdapterId, final boolean inboundOnly, final IResourcesResolver resolver) {
        // if something else was selected than a legit adapter id (the
        // 'delimiter'):
        if ("--------".equals(adapterId)) {
            // inform the user and return:
            resolver.addMessageLog(IResourcesConstants.MM_AD_NOT_SELECTED, IResourcesResolver.DEFAUL_PREFIX, null);
            // The separator entry of the adapter list is rejected before any database access.
            return;
        }
        // now create the copy of the message:
        try {
            // get the message from the database:
            final MessageInfo info = _messageDAO.getMessageInfo(messageDataId);
            // if only to be applied to inbound messages, don't proceed if this
            // is an outbound
            if (inboundOnly && !info.isInbound()) {
                _log.debug("Inbound only parameter set, but message was outbound.");
                // An outbound message with inboundOnly set is skipped without any resolver line.
                return;
            }
            final String messageId = info.getMessageId();
            {
                // first try just changing the message in the inbound queue:
                final boolean changed = _inboundMessageQueue.changeAdapterId(messageDataId, messageId, adapterId);
                // When the queue reports a change, the message is only relabeled and no files are
                // copied or references updated.
                if (changed) {
                    // inform and/or log the user:
                    resolver.addMessageLog(IResourcesConstants.MM_AD_CHANGE_INCOMING, IResourcesResolver.DEFAUL_PREFIX,
                            IResourcesResolver.DEFAUL_SUFFIX, messageId);
                    // Prefix and suffix set the layout: the old and new ids are tab-indented,
                    // giving "\t<old text>\n" followed by "\t<new text>\n\n".
                    resolver.addMessageLog(IResourcesConstants.MM_AD_OLD_ID, IResourcesResolver.DEFAUL_TAB,
                            IResourcesResolver.DEFAUL_PREFIX, oldAdapterId);
                    resolver.addMessageLog(IResourcesConstants.MM_AD_NEW_ID, IResourcesResolver.DEFAUL_TAB,
                            IResourcesResolver.DEFAUL_SUFFIX, adapterId);
                    resolver.addMessageLog(IResourcesConstants.MM_AD_CHANGE_SUCC, null, IResourcesResolver.DEFAUL_SUFFIX);

                    _audit.info("user '" + user + "' rerouted message " + messageId
                            + " from adapter " + oldAdapterId + " to adapter " + adapterId);
                    _log.info("user '" + user + "' rerouted message " + messageId + " from adapter "
                            + oldAdapterId + " to adapter " + adapterId);
                    // The reroute is complete, so the resend block below must not run.
                    return;
                }
            }
            // the message is no longer in the queue, so start a new message
            {
                try {
                    _audit.info("user '" + user + "' triggered a resend of message " + messageId
                            + " to adapter " + adapterId);
                    _log.info("user '" + user + "' triggered a resend of message " + messageId
                            + " to adapter " + adapterId);
                    // get the destinated folder where the message should be copied to:
                    final File inboundMessageFolder = new File(_folders.getWorkInboundFolder(), String
                            .valueOf(info.getDatabaseId()));

                    // The source is the archive folder from MessageInfo, and the target is named
                    // after the database id, so id 42 gives <work inbound>/42.
                    final File archiveFolder = info.getMessageFolder();
                    // Used only to name the file in the error; the read uses the path that
                    // findFile returns.
                    final File serialized = new File(archiveFolder, "xp-backup.dat");
                    // find the backup file
                    final File usedFile = _messages.findFile(archiveFolder, "xp-backup.dat");
                    // A null result is turned into an IOException so it lands in the same catch as
                    // other I/O failures, including a FileNotFoundException from findFile.
                    if (usedFile == null) {
                        throw new IOException("missing " + serialized);
                    }
                    // TrueZIP's stream is used so the backup can also be read when findFile
                    // returns a path inside an archive file.
                    final TFileInputStream fis = new TFileInputStream(usedFile);
                    final XpMessage old;
                    try {
                        final ObjectInputStream ois = new ObjectInputStream(fis);
                        // If the backup holds another type, the cast throws ClassCastException,
                        // which none of the catches below handle, so it propagates to the caller.
                        old = (XpMessage) ois.readObject();
                        ois.close();
                    } finally {
                        // The finally block closes fis even when readObject throws.
                        fis.close();
                    }
                    // Must run before the database updates, because FileService repoints old's
                    // content and attachment references to the new copies that the next lines
                    // store.
                    _fileService.copyMessageDataToFolder(old, info, inboundMessageFolder, resolver);
                    _fileRefDAO.updateMessageFolder(info.getDatabaseId(), old
                            .getCurrentContentReferenceFolder());
                    // Only the file name is stored here; the folder is stored by the update above.
                    _fileRefDAO.updateMessageFileReference(info.getDatabaseId(), old
                            .getCurrentContentReference().getName());

                    // An InboundQueueException from delivery is handled below, after the database
                    // references have already been changed.
                    _inboundMessageQueue.deliverMessageToAdapter(adapterId, old);
                    resolver.addMessageLog(IResourcesConstants.MM_AD_QUEUE_SUCC,
                            IResourcesResolver.DEFAUL_PREFIX, IResourcesResolver.DEFAUL_SUFFIX, adapterId);
                } catch (IOException ex) {
                    // Each of the three failures adds one MM_EX_HAPPEND line that carries the
                    // exception's toString().
                    resolver.addMessageLog(IResourcesConstants.MM_EX_HAPPEND, ex.toString());
                    _log.error("could not resend message " + messageId + " to adapter "
                            + adapterId + ": " + ex.toString());
                } catch (InboundQueueException ex) {
                    resolver.addMessageLog(IResourcesConstants.MM_EX_HAPPEND, ex.toString());
                    // For a queue failure the log gets only getMessage(), while the resolver line
                    // still carries toString().
                    _log.error("could not resend message " + messageId + " to adapter "
                            + adapterId + ": " + ex.getMessage());
                } catch (ClassNotFoundException ex) {
                    // Thrown by readObject when the serialized class cannot be loaded.
                    resolver.addMessageLog(IResourcesConstants.MM_EX_HAPPEND, ex.toString());
                    _log.error("could not resend message " + messageId + " to adapter "
                            + adapterId + ": " + ex.toString());
                }
                // The resend path ends here whether it succeeded or failed.
                return;
            }
        } catch (DbException ex) {
            // A DbException from anywhere in the outer try is reported with its message and logged
            // with its stack trace.
            resolver.addMessageLog(IResourcesConstants.MM_NO_CHANGE, null, IResourcesResolver.DEFAUL_SUFFIX,
                    ex.getMessage());
            _log.error(ex.getMessage(), ex);
        }
    }
}
