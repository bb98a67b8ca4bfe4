/*
 * A marker type that extends the processor contract and declares no members of its own.
 */
package de.seldadex.xmlpipe.listener;

public interface IAS2Processor extends IASProcessor {

}
