/*
 * Converts outbound multicast rules between the stored form, which names message types by schema
 * set, type and version, and the REST form, which names them by schema id. Both directions look
 * the schemas up in SchemataConfig. Backend id lists pass through unchanged as the same list
 * instances. create is lenient and logs and skips a type with no schema; parse is strict and
 * throws IllegalArgumentException on a missing list or an unknown id.
 */
package de.callalor.xmlpipe.rest.messagemulticastrule;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class MessageMulticastRuleDtoFactory implements IDtoFactory<MessageMulticastRuleDto, MessageMulticastRule> {
    /**
     * The "Messenger." prefix places this logger under the Messenger logger hierarchy.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageMulticastRuleDtoFactory.class.getName());

    private final SchemataConfig schemataConfig;

    public MessageMulticastRuleDtoFactory(final SchemataConfig schemataConfig) {
        this.schemataConfig = schemataConfig;
    }

    @Override
    public MessageMulticastRuleDto create(final MessageMulticastRule valueObject) {
        // Ids are collected in the order the rule lists its message types.
        List<String> messageTypeIds = new ArrayList<>();

        for (final MessageTypeModel messageTypeModel : valueObject.getMessageTypes()) {

            final String schemaSet = messageTypeModel.getSchemaSet();
            final String messageType = messageTypeModel.getMessageType();
            final String messageVersion = messageTypeModel.getMessageVersion();

            // The lookup may return null; such a type is only logged. Example: a rule with three
            // types, one of them unknown, yields two ids and one warning.
            Optional.ofNullable(schemataConfig.getSchemaBySetTypeVersion(schemaSet, messageType, messageVersion))
                    .ifPresentOrElse(schemaData -> messageTypeIds.add(schemaData.getId()),
                                     () -> LOG.warn("No message type found for schemaSet '{}', messageType '{}' and messageVersion '{}'.",
                                                    schemaSet, messageType, messageVersion));
        }

            // The backend lists are shared with the source rule, not copied.
            return new MessageMulticastRuleDto()
                    .setMessageTypeIds(messageTypeIds)
                    .setReceiverBackendIds(valueObject.getReceiverBackendIds())
                    .setSenderBackendIds(valueObject.getSenderBackendIds())
                    .setCopyReceiverBackendIds(valueObject.getCopyReceiverBackendIds());
    }

    @Override
    public MessageMulticastRule parse(final MessageMulticastRuleDto valueObject) {
        List<MessageTypeModel> messageTypes = new ArrayList<>();

        // Validation lets a null list through, so this guard turns it into a clear
        // IllegalArgumentException.
        if (valueObject.getMessageTypeIds() == null) {
            throw new IllegalArgumentException("No message type ids given.");
        }
        for (var messageTypeId : valueObject.getMessageTypeIds()) {
            // The first unknown id aborts the whole parse, so no partial rule is returned.
            SchemaData schemaData = schemataConfig.findSchemaDataById(messageTypeId);
            if (schemaData == null) {
                throw new IllegalArgumentException("No message type found for id '" + messageTypeId + "'.");
            }
            // Set, type and version come from the schema data, not from client input, so the
            // stored rule always matches a known schema.
            messageTypes.add(new MessageTypeModel()
                    .setSchemaSet(schemaData.getSchemaSetName())
                    .setMessageType(schemaData.getMessageType())
                    .setMessageVersion(schemaData.getMessageVersion())
            );
        }
        // The backend lists are taken as given from the DTO.
        return new MessageMulticastRule()
                .setMessageTypes(messageTypes)
                .setReceiverBackendIds(valueObject.getReceiverBackendIds())
                .setSenderBackendIds(valueObject.getSenderBackendIds())
                .setCopyReceiverBackendIds(valueObject.getCopyReceiverBackendIds());
    }
}
