/*
 * Holds and checks the outgoing SMTP settings and the recipient of a test message. Setters trim
 * input and keep null, so whitespace-only fields count as empty. validate requires a sender, a
 * server and one of three protocol names. The recipient is checked only in
 * UpdateEmailOutboundConfig, when a test message is requested.
 */
package de.seldadex.xmlpipe.admintool.messenger.email;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class EmailOutboundForm extends XmlPipeForm {
	private static final long serialVersionUID = -8993159796159184484L;

	private String _from;
	private String _smtp;
	private String _protocol;
	private String _user;
	private String _passwd;
	/**
	 * Recipient for the test message sent by UpdateEmailOutboundConfig; the save path there does
	 * not store it.
	 */
	private String _to;

	public String getFrom() {
		return _from;
	}

	public void setFrom(String from) {
		_from = (from != null ? from.trim() : null);
	}

	public String getSmtp() {
		return _smtp;
	}

	public void setSmtp(String smtp) {
		_smtp = (smtp != null ? smtp.trim() : null);
	}

	public String getProtocol() {
		return _protocol;
	}

	public void setProtocol(String protocol) {
		_protocol = (protocol != null ? protocol.trim() : null);
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String user) {
		_user = (user != null ? user.trim() : null);
	}

	public String getPassword() {
		return _passwd;
	}

	public void setPassword(String password) {
		_passwd = (password != null ? password.trim() : null);
	}

	public String getTo() {
		return _to;
	}

	public void setTo(String to) {
		_to = (to != null ? to.trim() : null);
	}

	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		super.validate(mapping, request);

		if (_from == null || _from.equals("")) {
			addError(
					getMessage(_label_pmr, "from"),
					getMessage(_messages_for_jsp_pmr, "fill.out.from.field"));
		}

		if (_smtp == null || _smtp.equals("")) {
			addError(
					getMessage(_label_pmr, "smtp"),
					getMessage(_messages_for_jsp_pmr, "fill.out.smtp.server.field"));
		}

		// An empty protocol yields only the fill-out error. A filled one is matched ignoring case
		// against smtp, smtp+starttls and smtps, so "SMTPS" passes and is kept as typed.
		if (_protocol == null || _protocol.equals("")) {
			addError(
					getMessage(_label_pmr, "protocol"),
					getMessage(_messages_for_jsp_pmr, "fill.out.protocol.field"));
		}	
		else if (!_protocol.equalsIgnoreCase("smtp") && !_protocol.equalsIgnoreCase("smtp+starttls")
				&& !_protocol.equalsIgnoreCase("smtps")) {
			addError(
					getMessage(_label_pmr, "protocol"),
					getMessage(_messages_for_jsp_pmr, "allowed.values.smtp"));
		}

		return (getErrors());
	}
}
