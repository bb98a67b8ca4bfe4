/*
 * Builds one InboundDeliveryThread per message, passing on the queue-specific adapter, message and
 * callback together with collaborators fixed at construction. Every instance created here
 * therefore shares the same DAOs, archiver, configuration, folders, clock task and properties.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.util.IInboundDeliveryThreadFactory;

public class InboundDeliveryThreadFactory implements IInboundDeliveryThreadFactory
{
    private final IAdapterAccessFactory adapterAccessFactory;
    private final IArchiver archiver;
    private final IMessageDAO messageDAO;
    private final IMessengerLog messengerLog;
    private final IInboundQueueingDAO inboundQueueingDAO;
    private final IMessengerConfig messengerConfig;
    private final IFolders folders;
    private final IReferenceDateTask referenceDateTask;
    private final IMessengerProperties messengerProperties;
    
    public InboundDeliveryThreadFactory(IAdapterAccessFactory adapterAccessFactory, IArchiver archiver, IMessageDAO messageDAO,
            IMessengerLog messengerLog, IInboundQueueingDAO inboundQueueingDAO, IMessengerConfig messengerConfig, IFolders folders,
            IReferenceDateTask referenceDateTask, IMessengerProperties messengerProperties)
    {
        super();
        this.adapterAccessFactory = adapterAccessFactory;
        this.archiver = archiver;
        this.messageDAO = messageDAO;
        this.messengerLog = messengerLog;
        this.inboundQueueingDAO = inboundQueueingDAO;
        this.messengerConfig = messengerConfig;
        this.folders = folders;
        this.referenceDateTask = referenceDateTask;
        this.messengerProperties = messengerProperties;
    }

    /**
     * Returns a new, unstarted instance on each call; the caller is expected to check
     * isDeliveryRequired before running it, because only a true result raises the adapter thread
     * count that run later lowers.
     */
    @Override
    public InboundDeliveryThread createInboundDeliveryThread(AdapterInfo adapterInfo, XpMessage xpMessage,
            IInboundMessageQueueCallback callback)
    {
        return new InboundDeliveryThread(adapterInfo, xpMessage, callback, adapterAccessFactory, archiver, messageDAO, messengerLog,
                inboundQueueingDAO, messengerConfig, folders, referenceDateTask, messengerProperties);
    }
}
