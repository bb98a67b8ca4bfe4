/*
 * Contract for reading a message file and returning its XpEnvelope, or failing with
 * MessageException.
 */
package de.seldadex.xmlpipe.message.identification;

import de.seldadex.xmlpipe.message.MessageException;
import de.seldadex.xmlpipe.message.XpEnvelope;

import java.io.File;

public interface IEnvelopeRecognizer {
  XpEnvelope recognizeEnvelope(File message) throws MessageException;
}
