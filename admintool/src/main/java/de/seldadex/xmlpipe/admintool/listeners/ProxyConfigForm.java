/*
 * Form for the listener proxy settings: an enabled flag, an address and a port kept as text;
 * validate checks that the port is numeric.
 */
package de.seldadex.xmlpipe.admintool.listeners;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class ProxyConfigForm extends ListenerForm {

  private static final long serialVersionUID = -3896156234115156260L;
  /**
   * These defaults hold only for a fresh instance; ShowProxyConfig overwrites them with false, ""
   * and "0" before loading.
   */
  private boolean _proxyEnabled = false;

  private String _proxyIp = "127.0.0.1";

  private String _proxyPort = "3128";

  public boolean isProxyEnabled() {
    return _proxyEnabled;
  }

  public void setProxyEnabled(boolean proxyEnabled) {
    this._proxyEnabled = proxyEnabled;
  }

  public String getProxyIp() {
    return _proxyIp;
  }

  public void setProxyIp(String proxyIp) {
    // Surrounding whitespace is removed, and null stays null instead of failing.
    this._proxyIp = (proxyIp != null) ? proxyIp.trim() : null;
  }

  public String getProxyPort() {
    return _proxyPort;
  }

  public void setProxyPort(String proxyPort) {
    this._proxyPort = proxyPort;
  }

  /**
   * Parent checks run first, then the port goes to checkNumber; the proxy address is not checked.
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    super.validate(mapping, request);
    checkNumber("port", getProxyPort());
    return getErrors();
  }

}
