/*
 * Saves the validated inbound mail form into the messenger configuration and persists it with
 * update. A masked password coming from ShowEmailInboundConfig is mapped back to the stored one by
 * getCurrentPassword. Any JAXBException, including a wrapped password failure, adds a page error
 * and returns to the input page. Success adds a message and forwards to "all".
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

public class UpdateEmailInboundConfig extends XmlPipeAction {
	private IMessengerConfig _messengerConfig;

	public UpdateEmailInboundConfig() {
		super();
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
		
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		EmailInboundForm form = (EmailInboundForm) actionForm;

		try {
			// The password is written only when a user is given; with a blank user the stored
			// password is left untouched.
			if (form.getUser() != null && form.getUser().length() != 0) {
				try {
					_messengerConfig.setMailServerPassword(getCurrentPassword(form.getPassword()));
				}
				catch (Exception e) {
					throw (new JAXBException(e.getMessage()));
				}
			}

			_messengerConfig.setMailServerUser(form.getUser());
			_messengerConfig.setMailServerProtocol(form.getProtocol());
			_messengerConfig.setMailServerHost(form.getServer());
			_messengerConfig.setMailInboxFolder(form.getFolder());

			int interval = 0;
			
			try {
				// parseInt throws on null, blank and non-numeric text, so all of these store 0,
				// while "30" stores 30.
				interval = Integer.parseInt(form.getInterval());
			}
			catch (Exception e) {
				// missing or invalid interval falls back to 0
			}
			
			_messengerConfig.setMailPollInterval(interval);

			// Update configuration
			_messengerConfig.update();
			setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
		}
		catch (JAXBException e) {
			addError(e);
			return (getInput());
		}

		return actionMapping.findForward("all");
	}

	private String getCurrentPassword(String dbPassword) throws JAXBException {
		// Returns the stored password when the form holds the mask and the typed value otherwise,
		// so an unchanged masked field does not overwrite the stored secret with asterisks.
		if ("*********".equals(dbPassword)) // get the current password from configuration
		{
			try {
				return _messengerConfig.getMailServerPassword();
				}
			catch (Exception e) {
				throw (new JAXBException(e.getMessage()));
				}
			
		} else 
			return (dbPassword); 
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}
}
