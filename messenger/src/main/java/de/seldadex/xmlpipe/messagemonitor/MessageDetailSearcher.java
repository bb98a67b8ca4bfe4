/*
 * Gathers what a message detail view shows for one message, identified by its database id. The
 * constructor loads the MessageInfo and derives direction and status flags and the adapter id.
 * initFileReferences then checks which archived files exist, and getMessageDetails returns the
 * message's log entries, with texts from resource bundles when a locale is given. The file flags
 * stay false until initFileReferences has run, and that method reads the loaded info, so it needs
 * a constructor that found the message.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class MessageDetailSearcher {
    private static Log _log = new Log("Messenger.MessageDetailSearcher");
    private String _adapterId;
    private long _messageDataID = -1;
    private boolean _outbound;
    private boolean _failed;
    private boolean _unknown;
    private boolean _transportEnv;
    private boolean _backendEnv;
    private boolean _payload;
    private boolean _signature;
    private boolean _xpBackup;
    private MessageInfo _info;
    private final IInboundQueueingDAO _inboundQueueingDAO;
    private final IMessageDAO _messageDAO;
    private final IMessageLogDAO _messageLogDAO;
    private final IMessages _messages;

    /**
     * A missing message raises a plain Exception to the caller, while a DbException is only
     * logged: the info then stays null, the flags stay false and the adapter id is never looked
     * up, so it stays null too.
     */
    public MessageDetailSearcher(final long messageDataId, final IInboundQueueingDAO inboundQueueingDAO, final IMessageDAO messageDAO, final IMessageLogDAO messageLogDAO, final IMessages messages) throws Exception {
        _messageDataID = messageDataId;
        _inboundQueueingDAO = inboundQueueingDAO;
        _messageDAO = messageDAO;
        _messageLogDAO = messageLogDAO;
        _messages = messages;
        try {
            _info = _messageDAO.getMessageInfo(_messageDataID);
            if (_info == null) {
                throw new Exception();
            }
            _outbound = !_info.isInbound();
            final int status = _info.getStatus();
            // Status 4 sets the failed flag and statuses 0, 1 and 2 set the unknown flag; other
            // statuses set neither.
            _failed = (status == 4);
            _unknown = (status == 1 || status == 2 || status == 0);
            getAdapterIdFromInboundQueue();
        } catch (DbException e) {
            _log.error(_messageDataID, "Could not get the message from the database: " + e.getMessage());
        }
    }

    /**
     * Each lookup has its own try, so a failure only logs a warning and does not set that flag,
     * while the remaining checks still run. Nothing happens when the info has no message folder.
     */
    public void initFileReferences() {
        final File archiveFolder = _info.getMessageFolder();
        if (archiveFolder != null) {
            try {
                final File beFile = _messages.findFile(archiveFolder, "xp_backendmessage.xml");
                _backendEnv = beFile.exists();
            } catch (Exception e) {
                _log.warn(_messageDataID, "Could not find the backend message file: " + e.getMessage());
            }
            try {
                final File transFile = _messages.findFile(archiveFolder, "packaging_envelope.xml");
                _transportEnv = transFile.exists();
            } catch (Exception e2) {
                _log.warn(_messageDataID, "Could not find the envelope file: " + e2.getMessage());
            }
            // The transport envelope counts as present if packaging_envelope.xml exists or,
            // failing that, headers.txt.
            if (!_transportEnv) {
                try {
                    final File transFile = _messages.findFile(archiveFolder, "headers.txt");
                    _transportEnv = transFile.exists();
                } catch (Exception e2) {
                    _log.warn(_messageDataID, "Could not find the headers file: " + e2.getMessage());
                }
            }
            try {
                final File xpFile = _messages.findFile(archiveFolder, "xp-backup.dat");
                _xpBackup = xpFile.exists();
            } catch (Exception e3) {
                _log.warn(_messageDataID, "Could not find the backup file: " + e3.getMessage());
            }
            try {
                // True only when the info names a payload file and a file of that name is found in
                // the archive folder.
                _payload = (_info.getPayloadFile() != null && _messages.findFile(archiveFolder, _info.getPayloadFile().getName()).exists());
            } catch (Exception e) {
                _log.warn(_messageDataID, "Could not find the payload file: " + e.getMessage());
            }
            File[] sigFiles = null;
            final File payloadFile = _info.getPayloadFile();
            String payloadFileName;
            if (payloadFile != null) {
                payloadFileName = payloadFile.getName();
            } else {
                payloadFileName = null;
            }
            try {
                // With payload "order.xml" the filter accepts "order.xml.p7s", "order.xml.p7smime"
                // and names such as "order.xml.rsa". Any ".sig" file is accepted regardless of
                // name, but only once a payload name is known, since a null name rejects
                // everything.
                sigFiles = _messages.findFiles(archiveFolder, new FileFilter() {
                    @Override
                    public boolean accept(final File file) {
                        if (payloadFileName == null) {
                            return false;
                        }
                        if (file.getName().equals(payloadFileName + ".p7s") || (file.getName().startsWith(payloadFileName) && file.getName().endsWith(".rsa")) || file.getName().equals(payloadFileName + ".p7smime")) {
                            return true;
                        }
                        return file.getName().endsWith(".sig");
                    }
                });
            } catch (Exception e) {
                _log.warn(_messageDataID, "Could not find the signature files: " + e.getMessage());
            }
            // The signature flag needs exactly one matching signature file, the sender's
            // "<senderId>.cer" certificate in the folder and a present payload; no or several
            // signature files give false.
            if (sigFiles != null && sigFiles.length == 1) {
                try {
                    final File certFile = _messages.findFile(archiveFolder, _info.getSenderId() + ".cer");
                    _signature = (sigFiles[0].exists() && certFile.exists() && _payload);
                } catch (Exception e) {
                    _log.warn(_messageDataID, "Could not find the certificate: " + e.getMessage());
                }
            } else {
                _signature = false;
            }
        }
    }

    /**
     * A DbException is ignored, and a missing adapter id is shown as the dashes placeholder, so
     * getAdapterId returns null only when the constructor never reached this call.
     */
    private void getAdapterIdFromInboundQueue() {
        try {
            _adapterId = _inboundQueueingDAO.getAdapterId(_messageDataID);
        } catch (DbException dbe) {
        }
        if (_adapterId == null) {
            _adapterId = "--------";
        }
    }

    public List<MessageDetailItem> getMessageDetails() throws DbException {
        return getMessageDetails(null);
    }

    /**
     * Without a locale the items come back as the log DAO stored them. With one, each item's text
     * id is looked up as a string key; a missing text becomes a marker naming the id, and a
     * missing description is left unset. Loading the bundles is not inside a try, so a
     * MissingResourceException from getBundle leaves this method.
     */
    public List<MessageDetailItem> getMessageDetails(final Locale locale) throws DbException {
        ResourceBundle logMessages = null;
        ResourceBundle logDescriptions = null;
        if (locale != null) {
            logMessages = ResourceBundle.getBundle(Util.getLOG_MESSAGES_Path(), locale);
            logDescriptions = ResourceBundle.getBundle(Util.getLogMessagesDescription_Path(), locale);
        }
        final List<MessageDetailItem> messageDetails = _messageLogDAO.getDetails(_messageDataID);
        for (final MessageDetailItem item : messageDetails) {
            if (logMessages != null) {
                try {
                    item.setText(logMessages.getString(String.valueOf(item.getTextId())));
                } catch (Exception e) {
                    item.setText("** MISSING RESOURCE for id: " + item.getTextId() + " **");
                }
            }
            if (logDescriptions != null) {
                try {
                    item.setDescription(logDescriptions.getString(String.valueOf(item.getTextId())));
                } catch (Exception ex) {
                }
            }
        }
        return messageDetails;
    }

    public String getAdapterId() {
        return _adapterId;
    }

    public boolean isFailed() {
        return _failed;
    }

    public boolean isOutbound() {
        return _outbound;
    }

    public boolean isUnknown() {
        return _unknown;
    }

    public boolean isBackendEnv() {
        return _backendEnv;
    }

    public boolean isTransportEnv() {
        return _transportEnv;
    }

    public boolean isPayload() {
        return _payload;
    }

    public boolean isSignature() {
        return _signature;
    }

    public boolean isXpBackup() {
        return _xpBackup;
    }

    public MessageInfo getMessageInfo() {
        return _info;
    }
}
