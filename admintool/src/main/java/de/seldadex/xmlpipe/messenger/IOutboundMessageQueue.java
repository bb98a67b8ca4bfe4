/*
 * Contract for the queue that sends messages to partners; AsyncResponseManager uses it to hand
 * over packaged replies. Next to the lifecycle, counting and liveness methods, it declares an
 * internal protocol name and a set of placeholder names. The prefix and postfix, both '%', wrap
 * these names, so MESSAGE_ID written as a placeholder reads %message_id%.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;

public interface IOutboundMessageQueue {
    //---- BEGIN: internal fields: ----------------------

    String PROTOCOL_INTERNAL = "Internal";

    String PLACEHOLDER_PREFIX = "%";

    String PLACEHOLDER_POSTFIX = "%";

    String ORIGINAL_FILENAME = "original_filename";

    String TIMESTAMP = "timestamp";

    String SCHEMA_SET = "schema_set";

    String MESSAGE_TYPE = "message_type";

    String MESSAGE_VERSION = "message_version";

    String RECEIVER = "receiver";

    String SENDER = "sender";

    String CONVERSATION_ID = "conversation_id";

    String MESSAGE_ID = "message_id";

    String DATABASE_ID = "database_id";

    String DEFAULT_EXTENSION = "default_extension";

    String ORIGINAL_EXTENSION = "original_extension";


    //---- END: internal fields: ------------------------


    //---- BEGIN: interface IOutboundMessageQueue: ------

    SendToListenerResult deliverMessageToPartner(final XpMessage xpMessage);

    void shutdown();

    void start();

    int getThreadCount();

    int getTotalMessageCount();

    boolean isAlive();

    void init() throws DbException;

    //---- END: interface IOutboundMessageQueue: --------


}
