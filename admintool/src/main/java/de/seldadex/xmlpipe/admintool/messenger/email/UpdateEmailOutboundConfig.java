/*
 * Handles the outbound SMTP form in one of two ways, chosen by which button was pressed. With the
 * test button it sends a test message through an SmtpSender from the injected factory, using the
 * form values and saving nothing. Otherwise it copies the form into the messenger configuration
 * and calls update. Both paths turn the masked password back into the stored one through
 * getCurrentPassword, but the test path does so only when server, protocol and user equal the
 * stored ones. A missing recipient or a failed save returns to the input page.
 */
package de.seldadex.xmlpipe.admintool.messenger.email;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.ISmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.SmtpSender;

import java.net.SocketException;
import java.net.UnknownHostException;

import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateEmailOutboundConfig extends XmlPipeAction {
	private static final String FORWARD_TEST = "test";

	private IMessengerConfig _messengerConfig;
	private ISmtpSenderFactory _smtpSenderFactory;

	public UpdateEmailOutboundConfig() {
		super();
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {

		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		EmailOutboundForm form = (EmailOutboundForm) actionForm;

		// An image submit button sends its click coordinates as "name.x", so a present test.x
		// means the test button was used.
		if (httpServletRequest.getParameter("test.x") != null) {
			if (form.getTo() == null || form.getTo().length() == 0) {
				addError(
						getMessage(_label_pmr, "to"),
						getMessage(_messages_for_jsp_pmr, "fill.out.to.field"));
				return (getInput());
			}

			// testEmail returns an empty string on success and a readable message otherwise; null
			// is treated as success too.
			String answer = testEmail(form);

			if (answer == null || answer.length() == 0)
				setSuccess(getMessage(_messages_for_jsp_pmr, "email.testemail.success", form.getTo()));
			else
				addError(answer);

			// When the form holds a typed password, the "test" forward is used instead of "all". A
			// masked form falls through to "all".
			if (!"*********".equals(form.getPassword())) {
				return actionMapping.findForward(FORWARD_TEST);
			}
		}
		else {
			try {
				// A blank user stores both user and password as empty strings, since
				// getCurrentPassword passes "" through unchanged.
				if (form.getUser() == null || form.getUser().length() == 0) {
					// Clear username/password if no user is specified
					form.setUser("");
					form.setPassword("");
				}

				_messengerConfig.setSmtpUser(form.getUser());
				_messengerConfig.setSmtpPassword(getCurrentPassword(form.getPassword()));

				String newEmail = form.getFrom();

				_messengerConfig.setSmtpFromAddress(newEmail);
				_messengerConfig.setSmtpServerHost(form.getSmtp());
				_messengerConfig.setSmtpServerProtocol(form.getProtocol());

				_messengerConfig.update();
				setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
			}
			catch (Exception e) {
				addError(e);
				return (getInput());
			}
		}

		return actionMapping.findForward("all");
	}

	private String testEmail(EmailOutboundForm form) {
		String subject = "Testmessage from " + Constants.getXP_NAME() + " Version " + Constants.getXP_VERSION();
		String msg = "Hello!\n\nThis is a testmessage from " + Constants.getXP_NAME() + " Version " + Constants.getXP_VERSION() + "\n\nBest regards\nYour Acme Transfer Service";

		try {
			// the stored password is only used for the configured server and account
			String password = matchesConfiguredServer(form) ? getCurrentPassword(form.getPassword()) : form.getPassword();
			SmtpSender smtpSender = _smtpSenderFactory.getSmtpSender(form.getFrom(), form.getSmtp(), form.getProtocol(), form.getUser(), password);

			smtpSender.sendMessage(form.getTo(), subject , msg);
		}
		catch (AuthenticationFailedException e) {
			return (getMessage(_messages_for_jsp_pmr, "smtp.server.rejected.username.or.password"));
		}
		catch (MessagingException e) {
			// Connection problems arrive wrapped as the next exception. An unknown host and socket
			// errors get their own messages; all others show the exception text, or its toString
			// when there is no text.
			Exception nextException = e.getNextException();

			if(nextException != null && nextException instanceof UnknownHostException) {
				return (getMessage(_messages_for_jsp_pmr, "smtp.servername.cannot.be.resolved"));
			}
			else if(nextException != null && nextException instanceof SocketException) {
				return (getMessage(_messages_for_jsp_pmr, "could.not.connect.to.smtp.server"));
			}
			else {
				return (e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}
		catch (Exception e) {
			return (e.getMessage() != null ? e.getMessage() : e.toString());
		}

		return ("");
	}

	/**
	 * Compares the form with the stored server. Host and protocol ignore case and fail on a null
	 * form value. The user is compared exactly, with null read as "" and only the stored user
	 * trimmed. Lookup failures become a JAXBException, which testEmail turns into a message.
	 */
	private boolean matchesConfiguredServer(EmailOutboundForm form) throws JAXBException {
		try {
			String host = _messengerConfig.getSmtpServerHost();
			String protocol = _messengerConfig.getSmtpServerProtocol();
			String user = _messengerConfig.getSmtpUser();

			return form.getSmtp() != null && form.getSmtp().equalsIgnoreCase(host)
					&& form.getProtocol() != null && form.getProtocol().equalsIgnoreCase(protocol)
					&& (form.getUser() == null ? "" : form.getUser()).equals(user == null ? "" : user.trim());
		}
		catch (Exception e) {
			throw (new JAXBException(e.getMessage()));
		}
	}

	private String getCurrentPassword(String dbPassword) throws JAXBException {
		// Same mask-to-stored mapping as for inbound mail, using the SMTP password.
		if ("*********".equals(dbPassword)) // get the current password from configuration
		{
			try {
				return _messengerConfig.getSmtpPassword();
			}
			catch (Exception e) {
				throw (new JAXBException(e.getMessage()));
			}

		}
		else
			return (dbPassword); 
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}

	public void setSmtpSenderFactory(ISmtpSenderFactory smtpSenderFactory) {
		_smtpSenderFactory = smtpSenderFactory;
	}
}
