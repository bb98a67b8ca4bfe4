/*
 * Shows the secure listener settings. initPage empties both allowed IP lists in the session and
 * blanks the form; the listener properties then fill the HTTP and HTTPS endpoints, sender
 * certificate check, max data size and partner certificate flag. Errors are recorded, with
 * showLinks set for a ListenerConfigException, and the action always forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.callalor.securelistener.config.ListenerProperties;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowSecureConfig extends AbstractListenerAction {

  /**
   * An empty string, not Java null; since the form's port getters replace only null, ports blanked
   * with it stay "" instead of falling back to 80 and 443.
   */
  private static final String NULL = "";

  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {

    super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
    HttpSession session = httpServletRequest.getSession();
    SecureConfigForm form = (SecureConfigForm)actionForm;

    // Runs before the try block, so a failed load leaves empty session lists and blank form
    // fields.
    initPage(form, httpServletRequest);

    try {

      ListenerProperties lp = listenerConfig.getProperties(true);

      session.setAttribute(SESSION_ATTR_LISTENERS_ALLOWED_IPS, listenerConfig.getIpAddresses());

      // Filled only once the listener properties and listener IP list have loaded.
      session.setAttribute(SESSION_ATTR_MESSENGER_ALLOWED_IPS, getMessengerAllowedIps());

      form.setHttp(lp.isSecureListenerHttpEnabled());
      // A null address from the properties becomes "" through correctValue.
      form.setSecureLstnHttpIP(correctValue(lp.getSecureListenerHttpAddress()));
      form.setSecureLstnHttpPort(String.valueOf(lp.getSecureListenerHttpPort()));
      form.setHttps(lp.isSecureListenerHttpsEnabled());
      form.setSecureLstnHttpsIP(correctValue(lp.getSecureListenerHttpsAddress()));
      form.setSecureLstnHttpsPort(String.valueOf(lp.getSecureListenerHttpsPort()));
      form.setSenderCertCheck(lp.isSenderCertificateCheck());
      // The byte limit and DATA_UNIT go to Util.getDataSizeToString, and its text is stored as the
      // max data size.
      form.setMaxDataSize(Util.getDataSizeToString(lp.getForwardMaxDatasize(), DATA_UNIT));
      // initPage does not reset this flag, so after a failed load it keeps whatever value the form
      // already had.
      form.setUsePartnerCert(lp.getSynchronizePartnerCertificates());
    } catch (Exception e) {
      addError(e);
      if (e instanceof ListenerConfigException)
        form.setShowLinks(true);
    }

    return actionMapping.findForward("all");
  }

  private void initPage(SecureConfigForm form, HttpServletRequest httpServletRequest) {
    HttpSession session = httpServletRequest.getSession();
    session.setAttribute(SESSION_ATTR_LISTENERS_ALLOWED_IPS, new ArrayList<>());
    session.setAttribute(SESSION_ATTR_MESSENGER_ALLOWED_IPS, new ArrayList<>());

    form.setHttp(false);
    form.setSecureLstnHttpIP(NULL);
    form.setSecureLstnHttpPort(NULL);
    form.setHttps(false);
    form.setSecureLstnHttpsIP(NULL);
    form.setSecureLstnHttpsPort(NULL);
    form.setSenderCertCheck(false);
    form.setMaxDataSize(NULL);
  }

  /**
   * Maps null to the empty string and returns any other value unchanged.
   */
  private String correctValue(String value) {
    if (value == null)
      return NULL;
    return value;
  }

}
