/*
 * Serializable record of one incoming or outgoing message. The full constructor copies the
 * transfer details, takes the status text from a MessageResult, and clears the error flag only
 * when that result matches the success constant for the given direction. Start and end local
 * times, both -1 until set, drive the derived state. isWaiting stays true until an end time is
 * set, isSuccessful needs both no error and an end time, and the ping loop time is their
 * difference, shown in seconds. Setters let callers change fields afterwards, including the error
 * flag and both times.
 */
package de.seldadex.xmlpipe.adapter.test;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.adapter.MessageResult;

import java.io.File;
import java.io.Serializable;

/**
 * This bean manages the status and some basic infos on all the
 * messages, be it incoming or outgoing.
 */
public class MessageBean implements Serializable
{
    private static final long serialVersionUID = -8391605503668232810L;

    /**
     * Direction values the constructor compares against with equals; any other direction string
     * leaves the bean marked as error.
     */
    protected static final String DIRECTION_OUT = "OUT";
    protected static final String DIRECTION_IN = "IN";
    private String _time;
    private String _messageID;
    private String _conversationID;
    private String _protocol;
    private String _messageType;
    private String _schemaVersion;
    private String _schemaSet;
    private String _sender;
    private String _senderInternalID;
    private String _receiver;
    private String _receiverInternalID;
    private boolean _test;
    private String _status;
    private String _direction; //IN or OUT
    /**
     * Starts true in every constructor; only a matching success result or setError clears it.
     */
    private boolean _isError;
    private File _file;
    /**
     * Set only through the full constructor, since there is no setter for it.
     */
    private String[] _helpDescription;
    
    /**
     * -1 means not yet set; an end time below zero makes isWaiting true and getPingLoopTime return
     * -1.
     */
    private long _startLocalTime = -1;
    private long _endLocalTime = -1;

    /**
     * Creates an empty bean that is marked as error.
     */
    public MessageBean()
    {
        //error is standard, only success has to be detected
        _isError = true;
    }

    /**
     * Creates a bean for a message. It stays marked as error unless the result
     * shows a successful receipt (direction IN) or a successful send (direction OUT).
     *
     * @param direction
     *            IN or OUT
     * @param result
     *            Result of the transfer, its description becomes the status
     */
    public MessageBean(final String time, final String messageID, final String conversationID, final String protocol,
            final String sender, final String senderInternalID, final String receiver, final String receiverInternalID,
            final String messageType, final String schemaVersion, final String schemaSet, final boolean test,
            final String direction, final MessageResult result, final File file, final String[] helpDescription)
    {
        // Runs the no-argument constructor first so _isError starts true and only the success
        // check below can clear it.
        this();
        this._time = time;
        this._messageID = messageID;
        this._conversationID = conversationID;
        this._protocol = protocol;
        this._messageType = messageType;
        this._schemaVersion = schemaVersion;
        this._schemaSet = schemaSet;
        this._sender = sender;
        this._senderInternalID = senderInternalID;
        this._receiver = receiver;
        this._receiverInternalID = receiverInternalID;
        this._test = test;
        this._direction = direction;
        this._helpDescription = helpDescription;
        // result and direction must not be null here, since both are dereferenced.
        this._status = result.getDescription();
        // Success depends on direction: a send success result on an IN message, for example, still
        // leaves the bean in error.
        if ((direction.equals(DIRECTION_IN) && successfullyReceived(result)) ||
                (direction.equals(DIRECTION_OUT) && successfullySent(result)))
            this._isError = false;
        this._file = file;
    }
    

    public String getProtocol()
    {
        return _protocol;
    }

    public String getReceiver()
    {
        return _receiver;
    }

    public String getReceiverInternalID()
    {
        return _receiverInternalID;
    }

    public String getSender()
    {
        return _sender;
    }

    public String getSenderInternalID()
    {
        return _senderInternalID;
    }

    public String getStatus()
    {
        return _status;
    }

    public boolean getTest()
    {
        return _test;
    }

    public String getTime()
    {
        return _time;
    }

    public String getMessageID()
    {
        return _messageID;
    }

    public void setProtocol(final String protocol)
    {
        this._protocol = protocol;
    }

    public void setReceiver(final String receiver)
    {
        this._receiver = receiver;
    }

    public void setReceiverInternalID(final String receiverInternalID)
    {
        this._receiverInternalID = receiverInternalID;
    }

    public void setSender(final String sender)
    {
        this._sender = sender;
    }

    public void setsenderInternalID(final String senderInternalID)
    {
        this._senderInternalID = senderInternalID;
    }

    public void setStatus(final String status)
    {
        this._status = status;
    }

    public void setTest(final boolean test)
    {
        this._test = test;
    }

    public void setTime(final String time)
    {
        this._time = time;
    }

    public void setMessageID(final String messageID)
    {
        this._messageID = messageID;
    }

    public boolean isError()
    {
        return _isError; 
    }
    
    public boolean isWaiting()
    {
        // Looks at the end time alone, so any negative value, including the default -1, counts as
        // waiting.
        return getEndLocalTime() < 0;
    }
    
    public boolean isSuccessful()
    {
        // An error-free bean still reports false here until an end time is set.
        return !isError() && !isWaiting();
    }

    /**
     * Overrides the decision the constructor made from the result.
     */
    public void setError(final boolean isError)
    {
        this._isError = isError;
    }

    public String getDirection()
    {
        return _direction;
    }

    public void setDirection(final String direction)
    {
        this._direction = direction;
    }
    
    public File getFile()
    {
        return _file;
    }
    
    public void setFile(final File file)
    {
        this._file = file;
    }
    
    /**
     * Checks if a MessageResult was received successfully. If this is not the case, it returns false.
     * @param result MessageResult
     * @return boolean result
     */
    private boolean successfullyReceived(final MessageResult result) {
        // Compares with equals against the received constant, so only that exact result counts as
        // success.
        return result.equals(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
    }

    /**
     * Checks if a MessageResult was sent successfully. If this is not the case, it returns false.
     * @param result MessageResult
     * @return boolean result
     */
    private boolean successfullySent(final MessageResult result) {
        return result.equals(MessageResult.MSG_SUCCESSFULLY_SEND);
    }

    public String getMessageType()
    {
        return _messageType;
    }
    
    public String getSchemaSet()
    {
        return _schemaSet;
    }
    
    public String getSchemaVersion()
    {
        return _schemaVersion;
    }
    
    public void setMessageType(String string)
    {
        _messageType = string;
    }
    
    public void setSchemaSet(String string)
    {
        _schemaSet = string;
    }
    
    public void setSchemaVersion(String string)
    {
        _schemaVersion = string;
    }

    public String getConversationID()
    {
        return _conversationID;
    }

    public void setConversationID(String string)
    {
        _conversationID = string;
    }

    public long getEndLocalTime()
    {
        return _endLocalTime;
    }

    public void setEndLocalTime(long endLocalTime)
    {
        this._endLocalTime = endLocalTime;
    }

    public long getStartLocalTime()
    {
        return _startLocalTime;
    }

    public void setStartLocalTime(long startLocalTime)
    {
        this._startLocalTime = startLocalTime;
    }
    
    public long getPingLoopTime()
    {
        // Example: start 1000 and end 3500 give 2500; an end still at -1 with a start of 1000
        // gives -1001, reported as -1.
        long loopTime = getEndLocalTime() - getStartLocalTime();
        if (loopTime < 0)
            return -1; //no end time
        else
            return loopTime;
    }
    
    public String getPingLoopTimeFormated()
    {
        String result = "";
        long loopTime = getPingLoopTime();
        // A negative loop time, meaning no end time, yields an empty string.
        if (loopTime < 0)
            result ="";
        else
        {
            // Dividing by 1000 turns the millisecond-scale difference into seconds, so 2500
            // becomes 2.5, formatted with the pattern 0.# before the s suffix is appended.
            result = Util.formatDouble((double)loopTime / 1000, "0.#");
            result += "s";
        }
        return result;
    }

    public String[] getHelpDescription()
    {
        // Returns the array the bean holds, so a caller's changes to it are seen by the bean.
        return _helpDescription;
    }
}
