package de.callalor.xmlpipe.rest;

/**
 * T is the DTO type; V is the object it is built from.
 */
public interface IDtoCreateFactory<T,V> {
	/**
	 * Create new DTO from V
	 * @param v
	 * @return DTO
	 */
	T create(V v);
}
