/*
 * Form for the password page that carries the user's lock expiry for display and validates a newly
 * entered password against the user name.
 */
package de.seldadex.xmlpipe.admintool.user;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class PasswordForm extends AbstractUserForm
{
	
	private static final long serialVersionUID = -4035671543267307572L;
	private Date lockedUntil;

	public Date getLockedUntil()
	{
		return lockedUntil;
	}

	public void setLockedUntil(Date lockedUntil)
	{
		this.lockedUntil = lockedUntil;
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		super.validate(mapping, request);
		String userName = getUserName();
		String newPassword = getNewPassword();
		// With no new password entered, only the errors collected so far through getErrors are
		// returned; otherwise validatePassword decides the result.
		if(newPassword==null)
			return getErrors();
		return validatePassword(userName, newPassword);
	}
	
}
