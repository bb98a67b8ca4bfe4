/*
 * Joins create and parse, so one type converts both ways.
 */
package de.callalor.xmlpipe.rest;

public interface IDtoFactory<T,V> extends IDtoCreateFactory<T,V>, IDtoParseFactory<T,V>{

}
