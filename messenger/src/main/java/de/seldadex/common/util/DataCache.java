package de.seldadex.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * This Cache will keep up to the specified numbers of entries. The least recently used entry will be removed if the
 * capacity is exceeded. Entries can also be manually removed with the method {@link DataCache#purgeEntry(Object)}.
 *
 * @param <K> Type of the Keys
 * @param <R> Type of the Revisions
 * @param <T> Type of the Entries
 */
public class DataCache<K, R extends Comparable<? super R>, T extends CacheEntry<R>> {

	private final Function<K, T>               supplier;
	private final Function<K, R>               revisionFunction;
	private final Map<K, T> cache;

	public DataCache(Function<K, T> supplier, Function<K, R> revisionFunction, final int maxCapacity) {
		this.supplier = supplier;
		this.revisionFunction = revisionFunction;

		// With access order, every get moves the entry to the end. Once size exceeds maxCapacity,
		// the least recently used entry is dropped. With maxCapacity 2, a third key evicts the one
		// untouched longest.
		cache = Collections.synchronizedMap(new LinkedHashMap<K, T>(maxCapacity, 0.75f, true) {
			private static final long serialVersionUID = 8554103769100052745L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, T> eldest) {
				return size() > maxCapacity;
			}
		});
	}

	/**
	 * Get an entry from the cache or read it 
	 */
	public Optional<T> get(K key) {
		// Lookup and put are separate synchronized calls, so two threads may both load one key and
		// the last put wins.
		T entry = cache.get(key);

		if (entry == null) {
			// A null from the supplier is not cached, so the next get asks the supplier again.
			entry = supplier.apply(key);
			if (entry != null) {
				// The entry is set read-only before it is shared through the cache.
				entry.setReadOnly();
				cache.put(key, entry);
			}
		} else {
			R revision = revisionFunction.apply(key);
			// The entry is reloaded only when the stored revision is older. An equal or newer
			// stored revision keeps it. The revision is fetched on every hit.
			if (revision != null && entry.getCacheRevision().compareTo(revision) < 0) {
				// Revision has changed, so we have to read it again
				entry = supplier.apply(key);
				if (entry != null) {
					entry.setReadOnly();
					cache.put(key, entry);
				}
			} else if (revision == null) {
				// The entry no longer exists, so the cache must not return any entry for this key
				cache.remove(key);
				return Optional.empty();
			}
		}
		return Optional.ofNullable(entry);
	}
	
	public void purgeEntry(final K key) {
		cache.remove(key);
	}
}
