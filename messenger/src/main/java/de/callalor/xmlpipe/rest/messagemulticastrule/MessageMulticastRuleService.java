/*
 * Stores the outbound multicast rules as JSON in the messenger config table under the key
 * messageMulticastRule.json. The inbound rules are kept as a JSON file,
 * messageMulticastInboundRule.json, in the server config folder. On startup postConstruct moves a
 * leftover outbound file into the table or seeds an empty list, so later reads find a stored
 * entry. Both put methods replace the whole list and are synchronized on the service instance; the
 * get methods are not, and they read whatever was last written.
 */
package de.callalor.xmlpipe.rest.messagemulticastrule;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;

import jakarta.annotation.PostConstruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageMulticastRuleService {

    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageMulticastRuleService.class.getName());
    /**
     * Serves as the name of the old outbound file and as the key of the messenger config entry.
     */
    protected static final String MESSAGE_MULTICAST_OUTBOUND_FILENAME = "messageMulticastRule.json";
    protected static final String MESSAGE_MULTICAST_INBOUND_FILENAME = "messageMulticastInboundRule.json";

    final IServerConfigBean serverConfig;
    private final Path messageMulticastOutboundRulePath;
    private final Path messageMulticastInboundRulePath;
    private final MessengerConfigDAO messengerConfigDAO;

    private final ObjectMapper objectMapper;
    /**
     * The anonymous subclasses keep the full generic list type at runtime, so Jackson builds rule
     * objects instead of maps.
     */
    protected TypeReference<List<MessageMulticastRule>> valueTypeRef = new TypeReference<>() {};
    protected TypeReference<List<MessageMulticastInboundRule>> inboundValueTypeRef = new TypeReference<>() {};

    public MessageMulticastRuleService(final IServerConfigBean serverConfig,
                                       final MessengerConfigDAO messengerConfigDAO,
                                       final ObjectMapper objectMapper) throws IOException {
        this.serverConfig = serverConfig;
        this.messengerConfigDAO = messengerConfigDAO;
        this.objectMapper = objectMapper;

        // Both paths are resolved once from the config folder at construction time.
        messageMulticastOutboundRulePath = Path.of(serverConfig.getConfigFolder().toPath().toString(), MESSAGE_MULTICAST_OUTBOUND_FILENAME);
        messageMulticastInboundRulePath = Path.of(serverConfig.getConfigFolder().toPath().toString(), MESSAGE_MULTICAST_INBOUND_FILENAME);
    }

    /**
     * Moves an existing outbound rules file into the messenger config as the SYSTEM user,
     * or stores an empty rule set if no messenger config exists yet.
     */
    @PostConstruct
    public void postConstruct() throws IOException {
        // The file is migrated only when no config entry exists yet. If both exist, the else
        // branch finds the entry and does nothing, and the file stays in place.
        if (Files.exists(messageMulticastOutboundRulePath)
                && !messengerConfigDAO.doesMessengerConfigExist(MESSAGE_MULTICAST_OUTBOUND_FILENAME)) {
            // create messengerConfig from the message multicast file
            messengerConfigDAO.storeMessengerConfig(Files.readAllBytes(messageMulticastOutboundRulePath), MESSAGE_MULTICAST_OUTBOUND_FILENAME, "SYSTEM");
            // delete the migrated file
            Files.delete(messageMulticastOutboundRulePath);
        } else if (messengerConfigDAO.loadMessengerConfig(MESSAGE_MULTICAST_OUTBOUND_FILENAME) == null) {
            // create messengerConfig with empty set of rules
            messengerConfigDAO.storeMessengerConfig("[]".getBytes(StandardCharsets.UTF_8), MESSAGE_MULTICAST_OUTBOUND_FILENAME, "SYSTEM");
        }
    }

    /**
     * @return The list of outgoing message multicast rules
     */
    public List<MessageMulticastRule> getMessageMulticastOutboundRules() {
        // Relies on postConstruct having stored an entry under this key before the first read.
        try {
            //get messengerConfig
            var messageMulticastRuleConfig = messengerConfigDAO.loadMessengerConfig(MESSAGE_MULTICAST_OUTBOUND_FILENAME);
            return objectMapper.readValue(messageMulticastRuleConfig.getData(), valueTypeRef);
        } catch (IOException e) {
            // IOException is rethrown unchecked, so callers such as the controller need not
            // declare it.
            LOG.error("Could not read Message Multicast Rules file. {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * <b>Replaces</b> the stored list of multicast rules with the <b>new list.</b>
     *
     * @param messageMulticastRules The new list of multicast rules
     */
    public synchronized void putMessageMulticastOutboundRules(
            final List<MessageMulticastRule> messageMulticastRules,
            final String username) {
        // The list is serialized to bytes before the store call, so a serialization error stores
        // nothing.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            outputStream.write(objectMapper.writeValueAsBytes(messageMulticastRules));
            //store messenger config file
            messengerConfigDAO.storeMessengerConfig(outputStream.toByteArray(), MESSAGE_MULTICAST_OUTBOUND_FILENAME, username);
        } catch (IOException e) {
            LOG.error("Could not write Message Multicast Rules file. {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the inbound rules from the config folder file, not from the messenger config table.
     */
    public List<MessageMulticastInboundRule> getMessageMulticastInboundRules() {
        try {
            // A missing file is read as "[]", giving an empty list without creating the file.
            return objectMapper.readValue(Files.exists(messageMulticastInboundRulePath) ? Files.readString(messageMulticastInboundRulePath) : "[]", inboundValueTypeRef);
        } catch (IOException e) {
            LOG.error("Could not read Message Multicast Inbound Rules file. {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public synchronized void putMessageMulticastInboundRules(
            final List<MessageMulticastInboundRule> messageMulticastInboundRules) {
        // Opened with the default options, which create the file or truncate it, so the new list
        // replaces the old content entirely.
        try (OutputStream outputStream = Files.newOutputStream(this.messageMulticastInboundRulePath)) {
            outputStream.write(objectMapper.writeValueAsBytes(messageMulticastInboundRules));
        } catch (IOException e) {
            LOG.error("Could not write Message Multicast Inbound Rules file. {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
