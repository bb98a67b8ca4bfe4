/*
 * Copies the four queue settings by hand between the REST DTO and the configuration model. It
 * holds no injected state and does no validation or range checks of its own.
 */
package de.callalor.xmlpipe.rest.settings.messagequeue;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.messagequeue.XpMessageQueueDto;

import org.springframework.stereotype.Component;

/**
 * Factory component for all things related to message queue settings.
 */
@Component
public class MessengerConfigurationMessageQueueFactory implements IDtoFactory<MessageQueueDto, XpMessageQueueDto> {

    @Override
    public MessageQueueDto create(XpMessageQueueDto valueObject) {
        // A null argument throws NullPointerException. Each setter sets one independent field, so
        // their order does not matter. Any property added to either class must be copied here and
        // in parse, or it is dropped without error.
        return new MessageQueueDto()
                .setInboundQueueDeliveryTimeout(valueObject.getInboundQueueDeliveryTimeout())
                .setInboundQueueRetryDelay(valueObject.getInboundQueueRetryDelay())
                .setInboundQueueScanInterval(valueObject.getInboundQueueScanInterval())
                .setOutboundQueueScanInterval(valueObject.getOutboundQueueScanInterval());
    }

    @Override
    public XpMessageQueueDto parse(MessageQueueDto valueObject) {
        return new XpMessageQueueDto()
                .setInboundQueueDeliveryTimeout(valueObject.getInboundQueueDeliveryTimeout())
                .setInboundQueueRetryDelay(valueObject.getInboundQueueRetryDelay())
                .setInboundQueueScanInterval(valueObject.getInboundQueueScanInterval())
                .setOutboundQueueScanInterval(valueObject.getOutboundQueueScanInterval());
    }

}
