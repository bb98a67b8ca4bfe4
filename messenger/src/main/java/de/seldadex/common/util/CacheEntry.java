package de.seldadex.common.util;

/**
 * Represents a CacheEntry with a Revision
 *
 * @param <R> Type of the Revision
 */
public interface CacheEntry<R extends Comparable<? super R>> {

	/**
	 * Getter for the CacheRevision
	 *
	 * @return the CacheRevision
	 */
	R getCacheRevision();

	/**
	 * Used to prevent {@link CacheEntry}s from being modified after being added to the Cache.
	 */
	void setReadOnly();

}
