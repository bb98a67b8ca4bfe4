/*
 * Holds the collaborators that every connection shares and builds one InternalMessengerConnection
 * per adapter from an adapter id and a status handler. Each connection gets the same executor,
 * worker factory, temp file creator and optional state-check services. With the three-argument
 * constructor those services stay null, so the connections it creates skip the activation and
 * maintenance check.
 */
package de.callalor.api.internal;

import de.callalor.api.websocket.messages.OutboundMessageWorkerFactory;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import static java.util.Objects.requireNonNull;

/**
 * Creates {@link InternalMessengerConnection} instances.
 */
public final class InternalMessengerConnectionFactory {

    /**
     * Shared by every connection this factory creates; none of them is copied per connection.
     */
    private final Executor executor;
    private final OutboundMessageWorkerFactory workerFactory;
    private final TempFileCreator tempFileCreator;
    private final ActivationControl activationControl;
    private final MaintenanceManager maintenanceManager;
    private final MessageRegistrationService messageRegistrationService;

    /**
     * Leaves activation, maintenance and registration null, so no created connection ever rejects
     * a send.
     */
    public InternalMessengerConnectionFactory(Executor executor,
                                              OutboundMessageWorkerFactory workerFactory,
                                              TempFileCreator tempFileCreator) {
        this(executor, workerFactory, tempFileCreator, null, null, null);
    }

    public InternalMessengerConnectionFactory(Executor executor,
                                              OutboundMessageWorkerFactory workerFactory,
                                              TempFileCreator tempFileCreator,
                                              ActivationControl activationControl,
                                              MaintenanceManager maintenanceManager,
                                              MessageRegistrationService messageRegistrationService) {
        // Only these three are checked here; the adapter id and handler are checked later, when
        // create builds a connection.
        this.executor = requireNonNull(executor, "executor must not be null");
        this.workerFactory = requireNonNull(workerFactory, "workerFactory must not be null");
        this.tempFileCreator = requireNonNull(tempFileCreator, "tempFileCreator must not be null");
        this.activationControl = activationControl;
        this.maintenanceManager = maintenanceManager;
        this.messageRegistrationService = messageRegistrationService;
    }

    /**
     * Each call builds a new connection; a null adapterId or handler throws NullPointerException
     * from the connection constructor.
     */
    public InternalMessengerConnection create(String adapterId,
                                              Consumer<SendToListenerResult> statusUpdateHandler) {
        return new InternalMessengerConnection(adapterId, executor, workerFactory, tempFileCreator,
                statusUpdateHandler, activationControl, maintenanceManager, messageRegistrationService);
    }
}
