/*
 * Fills the security settings form with the current values from the server configuration bean.
 * Forms of any other type are left alone, and the page forwards to "all" in both cases.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IServerConfigBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowSecuritySettingsAction extends XmlPipeAction
{

	/**
	 * Injected through setServerConfigBean and read without a null check, so it must be set before
	 * execute runs.
	 */
	private IServerConfigBean serverConfigBean;
	
	@Override
	public ActionForward execute(
		ActionMapping actionMapping, 
		ActionForm actionForm, 
		HttpServletRequest request,
		HttpServletResponse response) throws Exception
	{
		super.execute(actionMapping, actionForm, request, response);
		if (actionForm instanceof SecuritySettingsForm)
		{
			SecuritySettingsForm securitySettingsForm = (SecuritySettingsForm) actionForm;
			// The int setters turn each configuration value into the string the form holds and
			// later range-checks.
			securitySettingsForm.setUserPasswordValidityInt(serverConfigBean.getUserPasswordValidity());			
			securitySettingsForm.setAccountLockDuration(serverConfigBean.getUserAccountLockDuration());
			securitySettingsForm.setMaxFailedLoginAttempts(serverConfigBean.getMaxFailedLoginAttempts());			
		}
		return actionMapping.findForward("all");
	}
	
	public void setServerConfigBean(IServerConfigBean serverConfigBean)
	{
		this.serverConfigBean=serverConfigBean;
	}

}
