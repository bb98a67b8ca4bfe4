/*
 * Resends a batch of messages by calling changeAdapter on the adapter service once for each id in
 * _dataIds, with the same user and target adapter for every call. _topicalIndex is the progress
 * counter: call advances it after each message, and getTopicalIndex with getIterations lets a
 * caller report how far the run has come.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.service.IAdapterService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResendAdapterMessagesBatch
    implements IBatchOperationThread
{
    private static final Log LOG =
        LogFactory.getFactory().getInstance("Messenger.ResendAdapterMessagesBatch");

    private transient IAdapterService _adapterService;

    private final String _user;
    private final String _adapterId;
    private final List<MessageActionResult> _messageActionResults = new ArrayList<MessageActionResult>();

    private final String[] _dataIds;
    private int _topicalIndex;
    private String _topicalTitle;

    public ResendAdapterMessagesBatch(String user, String adapterId, String[] dataIds, IAdapterService adapterService)
    {
        _user = user;
        _adapterId = adapterId;
        _dataIds = dataIds;
        _adapterService = adapterService;
    }

    public Void call()
    {
        // The index lives in a field, so a second call after completion does nothing. A failure,
        // including a non-numeric id in Long.valueOf, leaves the index at the message that failed.
        while (_topicalIndex < getIterations())
        {
            Long messageId = Long.valueOf(_dataIds[_topicalIndex]);
            _adapterService.changeAdapter(_user, messageId.longValue(), _adapterId, "oldAdapter", true);
            LOG.info("Message will be resend with id " + messageId);
            _topicalIndex++;
        }
        return null;
    }

    public int getTopicalIndex()
    {
        int resultCopy = _topicalIndex;
        return resultCopy;
    }

    public int getIterations()
    {
        // A null or empty id array gives zero iterations, so call returns without touching the
        // service.
        if (_dataIds == null || _dataIds.length == 0)
        {
            return 0;
        }
        return _dataIds.length;
    }

    public String getTopicalMessageId()
    {
        return _topicalTitle;
    }

    public void setTitle(String title)
    {
        _topicalTitle = title;
    }

    public List<MessageActionResult> getMessageActionsResults()
    {
        return _messageActionResults;
    }

    public String getTitle()
    {
        return "resend.messages.title";
    }

}
