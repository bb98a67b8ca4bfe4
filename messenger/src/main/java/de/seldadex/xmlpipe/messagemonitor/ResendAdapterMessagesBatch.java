/*
 * Moves a batch of messages, given as numeric id strings, to one target adapter by calling the
 * adapter service's changeAdapter for each id in array order. Progress shows through the topical
 * index, which advances after every id whether or not the call failed, so a poller can compare it
 * with getIterations. Failures are only logged, and the result list is never filled here.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.service.IAdapterService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResendAdapterMessagesBatch implements IBatchOperationThread
{
    private final static Log LOG = LogFactory.getFactory().getInstance("Messenger.ResendAdapterMessagesBatch");

    /**
     * Marked transient, so it is left out of any serialized form of this batch.
     */
    private transient IAdapterService _adapterService;
    
    private final String _user;
    private final String _adapterId;
    private final List<MessageActionResult> _messageActionResults = new ArrayList<>();
    
    private final String[] _dataIds;
    
    private int _topicalIndex;
    private String _topicalTitle;

    public ResendAdapterMessagesBatch(String user, String adapterId, String[] dataIds, IAdapterService adapterService)
    {
        this._user = user;
        this._adapterId = adapterId;
        this._dataIds = dataIds;
        this._adapterService = adapterService;
    }

    @Override
    public Void call()
    {
        while (_topicalIndex < getIterations()) 
        {
            // The parse sits outside the try, so an id that is not a decimal number throws
            // NumberFormatException out of call and ends the batch at that index.
            Long messageId = Long.valueOf(_dataIds[_topicalIndex]);
            
            try
            {
                _adapterService.changeAdapter(_user, messageId, _adapterId);  
                
                LOG.info("Message will be resend with id " + messageId);
            }
            catch (Exception e)
            {
                LOG.error("Could not send message with id '" + messageId + "' to adapter '" + _adapterId + "'.");
            }
            
            _topicalIndex++;
        }
        
        return null;
    }

    @Override
    public int getTopicalIndex()
    {
        return _topicalIndex;
    }

    @Override
    public int getIterations()
    {
        // A null or empty id array counts as zero iterations, so call returns at once without
        // touching the service.
        if (_dataIds != null && _dataIds.length != 0)
        {
            return _dataIds.length;
        }
        
        return 0;
    }

    @Override
    public String getTopicalMessageId()
    {
        // Returns the title stored by setTitle, not a message id; it stays null until setTitle is
        // called.
        return _topicalTitle;
    }

    public void setTitle(String title)
    {
        this._topicalTitle = title;
    }
    
    @Override
    public List<MessageActionResult> getMessageActionsResults()
    {
        return _messageActionResults;
    }

    @Override
    public String getTitle()
    {
        return "resend.messages.title";
    }

  

}
