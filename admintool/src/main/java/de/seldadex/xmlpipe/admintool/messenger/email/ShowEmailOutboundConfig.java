/*
 * Prepares the outbound SMTP form for display. Fields are loaded from the configuration only while
 * the form has no server, so a form shown again after a test keeps what the user entered. A stored
 * password is shown as a mask, except when the request carries test=true; in that case the typed
 * password stays in the form. Configuration errors are reported on the page, and "all" is
 * forwarded.
 */
package de.seldadex.xmlpipe.admintool.messenger.email;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowEmailOutboundConfig extends XmlPipeAction {
	private static final String PARAM_TEST = "test";
	private static final String PARAM_TEST_VALUE = "true";

	private IMessengerConfig _messengerConfig;

	public ShowEmailOutboundConfig() {
		super();
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		EmailOutboundForm form = (EmailOutboundForm) actionForm;

		try {
			// A null server marks a fresh form. An empty string does not reload, since the setters
			// keep "" as "".
			if (form.getSmtp() == null) {
				form.setFrom(_messengerConfig.getSmtpFromAddress());
				form.setSmtp(_messengerConfig.getSmtpServerHost());
				form.setProtocol(_messengerConfig.getSmtpServerProtocol());
				form.setUser(_messengerConfig.getSmtpUser());
			}

			// A blank user clears the password whatever the test flag says.
			if (form.getUser() == null || form.getUser().length() == 0) {
				form.setPassword("");
			}
			else {
				try {
					String testparameter = httpServletRequest.getParameter(PARAM_TEST);

					// if parameter "test" is set to true 
					// keep the current password in the form for the test-connection
					// otherwise show the masked placeholder for the stored password
					if (!PARAM_TEST_VALUE.equals(testparameter)) {
						String password = _messengerConfig.getSmtpPassword();
	
						if (password != null && password.length() > 0) {
							form.setPassword("*********");
						}
					}
				}
				catch (Exception e) {
					// Lookup failures are rewrapped as a JAXBException that keeps the stack trace,
					// so the outer catch shows them.
					JAXBException je = new JAXBException(e.getMessage());
					je.setStackTrace(e.getStackTrace());
					
					throw (je);
				}
			}
		}
		catch (JAXBException e) {
			addError(e);
		}

		return actionMapping.findForward("all");
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}
}
