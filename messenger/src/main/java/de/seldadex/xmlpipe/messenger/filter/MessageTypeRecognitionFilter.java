package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.message.PayloadRecognizer;
import de.seldadex.xmlpipe.message.XmlExtractor;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.io.File;

import org.springframework.context.ApplicationContext;

/**
 * Filter which identifies the message type of unknown XML messages.
 */
public class MessageTypeRecognitionFilter extends BaseFilter<IFilterPlugin> {
    private static final UIOption[] OPTIONS = {};

    private final MessageDAO messageDAO;
    private final XmlExtractor xmlExtractor;
    private final SchemataConfig schemataConfig;


    /**
     * Constructor.
     *
     * @param messengerLog  the messenger logger.
     * @param config        UIConfig status of UIFactory.
     * @param messageDAO    the message dao to store the information.
     * @param xmlExtractor  the extractor to extract data from payload.
     * @param schemataConfig the schemata config to look up the schema of the message
     * @param context       application context to use for DI
     */
    public MessageTypeRecognitionFilter(final MessengerLog messengerLog, final UIConfig config,
            final MessageDAO messageDAO, final XmlExtractor xmlExtractor,
            final SchemataConfig schemataConfig, final ApplicationContext context) {
        super("MessageTypeRecognitionFilter", messengerLog, config, context);
        this.messageDAO = messageDAO;
        this.xmlExtractor = xmlExtractor;
        this.schemataConfig = schemataConfig;
    }

    @Override
    protected Class<IFilterPlugin> getFilterPluginClass() {
        // We dont have a filter plugin.
        return null;
    }

    @Override
    public void doFilter(final XpMessage message) throws BaseFilterException {
        // Control messages in the "callalor" schema set skip recognition entirely, so nothing is
        // logged, extracted or stored for them.
        if (isMessengerControlMessage(message)) {
            return;
        }

        if (getLogger().isTraceEnabled()) {
            getLogger().trace("Trying to identify the payload.");
        }
        // An invalid result is logged under code 508 with the message ids and ends this filter
        // with a MessageRecognitionException carrying code -1.
        PayloadRecognizer.RecognizePayloadResult payloadResult = message.recognizePayload();
        if (!payloadResult.isValid()) {
            getLogger().debug("Could not recognize unknown message.");
            messageLog(508,
                message.getDatabaseId(), message.getMessageId(), payloadResult.errorMessage());
            throw new MessageRecognitionException(-1, payloadResult.errorMessage());
        }
        // Schema set, type and version are read from the message after recognition has run, so the
        // lookup uses whatever recognition left on the message.
        final SchemaData schema = schemataConfig.getSchemaBySetTypeVersion(message.getSchemaSet(),
                message.getMessageType(), message.getMessageVersion());
        File payloadFile = message.getCurrentContentReference();
        xmlExtractor.readMissingDataFromPayload(payloadFile, schema, message);
        // A failed database update ends this filter with a MessageRecognitionException carrying
        // code -1.
        try {
            messageDAO.updateMessage(message);
        } catch (DbException e) {
            getLogger().error("Could not store recognized message.", e);
            throw new MessageRecognitionException(-1, e.getMessage());
        }
    }

    /**
     * Method checks if the message transfered is a messenger control message.
     * These messages will not be validated.
     *
     * @param message
     *            The incoming message.
     * @return Whether the message is a messenger control message or not.
     */
    static boolean isMessengerControlMessage(final XpMessage message) {
        
        // Both the schema set and the type must match exactly and case-sensitively; the same type
        // names in another schema set count as ordinary messages, and a null set or type gives
        // false.
        final String messageType = message.getMessageType();
        return "callalor".equals(message.getSchemaSet())
                && ("ACK".equals(messageType)
                        || "PING".equals(messageType)
                        || "PONG".equals(messageType)
                        || "StatusRequest".equals(messageType)
                        || "StatusResponse".equals(messageType));
    }

    @Override
    public UIOption[] getUIOptions() {
        return OPTIONS;
    }
    
}
