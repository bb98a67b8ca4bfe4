/*
 * Holds one paged message list for display: the total message count, a page count derived from it,
 * the pages in the order they are added, and an optional list of page descriptions kept beside
 * them.
 */
package de.seldadex.xmlpipe.messagemonitor;

import java.util.ArrayList;

public class MessageList
{
	private final ArrayList<MessageListPage> _msgPages;
	private ArrayList<String> _msgPageDescriptons;
	private final int _numberOfMessages;
	private int _maxNumberOfMessages;
	private int _numberOfPages;

	/**
	 * The page count is the count rounded up to whole pages, with at least one page. For example,
	 * 45 messages at 20 per page give 45 % 20 = 5, so 45 / 20 + 1 = 3 pages; 40 give 2 pages; 0
	 * give 1. A messagesPerPage of zero makes the integer division throw ArithmeticException.
	 */
	public MessageList(int numberOfMessages, int messagesPerPage)
	{
		super();
		_numberOfMessages = numberOfMessages;
		_msgPages = new ArrayList<MessageListPage>();
		
		float numberOfMsgsFloat = _numberOfMessages;
		float msgsPerPageFloat = messagesPerPage;
		
		if (numberOfMsgsFloat == 0)
			_numberOfPages = 1;
		else if ((numberOfMsgsFloat % msgsPerPageFloat) == 0)
			_numberOfPages = _numberOfMessages / messagesPerPage;
		else
			_numberOfPages = _numberOfMessages / messagesPerPage + 1;
	}

	public void addMesssagePage(MessageListPage page)
	{
		_msgPages.add(page);
		// The description list is created at the first page that has a description, and every page
		// after that adds its description, even a null one. Description indexes match page indexes
		// only when the first page has one.
		if (_msgPageDescriptons == null && page.getPageDescription() != null)
		{
			_msgPageDescriptons = new ArrayList<String>();
		}
		if (_msgPageDescriptons != null)
		{
			_msgPageDescriptons.add(page.getPageDescription());
		}		
	}

	public int getMaxNumberOfMessages()
	{
		return _maxNumberOfMessages;
	}

	public void setMaxNumberOfMessages(int maxNumberOfMessages)
	{
		this._maxNumberOfMessages = maxNumberOfMessages;
	}

	/**
	 * Zero-based; an index outside the added pages throws IndexOutOfBoundsException.
	 */
	public MessageListPage getPage(int pageNumber)
	{
		return _msgPages.get(pageNumber);
	}

	public int getNumberOfMessages()
	{
		return _numberOfMessages;
	}
	public int getNumberOfPages()
	{
		return _numberOfPages;
	}

	/**
	 * @return the _msgPageDescriptons
	 */
	public ArrayList<String> getMessagePageDescriptionList()
	{
		// Null until a page with a description has been added.
		return _msgPageDescriptons;
	}
	
}
