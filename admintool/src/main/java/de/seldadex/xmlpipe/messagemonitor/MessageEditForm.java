package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;

import java.util.TreeMap;

/**
 * Form holding a message's id, database id, status and log info while its status is edited.
 */
public class MessageEditForm extends XPStrutsActionForm
{
	private static final long serialVersionUID = 1L;

	/**
	 * One static map shared by every form. getStates returns the map itself, so changes made
	 * through it are seen by all forms.
	 */
	private static final TreeMap<String,String> _states = new TreeMap<String,String>();

	private String _messageId;
	/**
	 * Stays -1 until a database id is set.
	 */
	private long _messageDataId = -1;
	private int _status;
	private String _logInfo;
	/**
	 * Defaults to true.
	 */
	private boolean _refreshResult = true;
	
	public int getStatus()
	{
		return _status;
	}

	public void setStatus(int status)
	{
		this._status = status;
	}

	public String getLogInfo()
	{
		return _logInfo;
	}
	public void setLogInfo(String logInfo)
	{
		this._logInfo = logInfo;
	}

	/**
	 * Returns the DAO's own status array, not a copy.
	 */
	public int[] getStatuses()
	{
		return IMessageDAO.MSTATUSES;
	}

	public static TreeMap<String, String> getStates()
	{
		return _states;
	}

	/**
	 * @return the _messageDataId
	 */
	public long getMessageDataId()
	{
		return _messageDataId;
	}

	/**
	 * @param messageDataId the _messageDataId to set
	 */
	public void setMessageDataId(long messageDataId)
	{
		this._messageDataId = messageDataId;
	}

	/**
	 * @return the _messageId
	 */
	public String getMessageId()
	{
		return _messageId;
	}

	/**
	 * @param messageId the _messageId to set
	 */
	public void setMessageId(String messageId)
	{
		this._messageId = messageId;
	}

	/**
	 * @return the _refreshResult
	 */
	public boolean isRefreshResult()
	{
		return _refreshResult;
	}

	/**
	 * @param refreshResult the _refreshResult to set
	 */
	public void setRefreshResult(boolean refreshResult)
	{
		this._refreshResult = refreshResult;
	}

	/**
	 * @return always true; the status of a message can always be edited
	 */
	public boolean isStatusEditable() 
	{
		return true;
	}

}
