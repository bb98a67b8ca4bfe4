/*
 * Holds one notification recipient: an email address, whether to send an attachment, a set of int
 * event codes and the subject elements. The three constructors all lead into the four-argument
 * one, which fills in defaults for omitted values.
 */
package de.seldadex.xmlpipe.config;

import java.util.ArrayList;
import java.util.List;

public class NotificationReceiver
{
	
	public NotificationReceiver(final String strEmail, final boolean bWithAttachment)
	{
		// Omitting events gives an empty array rather than null, so getEvents() can be iterated
		// without a null check.
		this(strEmail, bWithAttachment, new int[] { }, null);
	}

	public NotificationReceiver(final String strEmail, final boolean bWithAttachment, final int[] events)
	{
		this(strEmail, bWithAttachment, events, null);
	}

	public NotificationReceiver(final String strEmail, final boolean bWithAttachment, final int[] events,
							    final List<SubjectElement> subjectElements)
	{
		_events = events;
		_withAttachement = bWithAttachment;
		_email = strEmail;

		// Only the constructor replaces a null list with an empty one; setSubjectElements stores
		// null as given, so getSubjectElements can still return null later.
		if (subjectElements != null)
		{
			_subjectElements = subjectElements;
		}
		else
		{
			_subjectElements = new ArrayList<SubjectElement>(0);
		}
	}

	private String _email;

	private int[] _events;

	private boolean _withAttachement;

	private List<SubjectElement> _subjectElements;

	public String getEmail()
	{
		return _email;
	}

	public int[] getEvents()
	{
		return _events;
	}

	public boolean isWithAttachement()
	{
		return _withAttachement;
	}

	public List<SubjectElement> getSubjectElements()
	{
		return _subjectElements;
	}

	public void setEmail(final String strEmail)
	{
		_email = strEmail;
	}

	public void setEvents(final int[] iEvents)
	{
		_events = iEvents;
	}

	public void setWithAttachement(final boolean bAttachd)
	{
		_withAttachement = bAttachd;
	}

	public void setSubjectElements(final List<SubjectElement> subjectElements)
	{
		_subjectElements = subjectElements;
	}

}
