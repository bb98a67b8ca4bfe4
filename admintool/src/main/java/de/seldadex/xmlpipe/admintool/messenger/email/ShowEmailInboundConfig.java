/*
 * Fills the inbound mail form from the messenger configuration for display. The real password is
 * not put into the form: a stored password shows as a fixed mask, which UpdateEmailInboundConfig
 * recognises and swaps back for the stored value. Configuration errors become page errors, and the
 * "all" forward is used either way. setMessengerConfig must have been called before execute.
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

public class ShowEmailInboundConfig extends XmlPipeAction {
	private IMessengerConfig _messengerConfig;

	public ShowEmailInboundConfig() {
		super();
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		EmailInboundForm form = (EmailInboundForm) actionForm;
		
		try {
			form.setProtocol(_messengerConfig.getMailServerProtocol());
			form.setServer(_messengerConfig.getMailServerHost());
			form.setUser(_messengerConfig.getMailServerUser());
			form.setFolder(_messengerConfig.getMailInboxFolder());

			// Without a user the password field is blanked. With a user but no stored password,
			// the field is left as it was.
			if (form.getUser() == null || form.getUser().length() == 0) {
				form.setPassword("");
			}
			else {
				try {
					String password = _messengerConfig.getMailServerPassword();

					if (password != null && password.length() != 0) {
						form.setPassword("*********");
					}
				}
				catch (Exception e) {
					// Any failure of the password lookup is rewrapped as a JAXBException with the
					// original stack trace, so the outer catch reports it on the page.
					JAXBException je = new JAXBException(e.getMessage());
					je.setStackTrace(e.getStackTrace());
					
					throw (je);
				}
			}

			int interval;
			interval = _messengerConfig.getMailPollInterval();
			// A stored 0 shows as an empty field. Saving an empty field parses back to 0, so the
			// value survives the round trip.
			form.setInterval(interval == 0 ? "" : String.valueOf(interval));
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
