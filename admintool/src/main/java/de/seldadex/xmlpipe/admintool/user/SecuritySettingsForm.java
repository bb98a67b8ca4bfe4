/*
 * Holds the three account-security settings as strings so that raw page input can be range-checked
 * in validate before any conversion. The int accessors convert in both directions.
 * ShowSecuritySettingsAction fills the form through the int setters, and
 * UpdateSecuritySettingsAction reads the values back through the int getters. Those getters throw
 * NumberFormatException on text that is not an integer.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class SecuritySettingsForm extends XmlPipeForm{

	private static final long serialVersionUID = 6575799330598363415L;
	private String userPasswordValidity;
	private String maxFailedLoginAttempts;
	private String accountLockDuration;

	public SecuritySettingsForm()
	{
		super();
	}

	public String getUserPasswordValidity()
	{
		return userPasswordValidity;
	}

	public void setUserPasswordValidity(String passwordValidityRegex)
	{
		this.userPasswordValidity = passwordValidityRegex;
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		super.validate(mapping, request);
		
		// Bounds passed to checkNumber are: validity 0 to 999999, failed attempts 1 to 999, and
		// lock duration 1 to 999999999; only validity allows zero.
		checkNumber("User Password Validity", userPasswordValidity, 0, 999999);
		checkNumber("Maximum Number of failed Login Attempts", maxFailedLoginAttempts, 1, 999);
		checkNumber("Account Lock Duration", accountLockDuration, 1, 999999999);
		
		return getErrors();
	}

	public void setUserPasswordValidityInt(int userPasswordValidityInt)
	{
		this.userPasswordValidity = Integer.toString(userPasswordValidityInt);
	}

	public int getUserPasswordValidityInt()
	{
		// Integer.valueOf parses the string and unboxes to int; a null or non-numeric field throws
		// NumberFormatException.
		return Integer.valueOf(userPasswordValidity);
	}

	public int getMaxFailedLoginAttempts() 
	{
		// Parses the stored string on each call, for example "5" gives 5; the field is kept as
		// text so that unparsable input can reach validate.
		return Integer.parseInt(maxFailedLoginAttempts);
	}

	public void setMaxFailedLoginAttempts(int maxFailedLoginAttempts) 
	{
		this.maxFailedLoginAttempts = Integer.toString(maxFailedLoginAttempts);
	}

	public int getAccountLockDuration() 
	{
		return Integer.parseInt(accountLockDuration);
	}

	public void setAccountLockDuration(int accountLockDuration) 
	{
		this.accountLockDuration = Integer.toString(accountLockDuration);
	}
}
