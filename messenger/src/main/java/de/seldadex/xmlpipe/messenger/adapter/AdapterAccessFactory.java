package de.seldadex.xmlpipe.messenger.adapter;

import de.callalor.api.InternalAdapterInfo;
import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.internal.InternalAdapterAccess;
import de.callalor.api.websocket.WebSocketAdapterAccess;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.message.BackEndMessageConverter;

import jakarta.annotation.PreDestroy;

public class AdapterAccessFactory
{
    private final BackEndMessageConverter _converter;
    private final MessengerActivation _messengerActivation;

    public AdapterAccessFactory(BackEndMessageConverter converter, MessengerActivation messengerActivation)
    {
        _converter = converter;
        _messengerActivation = messengerActivation;
    }

    /**
     * Chooses the access by the runtime type of the info. Internal and WebSocket infos get their
     * own access classes; every other info falls through to AdapterAccess, the only one given the
     * converter.
     */
    public IAdapterAccess getAdapterAccess(final AdapterInfo info)
    {
        if (info instanceof final InternalAdapterInfo internalAdapterInfo) {
            return new InternalAdapterAccess(internalAdapterInfo);
        } else if (info instanceof WebSocketAdapterInfo) {
            return new WebSocketAdapterAccess((WebSocketAdapterInfo) info);
        } else {
            return new AdapterAccess(info, _converter);
        }
    }

    /**
     * AdapterAccess.shutdown is static, so one call here covers all AdapterAccess instances this
     * factory created.
     */
    @PreDestroy
    public void shutdown()
    {
        AdapterAccess.shutdown();
    }
}
