/*
 * Lists six kinds of message part as plain constants with no fields or behaviour.
 */
package de.seldadex.xmlpipe.config.model.messenger.archive;

public enum XpMessagePart {
  BACKEND_ENVELOPE,
  PACKAGING_ENVELOPE,
  PAYLOAD,
  CERTIFICATE,
  SIGNATURE,
  ATTACHMENT
}
