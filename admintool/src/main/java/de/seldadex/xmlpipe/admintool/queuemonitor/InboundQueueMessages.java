/*
 * Struts form that holds the inbound messages shown by the queue monitor. The list is wrapped in a
 * Commons Collections lazy list that uses the form itself as the factory, so getting an index at
 * or past the end creates placeholder entries through create instead of throwing.
 */
package de.seldadex.xmlpipe.admintool.queuemonitor;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.messenger.database.InboundDataResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.ListUtils;

/**
 * Struts form for inbound queue messages.
 */
public class InboundQueueMessages extends XmlPipeForm
implements Factory {

    private static final long serialVersionUID = 3400905605174611030L;

    private List<InboundDataResult> _messages;

    public InboundQueueMessages() {
        _messages = (List<InboundDataResult>) ListUtils.lazyList(new ArrayList<InboundDataResult>(), this);
    }

    public List<InboundDataResult> getMessages() {
        return _messages;
    }

    public void setMessages(List<InboundDataResult> messages) {
        // The given list is decorated, not copied, so the form and the caller share the same
        // backing list.
        _messages = (List<InboundDataResult>) ListUtils.lazyList(messages, this);
    }

    public Object create() {
        return new InboundDataResult(-1L, null, -1L, -1L, null, 0L, 300000L, 1, -1L);
    }
}
