/*
 * Picks the adapter access implementation from the runtime type of the adapter info: a WebSocket
 * info gets a WebSocketAdapterAccess, and any other info gets an AdapterAccess that uses the
 * converter given at construction.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.WebSocketAdapterAccess;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.message.IBackEndMessageConverter;

import javax.annotation.PreDestroy;

/**
 * Factory to create instances of {@link IAdapterAccess}
 * 
 */
public class AdapterAccessFactory implements IAdapterAccessFactory
{
    private final IBackEndMessageConverter _converter;

    /**
     * Construct
     * 
     * @param converter
     */
    public AdapterAccessFactory(final IBackEndMessageConverter converter)
    {
        _converter = converter;
    }

    @Override
    public IAdapterAccess getAdapterAccess(final AdapterInfo info)
    {
        if (info instanceof WebSocketAdapterInfo)
        {
            return new WebSocketAdapterAccess((WebSocketAdapterInfo) info);
        }

        return new AdapterAccess(info, _converter);
    }

    @PreDestroy
    public void shutdown()
    {
        // A static call, so it works at class level rather than on any single access object this
        // factory returned.
        AdapterAccess.shutdown();
    }

}
