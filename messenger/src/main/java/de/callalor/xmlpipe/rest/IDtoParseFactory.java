package de.callalor.xmlpipe.rest;

/**
 * The reverse of IDtoCreateFactory: parse turns a DTO of type T back into V.
 */
public interface IDtoParseFactory<T,V>  {
	/**
	 * Parse DTO into V
	 * @param t
	 * @return (complex) object V
	 */
	V parse(T t);

}
