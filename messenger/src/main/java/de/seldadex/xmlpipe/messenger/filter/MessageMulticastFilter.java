/*
 * Decides for each message whether copies should go to extra backends, and passes it to the
 * multicast adapter if so. doFilter first skips messages that carry an X-CopyOf directive. It then
 * has getMatchingRule scan the outbound rules from the rule service in list order, and the first
 * rule whose message type entry, sender list and receiver list all fit wins. That rule's
 * copy-receiver backend IDs go to MessageMulticastAdapter.sendCopies; with no match nothing is
 * sent.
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

/**
 * Sends copies of a message to further receivers when it matches a multicast rule.
 */
public class MessageMulticastFilter extends BaseFilter<IFilterPlugin> {

    private final Log log = new Log("Messenger." + getClass().getName());
    private final MessageMulticastAdapter messageMulticastAdapter;
    private final MessageMulticastRuleService messageMulticastRuleService;

    public MessageMulticastFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext,
                                  MessageMulticastRuleService messageMulticastRuleService, MessageMulticastAdapter messageMulticastAdapter) {
        super("MessageMulticastFilter", messengerLog, uiConfig, applicationContext);
        this.messageMulticastRuleService = messageMulticastRuleService;
        this.messageMulticastAdapter = messageMulticastAdapter;
    }

    @Override
    protected Class<IFilterPlugin> getFilterPluginClass() {
        return null;
    }

    @Override
    public void doFilter(XpMessage xpMessage) throws BaseFilterException {
        // Any non-null X-CopyOf directive ends filtering here, so a message carrying that marker
        // is never multicast, whatever the rules say.
        if (xpMessage.getProcessingDirective("X-CopyOf") != null) {
            log.debug(xpMessage, "Multicast message will not be multicasted.");
            return;
        }

        Optional<MessageMulticastRule> messageMulticastRule = getMatchingRule(xpMessage);

        // An empty Optional means no rule matched, and the lambda does not run.
        messageMulticastRule.ifPresent((rule) ->
                messageMulticastAdapter.sendCopies(xpMessage, rule.getCopyReceiverBackendIds()));
    }


    /**
     * Returns the first fitting rule, so when several rules fit, the one earlier in the service's
     * list decides the copy receivers; an empty rule list yields Optional.empty.
     */
    private Optional<MessageMulticastRule> getMatchingRule(XpMessage msg) {
        final String senderInternalId = msg.getSenderInternalId();
        final String receiverInternalId = msg.getReceiverInternalId();
        final String messageType = msg.getMessageType();
        final String messageVersion = msg.getMessageVersion();
        final String schemaSet = msg.getSchemaSet();

        for (int i = 0; i < this.messageMulticastRuleService.getMessageMulticastOutboundRules().size(); i++) {
            MessageMulticastRule rule = this.messageMulticastRuleService.getMessageMulticastOutboundRules().get(i);

            // Type, version and schema set must all equal one and the same entry: a rule that
            // lists type X only with version 2 does not match a message of type X version 1.
            boolean messageTypeMatches = rule.getMessageTypes().stream().anyMatch(messageTypeModel ->
                    messageTypeModel.getMessageType().equals(messageType) &&
                            messageTypeModel.getMessageVersion().equals(messageVersion) &&
                            messageTypeModel.getSchemaSet().equals(schemaSet));

            if (messageTypeMatches
                    && rule.getSenderBackendIds().contains(senderInternalId)
                    && rule.getReceiverBackendIds().contains(receiverInternalId)) {
                // i is the rule's position in the outbound rule list, counted from zero.
                log.debug(msg, "Message matched multicast rule no. " + i);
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
