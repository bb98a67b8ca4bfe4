package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

public class IdGenerator implements IIdGenerator {

    private final IReferenceDateTask referenceDateTask;
    private final IMessengerConfig _messengerConfig;
    private final AtomicLong _messageIdFragment = new AtomicLong();
    private final AtomicLong _conversationIdFragment = new AtomicLong();

    public IdGenerator(final IReferenceDateTask referenceDateTask, final IMessengerConfig messengerConfig) {
        this.referenceDateTask = referenceDateTask;
        _messengerConfig = messengerConfig;
    }

    @PostConstruct
    public void init() {
        // initialize atomic id generators
        _messageIdFragment.set(referenceDateTask.getReferenceCurrentTimeMillis());
        _conversationIdFragment.set(referenceDateTask.getReferenceCurrentTimeMillis());
    }

    //---- BEGIN: messageId methods: --------------------

    @Override
    public String generateMessageId() {

        return "MID-" + _messageIdFragment.incrementAndGet() + getDomain();
    }

    // null or blank input yields a newly generated message id

    @Override
    public String getStandardMessageId(final String messageId) {
        if (messageId == null || messageId.trim().length() == 0) {
            return generateMessageId();
        }

        String formatedMessageId = messageId.trim();
        // Only the last '@' counts. Given domain "@d", the input "abc" becomes "abc@d", "abc@"
        // becomes "abc@d", and "abc@x" stays unchanged.
        final int index = formatedMessageId.lastIndexOf("@");
        if (index == -1) {
            // no @ in messageId, so we add the domain from settings:
            formatedMessageId = formatedMessageId + getDomain();
        } else if (index + 1 == formatedMessageId.length()) {
            // trailing @ is replaced by the domain
            formatedMessageId = formatedMessageId.substring(0, index) + getDomain();
        }
        return formatedMessageId;
    }

    //---- BEGIN: soapId methods: -----------------------

    @Override
    public String getSoapId() {

        // A random UUID that does not depend on the counters or the domain.
        return "id-" + UUID.randomUUID().toString();
    }

    @Override
    public String generateConversationId() {

        return "CID-" + _conversationIdFragment.incrementAndGet() + getDomain();
    }

    private String getDomain() {
        String domain = null;
        try {
            domain = _messengerConfig.getMessageIdDomain();
            // A missing domain gets the default, which is written back to the config so that later
            // calls read it from there.
            if (domain == null) {
                // default domain
                domain = "@callalor.xp";
                _messengerConfig.setMessageIdDomain(domain);
            }
            // Example: a configured "example.org" becomes "@example.org".
            if (!domain.startsWith("@")) {
                domain = "@" + domain;
            }
            // Any cluster other than 1 is appended, so cluster 3 gives "@callalor.xp-3". This
            // keeps ids from different cluster nodes apart even when their counters collide.
            if (1 != _messengerConfig.getClusterId()) {
                domain = domain + "-" + _messengerConfig.getClusterId();
            }
        } catch (Exception e) {
            // ignored, the domain resolved so far is returned
        }
        return domain;
    }
}
