/*
 * Struts action that saves FtpConfigForm into the listener properties and writes the
 * configuration. The enabled flag is always written, but address and port values only when the
 * listener is enabled. A failed save forwards to "failure", and a saved or unprocessed request
 * forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners.ftp;

import de.callalor.securelistener.config.ListenerProperties;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateFtpConfig extends AbstractListenerAction {

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		FtpConfigForm form = (FtpConfigForm)actionForm;
		
		// When isRequestOk is false, nothing is saved and the page is shown again.
		if (isRequestOk()) {
			try {
				ListenerProperties lp = listenerConfig.getProperties(false);
				lp.setFtpListenerEnabled(form.isEnabled());
				if (form.isEnabled()) {
					lp.setFtpListenerAddress(form.getFtpListenerAddress());
					// A blank port has already become "21" through the form getter.
					lp.setFtpListenerPort(Integer.parseInt(form.getFtpListenerPort()));
					lp.setFtpDataConnectionAddress(form.getFtpDataConnectionAddress());
					// Stored as "from" or "from-to", the format ShowFtpConfig splits again.
					lp.setFtpDataConnectionPorts(form.getFtpDataConnectionPorts());
				}
				listenerConfig.updateConfiguration();
				setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
			} catch (Exception e) {
				addError(e);
				if (e instanceof ListenerConfigException) {
					form.setShowLinks(true);
				}
				return actionMapping.findForward("failure");
			}
		}
		return actionMapping.findForward("all");
	}
}
