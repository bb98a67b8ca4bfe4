/*
 * Shows the listener proxy settings. initPage first clears the listener IP list in the session and
 * blanks the form; the listener properties are then loaded and copied into the form, and the
 * allowed IP list replaces the empty one. On failure the error is recorded and showLinks is set
 * for a ListenerConfigException; the action always forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.callalor.securelistener.config.ListenerProperties;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowProxyConfig extends AbstractListenerAction {

  public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

    super.execute(actionMapping, actionForm, request, response);
    HttpSession session = request.getSession();
    ProxyConfigForm form = (ProxyConfigForm)actionForm;

    initPage(form, request);

    try {
      ListenerProperties lp = listenerConfig.getProperties(true);

      // The session list is replaced only after the properties have loaded.
      session.setAttribute(SESSION_ATTR_LISTENERS_ALLOWED_IPS, listenerConfig.getIpAddresses());

      form.setProxyEnabled(lp.isProxyEnabled());

      form.setProxyIp(lp.getProxyAddress());
      // The int port is stored as text, the form keeping ports as strings.
      form.setProxyPort(String.valueOf(lp.getProxyPort()));

    } catch (Exception e) {
      addError(e);
      if (e instanceof ListenerConfigException)
        form.setShowLinks(true);
    }

    return actionMapping.findForward("all");

  }

  private void initPage(ProxyConfigForm form, HttpServletRequest request) {
    request.getSession().setAttribute(SESSION_ATTR_LISTENERS_ALLOWED_IPS, new ArrayList<>());
    form.setProxyEnabled(false);
    form.setProxyIp("");
    form.setProxyPort("0");
  }

}
