/*
 * Extends the processor contract with handling of a MIME mail message under a named protocol.
 */
package de.seldadex.xmlpipe.listener;

import jakarta.mail.internet.MimeMessage;

public interface IAS1Processor extends IASProcessor {
    public ASProcessingResult processRequest(MimeMessage message, String protocol);
}
