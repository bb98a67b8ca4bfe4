/*
 * Form bean for the listener connection page; ShowListenerConfig fills it from the messenger
 * configuration, and validate checks only the data connection count.
 */
package de.seldadex.xmlpipe.admintool.listeners;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class ListenerConfigForm extends ListenerForm {

  private static final long serialVersionUID = -6844884197683221883L;
  private String _listenerIP;
  /**
   * Kept as text; ShowListenerConfig stores String.valueOf of the configured int port.
   */
  private String _listenerPort;
  private boolean _ssl;
  private int _dataConnectionCount;

  public String getListenerIP() {
    return _listenerIP;
  }

  public void setListenerIP(String listenerIP) {
    this._listenerIP = listenerIP;
  }

  public String getListenerPort() {
    return _listenerPort;
  }

  public void setListenerPort(String listenerPort) {
    this._listenerPort = listenerPort;
  }

  public boolean isSsl() {
    return _ssl;
  }

  public void setSsl(boolean ssl) {
    this._ssl = ssl;
  }

  public int getDataConnectionCount() {
    return _dataConnectionCount;
  }

  public void setDataConnectionCount(int listenerDataConnectionCount) {
    this._dataConnectionCount = listenerDataConnectionCount;
  }

  /**
   * Runs the parent checks first, then passes the bounds 0 and 25 to checkNumber; errors from both
   * steps are gathered in the collection getErrors returns. Host and port are not checked here.
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    super.validate(mapping, request);    
    checkNumber("data connection count", getDataConnectionCount(), 0, 25);
    return getErrors();
  }
}
