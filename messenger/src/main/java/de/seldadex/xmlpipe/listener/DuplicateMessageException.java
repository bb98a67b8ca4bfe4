/*
 * Checked exception that carries only a message id, read through getMessageId; its exception
 * message stays null.
 */
package de.seldadex.xmlpipe.listener;

public class DuplicateMessageException extends Exception {

  private static final long serialVersionUID = -514767120288614740L;

  private final String _messageId;

  public DuplicateMessageException(final String messageId) {
    _messageId = messageId;
  }

  public String getMessageId() {
    return _messageId;
  }
}
