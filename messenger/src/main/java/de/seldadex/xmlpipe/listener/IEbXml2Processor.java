/*
 * A marker type that extends the SOAP processor contract and adds no members.
 */
package de.seldadex.xmlpipe.listener;

public interface IEbXml2Processor extends ISoapProcessor {
}
