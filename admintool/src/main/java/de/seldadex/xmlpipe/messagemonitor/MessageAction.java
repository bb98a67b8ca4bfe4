package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ISendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.resources.IResourcesResolver;
import de.seldadex.xmlpipe.messenger.resources.RequestAwareResourceResolver;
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
import org.apache.struts.util.PropertyMessageResources;

/**
 * Parent of all actions which perform commands for a specific message.
 * Provide methods to get Messages in the local formatted language, also log.
 */
public abstract class MessageAction {

    /**
     * application resources for localized log messages and alerts
     */
    protected final static PropertyMessageResources _applicationResources =
        XmlPipeAction._applicationResources;

    /** Audit log for this package */
    private static org.apache.commons.logging.Log _audit =
        LogFactory.getFactory().getInstance(
            "Audit.CommandAction");

    /** Log for this package */
    private static org.apache.commons.logging.Log _log =
        LogFactory.getFactory().getInstance(
            "Messenger.CommandAction");

    /** to store the locale to format messages */
    private Locale _locale = new Locale(System.getProperty("user.language"));

    /** Access to the MESSAGE table */
    private IMessageDAO _messageDAO;

    private IMessengerLog _messengerLog;
    
    /** Access to the MESSAGE_LOG table */
    private IMessageLogDAO _messageLogDAO;

    /** Access to the MDN_DATA table */
    private IMDNDataDAO _mdnDataDAO;

    /** Access to the FILE_REF table */
    private IFileRefDAO _fileRefDAO;

    /** to generate nearly unique ids, often a guid is required.  */
    private IIdGenerator _idGenerator;

    /** to get the current reference date */
    private IReferenceDateTask referenceDateTask;

    /** To handle directory structure. */
    private IFolders _folders;

    /** Central control to send commands to the cluster */
    private IClusterControl _clusterControl;

    /** Listener, which fires new incoming messages */
    private IReceiveFromListener _receiveFromListener;

    /** Access and edit method on the file INBOUND_QUEUEING */
    private IInboundQueueingDAO _inboundQueueingDAO;

    /** Access and edit method on the file OUTBOUND_QUEUEING
      * holds outbound messages.
      */
    private IOutboundQueueingDAO _outboundQueueingDAOforMessages;

    /** Access and edit method on the file OUTBOUND_QUEUEING
      * holds outbound signals and receipts.
      */
    private IOutboundQueueingDAO _outboundQueueingDAOforSignals;

    /** to send XML messages (already filled into a XpMessage object)
     *  to the SendToListener */
    private ISendToListener _sendToListener;

    /** Copy files within a message folder */
    private IMessages _messages;

    /** Manage specific locks only for one Messenger process */
    private MessageActionLock messageActionLock;

    /**
     * Performs the file copy in both copyToWorkFolderAndSend variants, so it has to be set before
     * either is called.
     */
    private IFileService fileService;

    /**
     * Get data from MESSAGE in a MessageInfo object.
     * This is an accessor to MESSAGE_DAO.getMessageInfo(long id)
     * @param   messageDataId    primary key of the message to find
     * @return  message info from database, null, if not found
     * @throws de.seldadex.xmlpipe.messenger.database.DbException
     */
    public MessageInfo getMessageInfo(long messageDataId) throws DbException {
        // Delegates directly to the DAO; callers must handle a null result for an unknown id.
        return _messageDAO.getMessageInfo(messageDataId);
    }

    /**
     * Search a file in a folder, even if the file name case differs.
     * @param folder the folder to search in, this folder contains a file with
     *               the same name but with different case
     * @param filename the name of the file
     * @return the physical file as java.io.File with the namename
     * @throws java.io.FileNotFoundException if file does not exist
     */
    protected File findFile(File folder, String filename)
        throws FileNotFoundException {
        // Callers in this class also check for a null result, in addition to the declared
        // FileNotFoundException.
        return _messages.findFile(folder, filename);
    }

    /**
     * Reads the XpMessage serialized in a backup file; the file is closed on return. A
     * ClassNotFoundException from an incompatible class is passed on to the caller.
     */
    private static XpMessage readBackup(File usedFile) throws IOException, ClassNotFoundException {
        try (TFileInputStream fis = new TFileInputStream(usedFile);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            return (XpMessage) ois.readObject();
        }
    }

    /**
     * Gets a (unformatted) message for the current locale.
     * @param pmr initialized PropertyMessageResources
     * @param key message key
     * @return buffer
     */
    protected String getMessage(
        PropertyMessageResources pmr, String key) {
        // Unlike the overloads that take arguments, a missing key is not mapped to an empty string
        // here; whatever the resources return is passed through.
        return pmr.getMessage(_locale, key);
    }

    /**
     * Gets a message for the current locale.
     * @param pmr initialized PropertyMessageResources
     * @param key message key
     * @param arg1 first parameter
     * @return buffer
     */
    protected String getMessage(
        PropertyMessageResources pmr,
        String key, Object arg1) {
        // Passes null for the unused arguments so the call ends in the four-argument form and gets
        // its empty-string fallback.
        return getMessage(pmr, key, arg1, null);

    }
    /**
     * Gets a message for the current locale.
     * @param pmr initialized PropertyMessageResources
     * @param key message key
     * @param arg1 first parameter
     * @param arg2 second parameter
     * @return buffer
     */
    protected String getMessage(
        PropertyMessageResources pmr,
        String key, Object arg1, Object arg2) {
        return getMessage(pmr, key, arg1, arg2, null);
    }


    /**
     * Gets a message for the current locale.
     * @param pmr initialized PropertyMessageResources
     * @param key message key
     * @param arg1 first parameter
     * @param arg2 second parameter
     * @param arg3 third parameter
     * @return buffer
     */
    protected String getMessage(PropertyMessageResources pmr,
            String key, Object arg1, Object arg2, Object arg3) {
        return getMessage(pmr, key, arg1, arg2, arg3, null);
    }

    /**
     * Gets a message for the current locale.
     *
     * @param key message key
     * @param arg1 first parameter
     * @param arg2 second parameter
     * @param arg3 third parameter
     * @param arg4 fourth parameter
     * @return buffer
     */
    protected String getMessage(PropertyMessageResources pmr,
        String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        String msg = pmr.getMessage(_locale, key, arg1, arg2, arg3, arg4);
        // A missing key yields "" so that log lines built by concatenation never contain the text
        // "null".
        msg = (msg == null) ? "" : msg;
        return msg;
    }

    /**
     * Gets a message for the current locale.
     *
     * @param key message key
     * @param args message parameters
     * @return buffer
     */
    protected String getMessage(PropertyMessageResources pmr,
            String key, Object[] args) {
        // A null array falls back to the no-argument lookup, which does not apply the empty-string
        // fallback.
        if (args == null) {
            return getMessage(pmr, key);
        }
        String msg = pmr.getMessage(_locale, key, args);
        msg = (msg == null) ? "" : msg;
        return msg;
    }

    /**
     * Get locale for this class.
     * @return Locale for this class
     */
    protected Locale getLocale() {
        // Defaults to the language from the "user.language" system property, with no country part,
        // until setLocale is called.
        return _locale;
    }

    /**
     * Set locale for this class for all messages in the specific language.
     * @param locale Locale for this class
     */
    public void setLocale(Locale locale) {
        // Affects every message formatted afterwards by this instance, including the command log
        // lines written during a resend.
        _locale = locale;
    }

    /**
     * Set access to the MESSAGE table.
     * @param messageDAO access to the MESSAGE table
     */
    public void setMessageDAO(IMessageDAO messageDAO) {
        _messageDAO = messageDAO;
    }
    /**
     * Set access to the messenger log.
     * @param messengerLog access to the messenger log
     */
    public void setMessengerLog(IMessengerLog messengerLog) {
        _messengerLog = messengerLog;
    }
    /**
     * Set access to the MESSAGE methods.
     * @param messages access to the message files
     */
    public void setMessages(IMessages messages) {
        _messages = messages;
    }


    /**
     * Set access to the MESSAGE_LOG table.
     * @param messageLogDAO access to the MESSAGE_LOG table
     */
    public void setMessageLogDAO(IMessageLogDAO messageLogDAO) {
        _messageLogDAO = messageLogDAO;
    }

    /**
     * Set access to the MDN_DATA table.
     * @param mdnDataDAO access to the MDN_DATA table
     */
    public void setMdnDataDAO(IMDNDataDAO mdnDataDAO) {
        _mdnDataDAO = mdnDataDAO;
    }

    /**
     * Set access to the FILE_REF table.
     * @param fileRefDAO access to the FILE_REF table
     */
    public void setFileRefDAO(IFileRefDAO fileRefDAO) {
        _fileRefDAO = fileRefDAO;
    }

    /**
     * Set generator for nearly unique Ids.
     * @param idGenerator generates nearly unique Ids
     */
    public void setIdGenerator(IIdGenerator idGenerator) {
        _idGenerator = idGenerator;
    }

    /**
     * Sets generator for reference date.
     * @param referenceDateTask generator for reference date
     */
    public void setReferenceDateTask(IReferenceDateTask referenceDateTask) {
        this.referenceDateTask = referenceDateTask;
    }


    /**
     * Set access to the required folders.
     * @param folders  wraps access to the required folders.
     */
    public void setFolders(IFolders folders) {
        _folders = folders;
    }

    /**
     * Set the central control to send cluster commands.
     * @param clusterControl  central control to send cluster commands
     */
    public void setClusterControl(IClusterControl clusterControl) {
        _clusterControl = clusterControl;
    }

    /**
     * Set the listener  to introduce new incoming messages.
     * @param receiveFromListener  listener to introduce new incoming messages
     */
    public void setReceiveFromListener(IReceiveFromListener receiveFromListener) {
        _receiveFromListener = receiveFromListener;
    }

    /**
     * Set Access to the INBOUND_QUEUE table.
     * @param inboundQueueingDAO access to the INBOUND_QUEUE table
     */
    public void setInboundQueueingDAO(IInboundQueueingDAO inboundQueueingDAO) {
        _inboundQueueingDAO = inboundQueueingDAO;
    }

    /**
     * Set Access to the OUTBOUND_QUEUE table.
     * The DAO will be initialized with messages, set with the
     * suffix "Messages" or the suffix "Signals"
     * @param outboundQueueingDAOforMessages access to the OUTBOUND_QUEUE table
     */
    public void setOutboundQueueingDAOforMessages(
        IOutboundQueueingDAO outboundQueueingDAOforMessages) {
        // The outbound queue table is reached through two separately configured DAOs, one for
        // messages and one for signals and receipts; the two must not be swapped.
        _outboundQueueingDAOforMessages = outboundQueueingDAOforMessages;
    }

    /**
     * Set Access to the OUTBOUND_QUEUE table.
     * The DAO will be initialized with signals, set with the
     * suffix "Messages" or the suffix "Signals"
     * @param outboundQueueingDAOforSignals access to the OUTBOUND_QUEUE table
     */
    public void setOutboundQueueingDAOforSignals(
        IOutboundQueueingDAO outboundQueueingDAOforSignals) {
        _outboundQueueingDAOforSignals = outboundQueueingDAOforSignals;
    }

    /**
     * Provide access to the MESSAGE table for the extended class.
     * @return  access to the MESSAGE table for the extended class
     */
    protected IMessageDAO getMessageDAO() {
        return _messageDAO;
    }
    
    /**
     * Provide access to the messenger log for the extended class.
     * @return  access to the messenger log for the extended class
     */
    protected IMessengerLog getMessengerLog() {
        return _messengerLog;
    }

    /**
     * Provide access to the MESSAGE_LOG table for the extended class.
     * @return  access to the MESSAGE_LOG table for the extended class
     */
    protected IMessageLogDAO getMessageLogDAO() {
        return _messageLogDAO;
    }

    /**
     * Provide access to the MDN_DATA table for the extended class.
     * @return access to the MDN_DATA table for the extended class
     */
    protected IMDNDataDAO getMdnDataDAO() {
        return _mdnDataDAO;
    }

    /**
     * Provide access to the FILE_REF table for the extended class.
     * @return  access to the FILE_REF table for the extended class
     */
    protected IFileRefDAO getFileRefDAO() {
        return _fileRefDAO;
    }

    /**
     * Provide generator for nearly unique Ids for theextended class.
     * @return generator for nearly unique Ids
     */
    protected IIdGenerator getIdGenerator() {
        return _idGenerator;
    }

    /**
     * Returns the generator for reference date.
     * @return generator for reference date
     */
    protected IReferenceDateTask getReferenceDateTask() {
        return referenceDateTask;
    }

    /**
     * Provide access to the required folders for theextended class.
     * @return  access to the required folders
     */
    protected IFolders getFolders() {
        return _folders;
    }

    /**
     * Provide access to cluster control for theextended class.
     * @return  access to cluster control for theextended class
     */
    protected IClusterControl getClusterControl() {
        return _clusterControl;
    }


    /**
     * Get the listener to fire and introduce new incoming messages.
     * @return the listener to fire and introduce new incoming messages
     */
    protected IReceiveFromListener getReceiveFromListener() {
        return _receiveFromListener;
    }

    /**
     * Provide access to the INBOUND_QUEUE table for the extended class.
     * @return  access to the INBOUND_QUEUE table for the extended class
     */
    protected IInboundQueueingDAO getInboundQueueingDAO() {
        return _inboundQueueingDAO;
    }

    /**
     * Provide access to the OUTBOUND_QUEUE table for the extended class.
     * The access will already be initialized with "Messages" in the
     * method name.
     * @return  access to the OUTBOUND_QUEUE table for the extended class
     */
    protected IOutboundQueueingDAO getOutboundQueueingDAOforMessages() {
        return _outboundQueueingDAOforMessages;
    }

    /**
     * Provide access to the OUTBOUND_QUEUE table for the extended class.
     * The access will already be initialized with "Signals" in the
     * method name.
     * @return  access to the OUTBOUND_QUEUE table for the extended class
     */
    protected IOutboundQueueingDAO getOutboundQueueingDAOforSignals() {
        return _outboundQueueingDAOforSignals;
    }

    /**
     * Get the listener to send messages for the extend action.
     * @return  listener to send messages for the extend action
     */
    protected ISendToListener getSendToListener() {
        return _sendToListener;
    }

    /**
     * set the listener to send messages for the extend action (optional).
     * @param sendToListener listener to send messages for the extend action
     */
    public void setSendToListener(ISendToListener sendToListener) {
        // Although documented as optional, both copyToWorkFolderAndSend variants call the listener
        // without a null check, so subclasses that use them need it set.
        _sendToListener = sendToListener;
    }



    /**
     * Common, often required task needed for some MessageActions.
     * Copy all files which have been archived in Backup or an other failed
     * folder of a message to the Outbound folder, update the time stamp.
     * Start this copy process only for one specific database id.
     * Send a real new message with the data from an existing one.
     * The result of the send is written to the logs.
     *
     *
     * @param info       The message column data from the database.
     * @param logs       Logging, this message will written to the message log.
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     */
    protected void copyToWorkFolderAndSend(MessageInfo info, ArrayList<String> logs)
        throws FileNotFoundException, IOException, ClassNotFoundException {
        // The archived copy of the message, for example in the backup or a failed folder, is the
        // source of all files that are copied.
        File archiveFolder = info.getMessageFolder(); // source folder
        // The work folder is named after the database id, for example id 4711 gives the folder
        // "4711" below the work outbound folder.
        File outboundMessageFolder
            = new File(getFolders().getWorkOutboundFolder(),
                 String.valueOf(info.getDatabaseId()));
        // The result is ignored: an existing folder is simply reused, and because mkdir does not
        // create parents, a missing work outbound folder only shows up later when copying.
        outboundMessageFolder.mkdir(); // will create the message folder
        logs.add("\n" + getMessage(_applicationResources,
            "messageMonitor_commandLog.fetched.message.information.from.the.database"));
        // The canonical name is used in the error text and to detect whether the file that was
        // found differs in case.
        File serialized = new File(archiveFolder, "xp-backup.dat");
        // The lookup ignores case, so a file such as "XP-BACKUP.DAT" is accepted.
        File usedFile = findFile(archiveFolder, "xp-backup.dat"); //may vary in case
        if (usedFile == null) {
            throw new IOException("missing " + serialized);
        }

        //read the backup
        XpMessage old = readBackup(usedFile);
        // we opened e possible wrong named backup file now
        // delete the file, which possibly has a wrong name case
        if (!usedFile.equals(serialized)) {
	        usedFile.delete();
        }
        // The payload reference from the database replaces the one stored in the backup only when
        // the database has one.
        if (info.getPayloadFile() != null) {
            old.setCurrentContentReference(info.getPayloadFile());
        }

        // The resolver collects log lines while the files are copied; they are appended to the
        // command log after the copy returns.
        IResourcesResolver resolver = new RequestAwareResourceResolver(null);
        fileService.copyMessageDataToFolder(old, info, outboundMessageFolder, resolver);
        logs.addAll(resolver.getMessageLogs());

        // update timestamp
        Date now = getReferenceDateTask().getReferenceDate();
        // The reference date is set both on the message object and on the MESSAGE row, so the two
        // agree for the resend.
        old.setMessageTimestamp(now);
        getMessageDAO().updateMessageTimeStamp(old.getDatabaseId(), now);
        logs.add("\n"+ getMessage(_applicationResources,
                "messageMonitor_commandLog.updated.timestamp.to", now));
        // clear possible existing receipts after send as if it would be a new message
        getMessageDAO().removeAckReceived(old.getDatabaseId());
        // send the prepared, complete, perfect new message
        logs.add("\n" + getMessage(_applicationResources,
                "messageMonitor_commandLog.preparing.send"));
        // This must run last: the listener receives the message with its files already in the
        // outbound folder, the new timestamp set and earlier acknowledgements cleared.
        SendToListenerResult result = getSendToListener().handleMessage(old);
        // The outcome is written to the command log only; a send that fails to complete is not
        // raised as an exception here.
        logs.add("\n"+ getMessage(_applicationResources,
                "messageMonitor_commandLog.result", result.getResult()));
    }



    /**
     * Common, often required task needed for some MessageActions.
     * Same as #copyToWorkFolderAndSend(info, logs) plus a new messageId.
     * Send a new message with the data from an existing one
     * and a new messageId.
     * The result of the send is written to the logs.
     *
     * @param info       The message column data from the database.
     * @param logs       Logging, this message will written to the message log.
     * @param newMessageId the Id to set
     * @throws java.io.FileNotFoundException
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     */
    protected void copyToWorkFolderAndSend(MessageInfo info,
        ArrayList<String> logs, String newMessageId)
            throws FileNotFoundException, IOException, ClassNotFoundException {
        // The archived copy of the original message is again the source of all copied files.
        File archiveFolder = info.getMessageFolder(); // source folder
        // The work folder is named after the new message id instead of the database id, so resends
        // with different ids get separate folders.
        File outboundMessageFolder
            = new File(getFolders().getWorkOutboundFolder(),
                 newMessageId);
        // As in the other variant, an existing folder is reused and a missing parent folder only
        // surfaces during the copy.
        outboundMessageFolder.mkdir(); // will create the message folder
        logs.add("\n" + getMessage(_applicationResources,
            "messageMonitor_commandLog.fetched.message.information.from.the.database"));
        File serialized = new File(archiveFolder, "xp-backup.dat");
        File usedFile = findFile(archiveFolder, "xp-backup.dat"); //may vary in case
        if (usedFile == null) {
            throw new IOException("missing " + serialized);
        }

        //read the backup
        XpMessage old = readBackup(usedFile);
        // Unlike the database-id variant, a backup file whose name differs in case from
        // "xp-backup.dat" is kept here.
        // set the new message id, read from the method parameter
        old.setMessageId(newMessageId);
        // The payload reference from the database replaces the one in the backup only when the
        // database has one.
        if (info.getPayloadFile() != null) {
            old.setCurrentContentReference(info.getPayloadFile());
        }

        IResourcesResolver resolver = new RequestAwareResourceResolver(null);
        fileService.copyMessageDataToFolder(old, info, outboundMessageFolder, resolver);
        logs.addAll(resolver.getMessageLogs());

        // update timestamp
        Date now = getReferenceDateTask().getReferenceDate();
        // Only the in-memory message gets the new timestamp; the MESSAGE row timestamp and its
        // acknowledgement state are left unchanged by this variant.
        old.setMessageTimestamp(now);
        
        // Please note: The MESSAGE database colum 'MESSAGE_IDENT' 
        // will NOT changed, pointing to the historical message id.
        
        // send the prepared, complete, perfect new message
        logs.add("\n" + getMessage(_applicationResources,
                "messageMonitor_commandLog.preparing.send"));
        // Sends the message under the new id; the database row still refers to the original one.
        SendToListenerResult result = getSendToListener().handleMessage(old);
        logs.add("\n"+ getMessage(_applicationResources,
                "messageMonitor_commandLog.result", result.getResult()));
    }


    /**
     * Returns the Audit log for this package.
     * @return  the Audit log for this package
     */
    protected static Log getAudit() {
        return _audit;
    }

    /**
     * Returns the  log for this package.
     * @return  the log for this package
     */
    protected static Log getLog() {
        return _log;
    }

	public MessageActionLock getMessageActionLock() {
		return messageActionLock;
	}

	/**
	 * Returns this so that the call can be chained during configuration.
	 */
	public MessageAction setMessageActionLock(MessageActionLock messageActionLock) {
		this.messageActionLock = messageActionLock;
		return this;
	}

	public IFileService getFileService() {
		return fileService;
	}

	public void setFileService(IFileService fileService) {
		this.fileService = fileService;
	}
	    
}
