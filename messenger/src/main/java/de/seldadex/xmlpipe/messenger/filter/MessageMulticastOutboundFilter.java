/*
 * Multicasts outbound messages through MessageMulticastAdapter. doFilter first skips messages
 * carrying an X-CopyOf processing directive, so copies are not multicast again. It then asks
 * getMatchingRule for the first outbound rule that fits, and passes the message with that rule's
 * copy receiver backend ids to sendCopies. Unlike the inbound filter, every rule criterion must
 * match explicitly.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.callalor.xmlpipe.rest.messagemulticastrule.MessageMulticastRule;
import de.callalor.xmlpipe.rest.messagemulticastrule.MessageMulticastRuleService;
import de.seldadex.xmlpipe.adapter.messagemulticast.MessageMulticastAdapter;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.logging.Log;

import java.util.Optional;

import org.springframework.context.ApplicationContext;

public class MessageMulticastOutboundFilter extends BaseFilter<IFilterPlugin> {

    private final Log log = new Log("Messenger." + getClass().getSimpleName());
    private final MessageMulticastAdapter messageMulticastAdapter;
    private final MessageMulticastRuleService messageMulticastRuleService;

    public MessageMulticastOutboundFilter(MessengerLog messengerLog,
                                          UIConfig uiConfig,
                                          ApplicationContext applicationContext,
                                          MessageMulticastRuleService messageMulticastRuleService,
                                          MessageMulticastAdapter messageMulticastAdapter) {
        super(MessageMulticastOutboundFilter.class.getSimpleName(),
                messengerLog,
                uiConfig,
                applicationContext);

        this.messageMulticastRuleService = messageMulticastRuleService;
        this.messageMulticastAdapter = messageMulticastAdapter;
    }

    @Override
    protected Class<IFilterPlugin> getFilterPluginClass() {
        return null;
    }

    @Override
    public void doFilter(XpMessage xpMessage) throws BaseFilterException {
        // Any non-null X-CopyOf directive marks the message as a copy, and it leaves the filter
        // untouched.
        if (xpMessage.getProcessingDirective("X-CopyOf") != null) {
            log.debug(xpMessage, "Multicast message will not be multicasted.");
            return;
        }

        Optional<MessageMulticastRule> messageMulticastRule = getMatchingRule(xpMessage);

        // The copies are sent by the adapter, while the original message continues unchanged.
        messageMulticastRule.ifPresent(rule -> messageMulticastAdapter.sendCopies(xpMessage, rule.getCopyReceiverBackendIds()));
    }

    /**
     * A rule matches only when its message type list holds an entry equal in type, version and
     * schema set, and its sender and receiver lists contain the message's ids. An empty list
     * therefore never matches, because anyMatch and contains are false on empty lists. Exceptions
     * from the service are not caught here.
     */
    private Optional<MessageMulticastRule> getMatchingRule(XpMessage xpMessage) {
            String senderInternalId = xpMessage.getSenderInternalId();
            String receiverInternalId = xpMessage.getReceiverInternalId();
            String messageType = xpMessage.getMessageType();
            String messageVersion = xpMessage.getMessageVersion();
            String schemaSet = xpMessage.getSchemaSet();

            // The rule list is requested from the service for every bound check and again for
            // every element read.
            for (int i = 0; i < messageMulticastRuleService.getMessageMulticastOutboundRules().size(); i++) {
                MessageMulticastRule rule = messageMulticastRuleService.getMessageMulticastOutboundRules().get(i);
                boolean messageTypeMatches = rule.getMessageTypes().stream().anyMatch(messageTypeModel ->
                        messageTypeModel.getMessageType().equals(messageType)
                                && messageTypeModel.getMessageVersion().equals(messageVersion)
                                && messageTypeModel.getSchemaSet().equals(schemaSet));

                if (messageTypeMatches && rule.getSenderBackendIds().contains(senderInternalId)
                        && rule.getReceiverBackendIds().contains(receiverInternalId)) {
                    log.debug(xpMessage, "Message matched multicast rule no. " + i);
                    return Optional.of(rule);
                }
            }

        return Optional.empty();
    }

    @Override
    public UIOption[] getUIOptions() {
        return new UIOption[0];
    }

}
