package de.callalor.xmlpipe.queue;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import de.seldadex.xmlpipe.messenger.database.hibernate.XpBaseMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpOutboundMessage;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A cache for different kind of objects needed for inbound and outbound messages.
 * There are two cache maps:
 * <ul>
 *     <li>iQueueMessageInboundCache  - queue messages of inbound messages.</li>
 *     <li>xpMessageOutboundCache - xp messages of outbound messages.</li>
 * </ul>
 * <p>
 * Settings:
 * <ul>
 *     <li>maximumSize - limit the size of cache by entries count</li>
 *     <li>expireAfterAccess - eviction of entries after they have last been read or written</li>
 * </ul>
 */
public class QueueMetaDataCache {

    private static final Logger log = LogManager.getLogger("Messenger.QueueMetaDataCache");

    private final XpMessageLoader xpMessageLoader;
    private final InboundQueueMessageFactory inboundQueueMessageFactory;
    private final Cache<Long, IQueueMessage> iQueueMessageInboundCache;
    private final Cache<Long, XpOutboundMessage> xpMessageOutboundCache;

    /**
     * Inbound and outbound cache configuration setting template
     */
    private static final String DEFAULT_MAX_SIZE_XP_MESSAGE = "10000";
    private static final String DEFAULT_EXPIRE_AFTER_MINUTES = "10";
    private static final String MODULE_INBOUND = "inbound";
    private static final String MODULE_OUTBOUND = "outbound";
    private static final String ENV_PROPERTY_MAX_NUMBER_OF_THREADS = "QueueMetaDataCache.%s.maxNumberOfThreads";
    private static final String ENV_PROPERTY_EXPIRE_AFTER_MINUTES = "QueueMetaDataCache.%s.expireAfterMinutes";

    /**
     * @param xpMessageLoader           for reading xp message to cache by key 'messageId' as inbound and outbound message tracker
     * @param inboundQueueMessageFactory to create the IQueueMessages for inbound messages
     */
    public QueueMetaDataCache(final XpMessageLoader xpMessageLoader,
                              final InboundQueueMessageFactory inboundQueueMessageFactory) {
        this.xpMessageLoader = xpMessageLoader;
        this.inboundQueueMessageFactory = inboundQueueMessageFactory;
        iQueueMessageInboundCache = buildCache(MODULE_INBOUND).build();
        xpMessageOutboundCache = buildCache(MODULE_OUTBOUND).build();
    }

    /**
     * Build cache configuration instance based on system properties defined by the module name
     *
     * @param cacheModule - module name for retrieving specific configuration
     * @return builder instance
     */
    private Caffeine<Object, Object> buildCache(final String cacheModule) {
        // The property name is built per module, e.g.
        // "QueueMetaDataCache.outbound.maxNumberOfThreads". Its value is the maximum entry count,
        // 10000 by default. A non-numeric value makes Long.parseLong throw, and construction
        // fails.
        long maximumSize = Long.parseLong(System.getProperty(
                String.format(ENV_PROPERTY_MAX_NUMBER_OF_THREADS, cacheModule), DEFAULT_MAX_SIZE_XP_MESSAGE));

        // Entries expire after the given minutes without a read or write, 10 by default, read from
        // e.g. "QueueMetaDataCache.inbound.expireAfterMinutes".
        long expireInMinutes = Long.parseLong(System.getProperty(
                String.format(ENV_PROPERTY_EXPIRE_AFTER_MINUTES, cacheModule), DEFAULT_EXPIRE_AFTER_MINUTES));

        return Caffeine.newBuilder()
                .maximumSize(maximumSize)
                .expireAfterAccess(expireInMinutes, TimeUnit.MINUTES);
    }

    public XpOutboundMessage getOutboundXpMessage(final long messageDbId) {
        // On a miss, the message is loaded through xpMessageLoader and stored. Caffeine runs the
        // loader at most once per key at a time, and a null result is returned without being
        // cached.
        return this.xpMessageOutboundCache.get(messageDbId, cacheKey -> (XpOutboundMessage) this.loadXpMessage(false, cacheKey));
    }

    /**
     * Puts XpMessage object to the cache, if same key has already XpMessage saved it will be overwritten.
     *
     * @param xpMessage xp message object which need to be saved in cache
     */
    public void put(final XpOutboundMessage xpMessage) {
        Objects.requireNonNull(xpMessage);
        this.xpMessageOutboundCache.put(xpMessage.getDatabaseId(), xpMessage);
    }

    public void put(final IQueueMessage inboundQueueMessage) {
        // Keyed by unique id, while getInboundQueueMessage looks up by database id. Entries put
        // here are found only when the two ids are equal.
        this.iQueueMessageInboundCache.put(inboundQueueMessage.getUniqueId(), inboundQueueMessage);
    }

    /**
     * Gets the IQueueMessage object for an inbound message from the cache or loads it if not contained in the cache.
     *
     * @param messageDbId id of the inbound message
     * @return the queue message
     */
    public IQueueMessage getInboundQueueMessage(final long messageDbId) {
        // On a miss, the XpMessage is loaded as inbound and wrapped by the factory. Only the
        // resulting queue message is cached, not the XpMessage.
        return this.iQueueMessageInboundCache.get(messageDbId, cacheKey ->
                inboundQueueMessageFactory.create((XpInboundMessage) this.loadXpMessage(true, messageDbId)));
    }

    /**
     * Removes the IQueueMessage from the cache.
     *
     * @param messageDbId db id of the message that should be removed.
     */
    public void removeInboundQueueMessage(final long messageDbId) {
        this.iQueueMessageInboundCache.invalidate(messageDbId);
    }

    public void removeXpMessage(final boolean inbound, final long messageDbId) {
        if (inbound) {
            // The inbound cache holds IQueueMessage objects, so removing an inbound entry drops
            // the queue message.
            this.iQueueMessageInboundCache.invalidate(messageDbId);
        } else {
            this.xpMessageOutboundCache.invalidate(messageDbId);
        }
    }

    /**
     * Reads the xp message for given messageId via the xpMessageLoader
     *
     * @param inbound is it an inbound message id
     * @param messageDbId   the id of outbound or inbound message
     * @return xp message read by the loader
     */
    private XpBaseMessage loadXpMessage(final boolean inbound, final long messageDbId) {
        // The cache entry wasn't found. Possible reasons :
        // 1. it was purged after "expireAfterAccess" elapsed or
        // 2. the cache is constrained by size, which caused this recently added entry to be evicted
        log.warn("Can't find XpMessage (messageId {}) in {} cache (cacheSize={}). Restore it via xpMessageSerializer",
                messageDbId,
                inbound ? MODULE_INBOUND : MODULE_OUTBOUND,
                inbound ? iQueueMessageInboundCache.estimatedSize() : xpMessageOutboundCache.estimatedSize());
        // The inbound flag tells the loader which table the id refers to.
        return inbound ? xpMessageLoader.loadInboundMessage(messageDbId) : xpMessageLoader.loadOutboundMessage(messageDbId);
    }
}
