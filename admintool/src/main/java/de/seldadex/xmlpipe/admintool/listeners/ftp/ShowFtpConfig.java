/*
 * Struts action that loads the stored listener properties into FtpConfigForm for display. initPage
 * first clears the form and puts an empty allowed-address list in the session, so the page still
 * has blank values if loading fails. The stored data port string is split back into from and to
 * ports. Any exception is recorded as a page error, and the action forwards to "all" in every
 * case.
 */
package de.seldadex.xmlpipe.admintool.listeners.ftp;

import de.callalor.securelistener.config.ListenerProperties;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowFtpConfig extends AbstractListenerAction {

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		HttpSession session = httpServletRequest.getSession();
		FtpConfigForm form = (FtpConfigForm)actionForm;
		initPage(form, httpServletRequest);

		try {
			// Set before loading, so it holds even when loading throws.
			form.setSecureMode(true);
			// load listener values
			ListenerProperties lp = listenerConfig.getProperties(true);
			setFtpLstnAllowed(true);

			// Replaces the empty list that initPage stored with the configured addresses.
			session.setAttribute("listenersAllowedIps", listenerConfig.getIpAddresses());

			// fill form
			form.setEnabled(lp.isFtpListenerEnabled());
			form.setFtpListenerAddress(correctValue(lp.getFtpListenerAddress()));
			form.setFtpListenerPort(String.valueOf(lp.getFtpListenerPort()));
			form.setFtpDataConnectionAddress(correctValue(lp.getFtpDataConnectionAddress()));
			String dataPorts = correctValue(lp.getFtpDataConnectionPorts());
			// A string without "-" splits into one element, the empty string included, which gives
			// a blank from port that the form reads as "0". "50000-50100" gives both ports, and
			// any parts after a second "-" are ignored.
			String[] firstRange = dataPorts.split("-");
			switch (firstRange.length) {
			// Only reached for strings made solely of "-" characters, such as "-", which split
			// into an empty array.
			case 0: {
				form.setFtpDataConnectionFromPort("");
				form.setFtpDataConnectionToPort("");
				break;
			}
			case 1: {
				form.setFtpDataConnectionFromPort(firstRange[0]);
				form.setFtpDataConnectionToPort("");
				break;
			}
			default: {
				form.setFtpDataConnectionFromPort(firstRange[0]);
				form.setFtpDataConnectionToPort(firstRange[1]);
				break;
			}
			}

		} catch (Exception e) {
			addError(e);
			// A configuration error additionally lets the page show its links.
			if (e instanceof ListenerConfigException) {
				form.setShowLinks(true);
			}
		}

		return actionMapping.findForward("all");
	}

	private void initPage(FtpConfigForm form, HttpServletRequest httpServletRequest) {
		HttpSession session = httpServletRequest.getSession();
		session.setAttribute("listenersAllowedIps", new ArrayList<String>());
		// clear form
		form.setFtpListenerAddress("");
		form.setFtpListenerPort("");
		form.setFtpDataConnectionAddress("");
		form.setFtpDataConnectionFromPort("");
		form.setFtpDataConnectionToPort("");
	}

	private String correctValue(String value) {
		if (value == null) return "";
		return value;
	}
}
