package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IOutboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ISendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.service.IFileService;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for message monitor actions. It holds the collaborators injected through setters and the
 * shared resend step, which restores a message from its serialized backup and hands it to the send
 * listener. No setter checks for null, so a collaborator left unset fails only when an action
 * first uses it.
 */
public abstract class MessageAction {

    /**
     * Logger object for auditing of all actions.
     */
    private static final Log _audit = LogFactory.getFactory().getInstance("Audit.CommandAction");

    /**
     * Logger object for logging application-wide messages.
     */
    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.CommandAction");

    /**
     * Only the language is taken from the user.language system property, without a country. If
     * that property is unset, the Locale constructor throws NullPointerException when the action
     * is created.
     */
    private Locale _locale = new Locale(System.getProperty("user.language"));
    private IMessageDAO _messageDAO;
    private IMessengerLog _messengerLog;
    private IMessageLogDAO _messageLogDAO;
    private IMDNDataDAO _mdnDataDAO;
    private IFileRefDAO _fileRefDAO;
    private IIdGenerator _idGenerator;
    private IReferenceDateTask referenceDateTask;
    private IFolders _folders;
    private IClusterControl _clusterControl;
    private IReceiveFromListener _receiveFromListener;
    private IInboundMessageQueue inboundMessageQueue;
    private IOutboundMessageQueue outboundMessageQueue;
    private ISendToListener _sendToListener;
    private IMessages _messages;
    private IFileService fileService;

    /**
     * Sets the fileService
     * @param fileService
     *              {@link IFileService}
     */
    public void setFileService(IFileService fileService) {
        this.fileService = fileService;
    }

    /**
     * @return {@link IFileService}
     */
    public IFileService getFileService() {
        return fileService;
    }

    /**
     * get the MessageInfo record of a given message data ID.
     * 
     * @param messageDataId
     *            the database ID of the message data
     * @return the MessageInfo object
     * @throws DbException for SQL issues
     */
    public MessageInfo getMessageInfo(long messageDataId) throws DbException {
        // Returns whatever the DAO gives; DeleteMessagesBatch treats null as a message that no
        // longer exists.
        return _messageDAO.getMessageInfo(messageDataId);
    }

    /**
     * find a file respecting special enviroments.
     * 
     * @param dir
     *            the directory to start from
     * @param name
     *            the name to look for
     * @return File or null
     * @throws FileNotFoundException
     *             requested file is a directory
     */
    protected File findFile(File dir, String name) throws FileNotFoundException {
        // Returns null when nothing is found and throws when the match is a directory; the resend
        // steps rely on the null to report a missing backup.
        return _messages.findFile(dir, name);
    }

    /**
     * Reads the XpMessage serialized in a backup file. TFileInputStream can also read an entry
     * inside an archive file, which findFile may have returned. The file is closed on return, so it
     * may be deleted afterwards.
     */
    private static XpMessage readBackup(File usedFile) throws IOException, ClassNotFoundException {
        try (TFileInputStream fis = new TFileInputStream(usedFile);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (XpMessage) ois.readObject();
        }
    }

    /**
     * Returns the Locale used for this Action.
     * 
     * @return the Locale used for this Action
     */
    protected Locale getLocale() {
        return _locale;
    }

    /**
     * Sets the locale to be used for this Action.
     * 
     * @param locale
     *            the Locale to be used for this Action
     */
    public void setLocale(Locale locale) {
        _locale = locale;
    }

    /**
     * inject procedure to set {@link IMessageDAO}.
     * 
     * @param messageDAO {@link IMessageDAO}
     */
    public void setMessageDAO(IMessageDAO messageDAO) {
        this._messageDAO = messageDAO;
    }

    /**
     * inject procedure to set {@link IMessengerLog}.
     * 
     * @param messengerLog {@link IMessengerLog}
     */
    public void setMessengerLog(IMessengerLog messengerLog) {
        this._messengerLog = messengerLog;
    }

    /**
     * inject procedure to set {@link IMessages}.
     * 
     * @param messages {@link IMessages}
     */
    public void setMessages(IMessages messages) {
        this._messages = messages;
    }

    /**
     * inject procedure to set {@link IMessageLogDAO}.
     * 
     * @param messageLogDAO {@link IMessageLogDAO}
     */
    public void setMessageLogDAO(IMessageLogDAO messageLogDAO) {
        this._messageLogDAO = messageLogDAO;
    }

    /**
     * inject procedure to set {@link IMDNDataDAO}.
     * 
     * @param mdnDataDAO {@link IMDNDataDAO}
     */
    public void setMdnDataDAO(IMDNDataDAO mdnDataDAO) {
        this._mdnDataDAO = mdnDataDAO;
    }

    /**
     * injection procedure.
     * 
     * @param fileRefDAO {@link IFileRefDAO}
     */
    public void setFileRefDAO(IFileRefDAO fileRefDAO) {
        this._fileRefDAO = fileRefDAO;
    }

    /**
     * inject procedure to set {@link IIdGenerator}.
     * 
     * @param idGenerator {@link IIdGenerator}
     */
    public void setIdGenerator(IIdGenerator idGenerator) {
        this._idGenerator = idGenerator;
    }

    /**
     * inject procedure to set {@link IReferenceDateTask}.
     * 
     * @param referenceDateTask {@link IReferenceDateTask}
     */
    public void setReferenceDateTask(IReferenceDateTask referenceDateTask) {
        this.referenceDateTask = referenceDateTask;
    }

    /**
     * inject procedure to set {@link IFolders}.
     * 
     * @param folders {@link IFolders}
     */
    public void setFolders(IFolders folders) {
        this._folders = folders;
    }

    /**
     * Sets the cluster control object.
     * @param _clusterControl {@link IClusterControl}
     */
    public void setClusterControl(IClusterControl _clusterControl) {
        this._clusterControl = _clusterControl;
    }

    /**
     * Sets the service implementation for the back-end.
     * @param _receiveFromListener {@link IReceiveFromListener}
     */
    public void setReceiveFromListener(IReceiveFromListener _receiveFromListener) {
        this._receiveFromListener = _receiveFromListener;
    }

    /**
     * Sets the messageQueue for the inbound
     * @param inboundMessageQueue {@link IInboundMessageQueue}
     */
    public void setInboundMessageQueue(IInboundMessageQueue inboundMessageQueue) {
        this.inboundMessageQueue = inboundMessageQueue;
    }

    /**
     * Sets the messageQueue for the outbound
     * @param outboundMessageQueue {@link IOutboundMessageQueue}
     */
    public void setOutboundMessageQueue(IOutboundMessageQueue outboundMessageQueue) {
        this.outboundMessageQueue = outboundMessageQueue;
    }

    /**
     * @return {@link IMessageDAO}
     */
    protected IMessageDAO getMessageDAO() {
        return _messageDAO;
    }

    /**
     * @return {@link IMessengerLog}
     */
    protected IMessengerLog getMessengerLog() {
        return _messengerLog;
    }

    /**
     * @return {@link IMessageLogDAO}
     */
    protected IMessageLogDAO getMessageLogDAO() {
        return _messageLogDAO;
    }

    /**
     * @return {@link IMDNDataDAO}
     */
    protected IMDNDataDAO getMdnDataDAO() {
        return _mdnDataDAO;
    }

    /**
     * @return {@link IFileRefDAO}
     */
    protected IFileRefDAO getFileRefDAO() {
        return _fileRefDAO;
    }

    /**
     * @return {@link IIdGenerator}
     */
    protected IIdGenerator getIdGenerator() {
        return _idGenerator;
    }

    /**
     * @return {@link IReferenceDateTask}
     */
    protected IReferenceDateTask getReferenceDateTask() {
        return referenceDateTask;
    }

    /**
     * @return {@link IFolders}
     */
    protected IFolders getFolders() {
        return _folders;
    }

    /**
     * @return {@link IClusterControl}
     */
    protected IClusterControl getClusterControl() {
        return _clusterControl;
    }

    /**
     * @return {@link IReceiveFromListener}
     */
    protected IReceiveFromListener getReceiveFromListener() {
        return _receiveFromListener;
    }

    /**
     * @return {@link IInboundMessageQueue}
     */
    protected IInboundMessageQueue getInboundMessageQueue() {
        return inboundMessageQueue;
    }

    /**
     * @return {@link IOutboundMessageQueue}
     */
    protected IOutboundMessageQueue getOutboundMessageQueue() {
        return outboundMessageQueue;
    }

    /**
     * @return {@link ISendToListener}
     */
    protected ISendToListener getSendToListener() {
        return _sendToListener;
    }

    /**
     * injection procedure to set {@link ISendToListener}.
     * @param sendToListener {@link ISendToListener}
     */
    public void setSendToListener(ISendToListener sendToListener) {
        this._sendToListener = sendToListener;
    }
    
    /**
     * Creates a directory in the workspace and copy the message to this directory for send.
     *
     * @param messageInfo
     *            the MessageInfo object retrieved from the messenger log
     * @param logs
     *            the log messages to display in the webinterface
     * @throws FileNotFoundException when the backup file cannot be found or opened
     * @throws IOException the io exception 
     * @throws ClassNotFoundException the class not found exception
     */
    protected void copyToWorkFolderAndSend(MessageInfo messageInfo, ArrayList<String> logs)
            throws FileNotFoundException, IOException, ClassNotFoundException {
        File archiveFolder = messageInfo.getMessageFolder();
        // The work folder is named after the database id, so resending the same record reuses the
        // same folder. The result of mkdir is ignored, so an existing folder is accepted.
        File outboundMessageFolder = new File(this.getFolders()
                .getWorkOutboundFolder(), String.valueOf(messageInfo.getDatabaseId()));
        outboundMessageFolder.mkdir();
        logs.add("\nFetched message Information from the Database");
        // The expected plain path. findFile may return another location for the same name, and
        // that difference is how a backup inside an archive is detected below.
        File serialized = new File(archiveFolder, "xp-backup.dat");
        File usedFile = findFile(archiveFolder, "xp-backup.dat");
        if (usedFile == null) {
            throw new IOException("missing " + serialized);
        }
        XpMessage old = readBackup(usedFile);
        if (!usedFile.equals(serialized)) {
            // we found the backup in an archive - leave no trace in the archive.
            usedFile.delete();
        }
        // Points the restored message at the payload recorded in the database when there is one;
        // otherwise it keeps the reference it was serialized with.
        if (messageInfo.getPayloadFile() != null) {
            old.setCurrentContentReference(messageInfo.getPayloadFile());
        }
        fileService.copyMessageDataToFolder(old, messageInfo, outboundMessageFolder);
        // The new timestamp goes both onto the object and into the database, so the two agree
        // before sending.
        Date now = this.getReferenceDateTask().getReferenceDate();
        old.setMessageTimestamp(now);
        this.getMessageDAO().updateMessageTimeStamp(old.getDatabaseId(), now);
        logs.add("\nupdated timestamp to: " + now);
        // The existing database record is updated rather than a new one created, so its earlier
        // acknowledgement is cleared before the send.
        this.getMessageDAO().removeAckReceived(old.getDatabaseId());
        logs.add("\npreparing send");
        // The result is only written to logs, not checked.
        SendToListenerResult result = this.getSendToListener().handleMessage(old);
        logs.add("\nresult: " + result.getResult());
    }

    /**
     * copy the Message for sending to the outboundfolder.
     * @param messageInfo {@link MessageInfo} 
     * @param logs the logs
     * @param newMessageId the new message id
     * @throws IOException the io exception
     * @throws ClassNotFoundException the class not found exception
     */
    protected void copyToWorkFolderAndSend(MessageInfo messageInfo, ArrayList<String> logs, String newMessageId) throws IOException, ClassNotFoundException {
        File archiveFolder = messageInfo.getMessageFolder();
        // Keyed by the new message id rather than the database id, so this copy gets its own work
        // folder.
        File outboundMessageFolder = new File(this.getFolders().getWorkOutboundFolder(), newMessageId);
        outboundMessageFolder.mkdir();
        logs.add("\nFetched message Information from the Database");
        File serialized = new File(archiveFolder, "xp-backup.dat");
        File usedFile = findFile(archiveFolder, "xp-backup.dat");
        if (usedFile == null) {
            throw new IOException("missing " + serialized);
        }
        XpMessage old = readBackup(usedFile);
        // Set before the copy and the send, both of which receive this object.
        old.setMessageId(newMessageId);
        if (messageInfo.getPayloadFile() != null) {
            old.setCurrentContentReference(messageInfo.getPayloadFile());
        }
        fileService.copyMessageDataToFolder(old, messageInfo, outboundMessageFolder);
        // Unlike the other overload, this one leaves a backup found in an archive in place and
        // changes neither the database timestamp nor the acknowledgement; only the object's
        // timestamp is updated.
        Date now = this.getReferenceDateTask().getReferenceDate();
        old.setMessageTimestamp(now);
        logs.add("\nprepare send");
        SendToListenerResult result = this.getSendToListener().handleMessage(old);
        logs.add("\nresult: " + result.getResult());

    }
    
    /**
     * @return {@link Log} audit. 
     */
    protected static Log getAudit() {
        return _audit;
    }
    
    /**
     * @return {@link Log} for logging application-wide messages. 
     */
    protected static Log getLog() {
        return _log;
    }
    
}
