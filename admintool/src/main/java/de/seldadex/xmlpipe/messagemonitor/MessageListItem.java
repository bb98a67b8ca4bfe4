/*
 * One row of the message monitor list. The message data is fixed at construction; sender and
 * receiver display names and transport URLs are looked up on each getter call from the profiles
 * and agreements set afterwards. Creation and reception times are kept as epoch milliseconds and
 * formatted by the item's own formatter, with 0 meaning no time.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageListItem implements Serializable
{
	private static final Logger log = LoggerFactory.getLogger("Messenger." + MessageListItem.class.getSimpleName());
	private static final long serialVersionUID = -2535571902238705292L;
	
	/**
	 * Result code constants; the class stores the constructor's result as given and does not check
	 * it against them.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_UNKNOWN = 2;

	private final int _messageNumber;
	private final long _creationTime;
	private final long _receptionTime;
	private final long _messageDataID;
	private final String _messageId;
	private final String _conversationId;
	private final String _messageType;
	private final String _schemaVersion;
	private final String _schemaSet;
	private final String _protocol;
	private final String _sender;
	private final String _senderId;
	private final String _receiver;
	private final String _receiverId;
	private final String _direction;
	private final int _result;
	private final boolean _testFlag;
	private final boolean _ackReceived;
	private final String _logInfo;
	private final int _messengerId;	
	private final String _packagingId;

	private final SimpleDateFormat _dateFormatter;

	private IProfiles _profiles;

	private IAgreements _agreements;
	
	public MessageListItem(int messageNumber, long creationTime,
	                       long messageDataID, String messageId,
	                       String conversationId, String messageType,
	                       String schemaVersion, String schemaSet,
	                       String protocol, String sender, String receiver,
	                       String direction, int result, boolean testFlag,
	                       String logInfo, boolean ackReceived,
	                       long receptionTime, int messengerId, String packagingId)
	{
		super();
		_messageNumber = messageNumber;
		_creationTime = creationTime;
		_receptionTime = receptionTime;
		_messageDataID = messageDataID;
		_messageId = messageId;
		_conversationId = conversationId;
		_messageType = messageType;
		_schemaVersion = schemaVersion;
		_schemaSet = schemaSet;
		_protocol = protocol;
		_sender = sender;
		// The sender and receiver strings are kept twice: once for profile display lookups and
		// once as ids for agreement lookups.
		_senderId = sender;
		_receiver = receiver;
		_receiverId = receiver;
		_direction = direction;
		_result = result;
		_testFlag = testFlag;
		_logInfo = logInfo;
		_ackReceived = ackReceived;
		_messengerId = messengerId;
		_packagingId = packagingId;

		// The "&nbsp;" literal keeps date and zone together in HTML. Each item has its own
		// formatter, and SimpleDateFormat is not thread-safe.
		_dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");
	}
	
	public String getDirection()
	{
		return _direction;
	}

	public String getLogInfo()
	{
		return _logInfo;
	}

	public long getMessageDataId()
	{
		return _messageDataID;
	}

	public String getMessageId()
	{
		return _messageId;
	}

	public int getMessageNumber()
	{
		return _messageNumber;
	}

	public String getMessageType()
	{
		return _messageType;
	}

	/**
	 * Returns the display name of the receiver's profile, or the raw receiver id when the lookup
	 * throws ProfileException. setProfiles must have been called first.
	 */
	public String getReceiver()
	{
		String receiver = null;
		try
		{
			receiver = _profiles.getProfileForLocalId(_receiver).getDisplayName();
		}
		catch (ProfileException pe)
		{
			receiver = _receiver;
		}
		return receiver;
	}
	
	/**
	 * Finds the agreement for the sender/receiver pair and takes the transport URL of its
	 * sender-to-receiver communication. Returns null, after a debug log entry, when the lookup
	 * throws AgreementException. setAgreements must have been called first.
	 */
	public String getReceiverURL()
	{
		String receiverURL = null;
		try
		{
			IAgreement agreement = _agreements.getAgreement(_senderId, _receiverId);
			ICommunication communication =  agreement.getCommunication(_senderId, _receiverId);
			receiverURL = communication.getTransportURL();
		} 
		catch (AgreementException ae)
		{
			log.debug("No Agreement found for senderId {} and receiverId {}, message: {}", 
					new Object[]{_senderId, _receiverId, ae.getMessage(), ae});
		}
		return receiverURL;
	}

	public int getResult()
	{
		return _result;
	}

	public String getSchemaSet()
	{
		return _schemaSet;
	}

	public String getSchemaVersion()
	{
		return _schemaVersion;
	}

	/**
	 * Same fallback as getReceiver: the sender profile's display name, or the raw sender id on
	 * ProfileException.
	 */
	public String getSender()
	{
		String sender = null;
		try
		{
			sender = _profiles.getProfileForLocalId(_sender).getDisplayName();
		}
		catch (ProfileException pe)
		{
			sender = _sender;
		}
		return sender;
	}
	
	/**
	 * Uses the same agreement as getReceiverURL but with the communication arguments swapped,
	 * receiver then sender. An AgreementException gives null with no log entry.
	 */
	public String getSenderURL()
	{
		String senderURL = null;
		try 
		{
			IAgreement agreement = _agreements.getAgreement(_senderId, _receiverId);
			ICommunication communication =  agreement.getCommunication(_receiverId, _senderId);
			senderURL = communication.getTransportURL();
		} 
		catch (AgreementException e) 
		{
		}
		return senderURL;
	}

	public String getProtocol()
	{
		return _protocol;
	}

	public boolean getTestFlag()
	{
		return _testFlag;
	}

	public long getCreationTime()
	{
		return _creationTime;
	}

	/**
	 * A creation time of 0 is shown as "n/a"; any other value is formatted with the item's
	 * pattern.
	 */
	public String getCreationTimeString()
	{
		if (_creationTime == 0)
			return "n/a";
		return _dateFormatter.format(new Date(_creationTime));
	}

	public long getReceptionTime()
	{
		return _receptionTime;
	}

	public String getReceptionTimeString()
	{
		// Unlike creation time, a reception time of 0 gives an empty string.
		if (_receptionTime == 0)
			return "";
		return _dateFormatter.format(new Date(_receptionTime));
	}

	public String getConversationId() 
	{
		return _conversationId;
	}
	
	public boolean getAckReceived() 
	{
		return _ackReceived;
	}

	/**
	 * Needed before getSender or getReceiver is called.
	 */
	public void setProfiles(IProfiles profiles)
	{
		this._profiles = profiles;
	}

	/**
	 * Needed before getSenderURL or getReceiverURL is called.
	 */
	public void setAgreements(IAgreements agreements)
	{
		this._agreements = agreements;
	}

	/**
	 * @return the _messengerId
	 */
	public int getMessengerId()
	{
		return _messengerId;
	}
	
	/**
	 * @return the _packagingId
	 */
	public String getPackagingId()
	{
		return _packagingId;
	}

}
