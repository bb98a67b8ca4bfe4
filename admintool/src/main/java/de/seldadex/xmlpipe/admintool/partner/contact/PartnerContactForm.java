/*
 * Struts form bean carrying one partner's contact details (name, email, phone) plus its local ID
 * and a remote flag. ShowContactInformation fills name, email and phone from the stored profile,
 * and UpdateContactInformation reads the same three fields back into a new contact record.
 */
package de.seldadex.xmlpipe.admintool.partner.contact;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.util.EmailUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * This form deals with contact information for a single partner.<br>
 */
public class PartnerContactForm extends XmlPipeForm {

	private static final long serialVersionUID = -3806931016442805931L;

	/** Identifier for the partner. */
	private String _localID;

	/** is this a remote profile? */
	private boolean _remote;

	/** The partners' display name */
	private String _name;

	/** The partners' email */
	private String _email;

	/** The partners' phone number */
	private String _phone;

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		super.validate(mapping, request);

		// Email is optional. A null, empty or whitespace-only value skips the format check, so
		// only a non-blank address that fails EmailUtils.isEmail adds an error, with the rejected
		// address passed as the message argument.
		if (StringUtils.isNotBlank(_email) && !EmailUtils.isEmail(_email)) {
			addError(getMessage(_messages_for_jsp_pmr, "partner.contact.mail", _email));
		}

		return getErrors();
	}

	public String getLocalID() {
		return _localID;
	}

	public void setLocalID(String localID) {
		_localID = localID;
	}

	public boolean isRemote() {
		return _remote;
	}

	public void setRemote(boolean remote) {
		_remote = remote;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		_email = email;
	}

	public String getPhone() {
		return _phone;
	}

	public void setPhone(String phone) {
		_phone = phone;
	}
}
