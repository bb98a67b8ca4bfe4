/*
 * Form for the secure listener: HTTP and HTTPS switches with their address and port, sender
 * certificate check, max data size and partner certificate flag. ShowSecureConfig fills it from
 * the listener properties. validate requires at least one protocol, rejects sender certificate
 * check together with HTTP, checks address and port of each enabled protocol, checks the two
 * address/port pairs together when both are on, and checks the data size range.
 */
package de.seldadex.xmlpipe.admintool.listeners;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class SecureConfigForm extends ListenerForm {

  /**
   * Returned by the port getters only while the field is null; an empty string is not replaced, so
   * after initPage sets "" the getter returns "".
   */
  private static final String DEFAULT_SECURE_HTTP_PORT = "80";
  private static final String DEFAULT_SECURE_HTTPS_PORT = "443";
  private static final long serialVersionUID = 1065617398039711319L;
  private boolean _http;
  private String _secureLstnHttpIP;
  private String _secureLstnHttpPort = null;
  private boolean _https;
  private String _secureLstnHttpsIP;
  private String _secureLstnHttpsPort = null;
  private boolean _senderCertCheck;
  /**
   * Text produced by Util.getDataSizeToString from the byte value and DATA_UNIT.
   */
  private String _maxDataSize;
  private boolean _usePartnerCert;

  /**
   * @return the usePartnerCert
   */
  public boolean isUsePartnerCert() {
    return _usePartnerCert;
  }

  /**
   * @param usePartnerCert the usePartnerCert to set
   */
  public void setUsePartnerCert(boolean usePartnerCert) {
    this._usePartnerCert = usePartnerCert;
  }

  public boolean isHttp() {
    return _http;
  }

  public void setHttp(boolean http) {
    this._http = http;
  }

  public boolean isHttps() {
    return _https;
  }

  public void setHttps(boolean https) {
    this._https = https;
  }

  public String getMaxDataSize() {
    return _maxDataSize;
  }

  public void setMaxDataSize(String maxDataSize) {
    this._maxDataSize = maxDataSize;
  }

  public String getSecureLstnHttpIP() {
    return _secureLstnHttpIP;
  }

  public void setSecureLstnHttpIP(String secureLstnHttpIP) {
    this._secureLstnHttpIP = secureLstnHttpIP;
  }

  /**
   * Example: a null field yields "80", "8080" yields "8080", "" yields "". validate reads ports
   * through these getters, so an unset port is validated as 80.
   */
  public String getSecureLstnHttpPort() {
    if (_secureLstnHttpPort == null)
      return DEFAULT_SECURE_HTTP_PORT;
    return _secureLstnHttpPort;
  }

  public void setSecureLstnHttpPort(String secureLstnHttpPort) {
    this._secureLstnHttpPort = secureLstnHttpPort;
  }

  public String getSecureLstnHttpsIP() {
    return _secureLstnHttpsIP;
  }

  public void setSecureLstnHttpsIP(String secureLstnHttpsIP) {
    this._secureLstnHttpsIP = secureLstnHttpsIP;
  }

  public String getSecureLstnHttpsPort() {
    if (_secureLstnHttpsPort == null)
      return DEFAULT_SECURE_HTTPS_PORT;
    return _secureLstnHttpsPort;
  }

  public void setSecureLstnHttpsPort(String secureLstnHttpsPort) {
    this._secureLstnHttpsPort = secureLstnHttpsPort;
  }

  public boolean isSenderCertCheck() {
    return _senderCertCheck;
  }

  public void setSenderCertCheck(boolean senderCertCheck) {
    this._senderCertCheck = senderCertCheck;
  }


  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    super.validate(mapping, request);

    // With no protocol selected only this error is reported; the early return skips every further
    // check.
    if (!isHttp() && !isHttps()) {
      addError(getMessage(_messages_for_jsp_pmr, "error.neither.http.nor.https.selected"));
      return getErrors();
    }

    if (isHttp()) {
      // Check sendercertcheck
      if (isSenderCertCheck()) {
        // Reported whenever HTTP is on with sender certificate check, even if HTTPS is also
        // enabled.
        addError(getMessage(_messages_for_jsp_pmr, "error.securelistener.could_not_use_http"));
      }

      checkIP("http.secure.listener.ip", getSecureLstnHttpIP(), true);
      checkPort("http.secure.listener.port", getSecureLstnHttpPort());
    }

    if (isHttps()) {
      checkIP("https.secure.listener.ip", getSecureLstnHttpsIP(), true);
      checkPort("https.secure.listener.port", getSecureLstnHttpsPort());
    }

    // Index 0 of both lists is the HTTP pair and index 1 the HTTPS pair, so the two lists must be
    // filled in the same order.
    if (isHttp() && isHttps()) {
      List<String> ips = new ArrayList<String>();
      ips.add(getSecureLstnHttpIP());
      ips.add(getSecureLstnHttpsIP());
      List<String> ports = new ArrayList<String>();
      ports.add(getSecureLstnHttpPort());
      ports.add(getSecureLstnHttpsPort());
      checkPortsForIPs(ips, ports, "HTTP & HTTPS");
    }

    // Runs whenever at least one protocol is selected, with bounds 1 and Integer.MAX_VALUE.
    checkDouble("max.data.size", getMaxDataSize(), 1, Integer.MAX_VALUE);

    return getErrors();

  }

}
