/*
 * Form bean holding the partner's local id and the choice of certificate source: LDAP connection
 * fields, pasted Base64 text, or an uploaded file. validate checks only the fields the chosen
 * source needs, with _ldap taking precedence over _base64, and requires a local id in every mode.
 * setCert normalizes pasted text before the action reads it.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.LineNumberReader;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class ImportRemotePartnerCertForm
  extends XmlPipeForm {

  private static final long serialVersionUID = -430405545883126116L;

  /**
   * Appended after every kept line in setCert, including the last.
   */
  private static final String LINE_BREAK = "\r\n";

  private FormFile _uploadFile;

  private String _localID;

  private boolean _ldap;
  private boolean _base64;
  private String _cert;

  private String _host;
  /**
   * Defaults are port "389" and attribute "userCertificate" with both default flags on; the action
   * parses _port even when the default flag is set, so it must hold a number.
   */
  private boolean _portDefault = true;
  private String _port = "389";
  private String _entryDN;
  private boolean _attributeDefault = true;
  private String _attributeName = "userCertificate";

  public String getLocalID () {
    return _localID;
  }

  public void setLocalID (String localID) {
    // Trims surrounding whitespace; null stays null, and validate then reports the id as missing.
    _localID = (localID != null) ? localID.trim () : null;
  }

  /**
   * Throws NumberFormatException on non-numeric text; validate calls it only after checkNumber has
   * accepted the port.
   */
  public int getPort_int () {
    return Integer.parseInt (getPort ());
  }

  /**
   * Runs the superclass validation first and returns the accumulated errors; an empty result lets
   * the action proceed.
   */
  public ActionErrors validate (ActionMapping mapping, HttpServletRequest request) {
    super.validate (mapping, request);

    if (_ldap) {

      if ((_host == null) || (_host.trim ().length () == 0))
        addError (getMessage (_label_pmr, "ldap.host"), getMessage (_messages_for_jsp_pmr, "ldap.missing.host"));

      // The range 1 to 65535 is checked only for a non-default port, so "0" and "70000" are
      // rejected while "636" passes.
      if (!_portDefault) {
        if (checkNumber ("port", getPort ()))
          if ((getPort_int () < 1) || (getPort_int () > 65535))
            addError (getMessage (_label_pmr, "ldap.port"), getMessage (_messages_for_jsp_pmr, "ldap.wrong.port"));
      }

      if ((_entryDN == null) || (_entryDN.trim ().length () == 0))
        addError (getMessage (_label_pmr, "ldap.entry.dn"), getMessage (_messages_for_jsp_pmr, "ldap.missing.entry.dn"));

      if (!_attributeDefault)
        if ((_attributeName == null) || (_attributeName.trim ().length () == 0))
          addError (getMessage (_label_pmr, "ldap.attr"), getMessage (_messages_for_jsp_pmr, "ldap.missing.attr"));

    }
    else {
      if (_base64) {
        if ((_cert == null) || (_cert.length () == 0))
          addError (getMessage (_label_pmr, "certificate"),
                    getMessage (_messages_for_jsp_pmr, "paste.certificate.in.input.field"));
      }
      else {
        // An upload whose file name is empty counts as no file.
        if ((_uploadFile == null) || (_uploadFile.getFileName ().length () == 0)) {
          addError (getMessage (_label_pmr, "file"), getMessage (_messages_for_jsp_pmr, "missing.cert.file"));
        }
      }
    }
    // Checked in every mode, after the source-specific checks.
    if ((_localID == null) || (_localID.length () == 0))
      addError (getMessage (_label_pmr, "local.id"), getMessage (_messages_for_jsp_pmr, "missing.local.id"));

    return getErrors ();
  }

  public FormFile getUploadFile () {
    return _uploadFile;
  }

  public void setUploadFile (FormFile uploadFile) {
    _uploadFile = uploadFile;
  }

  public String getCert () {
    return _cert;
  }

  /**
   * Trims each line, drops blank lines and ends every kept line with CRLF. For example, "
   * -----BEGIN X-----\n\n abc \n" becomes "-----BEGIN X-----\r\nabc\r\n". An IOException while
   * reading leaves "", as does all-blank input, which validate then flags.
   */
  public void setCert (String cert) {
    LineNumberReader lr = new LineNumberReader(new StringReader(cert));
    String line = null;
    StringBuffer newCert;
    try {
      newCert = new StringBuffer();

      while ((line = lr.readLine()) != null) {
        line = line.trim();
        if (line.length() != 0) {
          newCert.append(line);
          newCert.append(LINE_BREAK);
        }
      }

      _cert = newCert.toString();
    }
    catch (Exception e) {
      _cert = "";
    }
  }

  public boolean getLdap () {
    return _ldap;
  }

  public void setLdap (boolean ldap) {
    _ldap = ldap;
  }

  public boolean getBase64 () {
    return _base64;
  }

  public void setBase64 (boolean base64) {
    _base64 = base64;
  }

  public boolean getAttributeDefault () {
    return _attributeDefault;
  }

  public void setAttributeDefault (boolean attributeDefault) {
    _attributeDefault = attributeDefault;
  }

  public String getAttributeName () {
    return _attributeName;
  }

  public void setAttributeName (String attributeName) {
    _attributeName = attributeName;
  }

  public String getEntryDN () {
    return _entryDN;
  }

  public void setEntryDN (String entryDN) {
    _entryDN = entryDN;
  }

  public String getHost () {
    return _host;
  }

  public void setHost (String host) {
    _host = host;
  }

  public String getPort () {
    return _port;
  }

  public void setPort (String port) {
    _port = port;
  }

  public boolean getPortDefault () {
    return _portDefault;
  }

  public void setPortDefault (boolean portDefault) {
    _portDefault = portDefault;
  }

}
