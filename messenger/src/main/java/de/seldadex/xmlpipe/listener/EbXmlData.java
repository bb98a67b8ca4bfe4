/*
 * Holds ebXML header data for one message: service, service type, action, partners and alternative
 * party ids. Partner and protocol details are written straight through to the wrapped XpMessage.
 * Protocol has no field of its own, so its getter and setter go to the message.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.message.XpMessage;

import java.util.Map;

public class EbXmlData {
  private String _service;
  private String _serviceType;
  private String _action;

  protected XpMessage _xpMessage;

  private CppPartner _receiver;
  private CppPartner _sender;

  // Alternative Id's aus dem FROM Element
  private Map<String, String> fromIds;
  // Alternative Id's aus dem TO Element
  private Map<String, String> toIds;

  public EbXmlData(final XpMessage message) {
    _xpMessage = message;
  }

  public String getProtocol() {
    return _xpMessage.getProtocol();
  }

  public CppPartner getReceiver() {
    return _receiver;
  }

  public CppPartner getSender() {
    return _sender;
  }

  public void setProtocol(final String string) {
    _xpMessage.setProtocol(string);
  }

  /**
   * Also copies the partner's local and internal id into the wrapped message, so the message's
   * receiver ids follow the last partner set. A null partner throws NullPointerException after the
   * field has been assigned.
   */
  public void setReceiver(final CppPartner partner) {
    _receiver = partner;

    _xpMessage.setReceiverLocalId(partner.getLocalId());
    _xpMessage.setReceiverInternalId(partner.getInternalId());
  }

  /**
   * Same write-through as setReceiver, for the sender ids.
   */
  public void setSender(final CppPartner partner) {
    _sender = partner;

    _xpMessage.setSenderLocalId(partner.getLocalId());
    _xpMessage.setSenderInternalId(partner.getInternalId());
  }

  public String getAction() {
    return _action;
  }

  public String getService() {
    return _service;
  }

  public String getServiceType() {
    return _serviceType;
  }

  public void setAction(final String string) {
    _action = string;
  }

  public void setService(final String string) {
    _service = string;
  }

  public void setServiceType(final String string) {
    _serviceType = string;
  }

  public XpMessage getXpMessage() {
    return _xpMessage;
  }

  /**
   * Returns null both when the wrapped message has no agreement and when its agreement has no
   * communication for this sender and receiver pair.
   */
  public Communication getCommunication(final String senderId, final String receiverId) {
    try {
      if (_xpMessage.getAgreement() == null) {
        return null;
      }
      return _xpMessage.getAgreement().getCommunication(senderId, receiverId);
    } catch (final CommunicationNotFoundException e) {
      return null;
    }
  }

  public Map<String, String> getFromIds() {
    return fromIds;
  }

  public void setFromIds(final Map<String, String> fromIds) {
    this.fromIds = fromIds;
  }

  public Map<String, String> getToIds() {
    return toIds;
  }

  public void setToIds(final Map<String, String> toIds) {
    this.toIds = toIds;
  }
}
