/*
 * Copies the three security settings from the submitted form into the server configuration bean
 * and saves it, reporting success or the save error on the "all" page. Only save is inside the
 * try. The int getters run before it, so text that is not an integer throws out of execute rather
 * than becoming a page error.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IServerConfigBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateSecuritySettingsAction extends XmlPipeAction
{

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
			// Each int getter parses the form's string at this point, for example "30" becomes 30.
			serverConfigBean.setUserPasswordValidity(securitySettingsForm.getUserPasswordValidityInt());
			serverConfigBean.setMaxFailedLoginAttempts(securitySettingsForm.getMaxFailedLoginAttempts());
			serverConfigBean.setUserAccountLockDuration(securitySettingsForm.getAccountLockDuration());
			
			try
			{
				// A save failure is shown as an error in place of the success message, and the
				// forward is still "all".
				serverConfigBean.save();
				setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
			}
			catch (Exception ex) 
			{
				addError(ex);
			}
		}
		return actionMapping.findForward("all");
	}
	
	public void setServerConfigBean(IServerConfigBean serverConfigBean)
	{
		this.serverConfigBean=serverConfigBean;
	}

}
