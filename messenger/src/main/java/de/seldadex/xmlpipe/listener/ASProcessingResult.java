/*
 * Mutable holder for the outcome of processing one AS message: whether it succeeded, whether an
 * MDN should be sent, and the incoming message. Both flags start false.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.message.XpMessage;

public class ASProcessingResult {
  private boolean _success = false;
  private boolean _sendMDN = false;

  private XpMessage incomingXpMessage;

  public boolean isSendMDN() {
    return _sendMDN;
  }

  public void setSendMDN(final boolean sendMDN) {
    _sendMDN = sendMDN;
  }

  public boolean isSuccess() {
    return _success;
  }

  public void setSuccess(final boolean success) {
    _success = success;
  }

  public XpMessage getIncomingXpMessage() {
    return incomingXpMessage;
  }

  public void setIncomingXpMessage(XpMessage incomingXpMessage) {
    this.incomingXpMessage = incomingXpMessage;
  }
}
