/*
 * Holds the services shared by every OutboundMessageWorker and builds one worker per incoming
 * message from its data file and metadata. One overload makes the worker report status over the
 * adapter's WebSocket inbound connection; the other takes an adapter id and a caller-supplied
 * status handler.
 */
package de.callalor.api.websocket.messages;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.messenger.DuplicateInProcessGuardian;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;

import java.io.File;
import java.util.function.Consumer;

public class OutboundMessageWorkerFactory {

    private final SendToListener sendToListener;
    private final IMessengerProperties messengerProperties;
    private final TempFileCreator tempFileCreator;
    private final DuplicateInProcessGuardian duplicateInProcessGuardian;
    private final MessageRegistrationService messageRegistrationService;

    public OutboundMessageWorkerFactory(final SendToListener sendToListener, final IMessengerProperties messengerProperties, final TempFileCreator tempFileCreator, final DuplicateInProcessGuardian duplicateInProcessGuardian, MessageRegistrationService messageRegistrationService) {
        this.sendToListener = sendToListener;
        this.messengerProperties = messengerProperties;
        this.tempFileCreator = tempFileCreator;
        this.duplicateInProcessGuardian = duplicateInProcessGuardian;
        this.messageRegistrationService = messageRegistrationService;
    }

    /**
     * Workers built here take the adapter id from adapterInfo and send status updates through a
     * borrowed inbound connection of that adapter.
     */
    public OutboundMessageWorker createInstance(final File dataFile, final SimpleProperties messageMetaData, final WebSocketAdapterInfo adapterInfo) {
        return new OutboundMessageWorker(dataFile, messageMetaData, adapterInfo, sendToListener, messengerProperties, tempFileCreator, duplicateInProcessGuardian, messageRegistrationService);
    }

    /**
     * The handler gets the processing result whenever processing returns normally, so callers can
     * route status updates somewhere other than a WebSocket connection.
     */
    public OutboundMessageWorker createInstance(final File dataFile, final SimpleProperties messageMetaData, final String adapterId, final Consumer<SendToListenerResult> statusUpdateHandler) {
        return new OutboundMessageWorker(dataFile, messageMetaData, adapterId, sendToListener, messengerProperties, tempFileCreator, duplicateInProcessGuardian, messageRegistrationService, statusUpdateHandler);
    }
}
