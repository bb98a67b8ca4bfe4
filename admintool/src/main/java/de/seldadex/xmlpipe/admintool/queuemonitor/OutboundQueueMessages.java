/*
 * Struts form that holds the outbound messages shown by the queue monitor. The list is a Commons
 * Collections lazy list with the form as its factory, so reading past the end fills the gap with
 * placeholders from create instead of throwing.
 */
package de.seldadex.xmlpipe.admintool.queuemonitor;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.messenger.database.OutboundDataResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.ListUtils;

/**
 * Struts form for outbound queue messages.
 */
public class OutboundQueueMessages extends XmlPipeForm implements Factory {

	private static final long serialVersionUID = 5379262759565507191L;

	private List<OutboundDataResult> _messages;

	public OutboundQueueMessages() {
		_messages = (List<OutboundDataResult>) ListUtils.lazyList(
				new ArrayList<OutboundDataResult>(), this);
	}

	public List<OutboundDataResult> getMessages() {
		return _messages;
	}

	public void setMessages(List<OutboundDataResult> messages) {
		// Decorates the given list instead of copying it, so the form shares the caller's list.
		_messages = (List<OutboundDataResult>) ListUtils.lazyList(messages, this);
	}

	public Object create() {
		return new OutboundDataResult(-1L, null);
	}

}
