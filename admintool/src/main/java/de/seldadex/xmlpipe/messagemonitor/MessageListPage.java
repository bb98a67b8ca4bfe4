/*
 * One page of message list items, kept in insertion order, with an optional description that
 * MessageList collects.
 */
package de.seldadex.xmlpipe.messagemonitor;

import java.util.ArrayList;

public class MessageListPage
{
	private final ArrayList<MessageListItem> _messages;
	private String _pageDescription;

	public MessageListPage()
	{
		super();
		_messages = new ArrayList<MessageListItem>();
	}

	/**
	 * Keeps the given list itself, so later changes through either reference affect this page.
	 */
	public MessageListPage(ArrayList<MessageListItem> messages)
	{
		super();
		_messages = messages;
	}
	
	public void addMessage(MessageListItem message)
	{
		_messages.add(message);
	}
	
	/**
	 * MessageListItem does not override equals, so only the same item object is removed.
	 */
	public void removeMessage(MessageListItem mnessage)
	{
		_messages.remove(mnessage);
	}
	
	public ArrayList<MessageListItem> getMessages()
	{
		return _messages;
	}

	public String getPageDescription()
	{
		return _pageDescription;
	}

	public void setPageDescription(String pageDescription)
	{
		this._pageDescription = pageDescription;
	}
	

}
