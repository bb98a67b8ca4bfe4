package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.MessengerConfig;

import jakarta.annotation.PostConstruct;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The IdGenerator generates unique message and conversation ids for Messenger.
 */
public class IdGenerator {
    private final ReferenceDateTask referenceDateTask;
    private final MessengerConfig _messengerConfig;
    private final AtomicLong _messageIdFragment = new AtomicLong();
    private final AtomicLong _conversationIdFragment = new AtomicLong();

    public IdGenerator(ReferenceDateTask referenceDateTask, MessengerConfig messengerConfig) {
        this.referenceDateTask = referenceDateTask;
        _messengerConfig = messengerConfig;
    }

    /**
     * Initialize the generator. Will be called by Spring.
     */
    @PostConstruct
    public void init() {
        // Both counters start at the reference time in milliseconds, so ids issued after a restart
        // begin at that time rather than at 0.
        _messageIdFragment.set(referenceDateTask.getReferenceCurrentTimeMillis());
        _conversationIdFragment.set(referenceDateTask.getReferenceCurrentTimeMillis());
    }

    /**
     * Creates a new unique message id for Messenger.
     * @return The generated id.
     */
    public String generateMessageId() {
        return "MID-" + _messageIdFragment.incrementAndGet() + getDomain();
    }

    /**
     * Returns the next message id in a valid standard format.
     * @param  messageId
     * @return
     */
    public String getStandardMessageId(final String messageId) {
        if (messageId == null || messageId.trim().length() == 0) {
            return generateMessageId();
        }

        String formatedMessageId = messageId.trim();
        // Only the last "@" counts. "abc" and "abc@" both become "abc" plus the domain, and "a@b"
        // is returned unchanged.
        int index = formatedMessageId.lastIndexOf("@");
        if (index == -1) {
            formatedMessageId += getDomain();
        } else {
            if ((index + 1) == formatedMessageId.length()) {
                formatedMessageId = formatedMessageId.substring(0, index) + getDomain();
            }
        }

        return formatedMessageId;
    }

    /**
     * Creates an ID for use in the SOAP header.
     * @return The generated id.
     */
    public String getSoapId() {
        return "id-" + UUID.randomUUID().toString();
    }

    /**
     * Generates a new conversation id.
     * @return
     */
    public String generateConversationId() {
        return "CID-" + _conversationIdFragment.incrementAndGet() + getDomain();
    }

    private String getDomain() {
        String domain = null;
        try {

            domain = _messengerConfig.getMessageIdDomain();
            if (domain == null) {
                // When no domain is set, the default is written back into the config.
                domain = "@callalor.xp";
                _messengerConfig.setMessageIdDomain(domain);
            }
            if (!domain.startsWith("@")) {
                domain = '@' + domain;
            }
            // Messenger ids other than 1 are appended. Example: id 3 gives "@callalor.xp-3".
            if (1 != _messengerConfig.getMessengerId()) {
                domain = domain + '-' + _messengerConfig.getMessengerId();
            }
        } catch (Exception e) {
            // do nothing - will return null as default domain
        }

        // If the first config read throws, this is null, and string concatenation in the callers
        // then appends "null".
        return domain;
    }
}
