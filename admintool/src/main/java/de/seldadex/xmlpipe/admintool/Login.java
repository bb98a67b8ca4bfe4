package de.seldadex.xmlpipe.admintool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts-Action Class to perform the login process.<br>
 * It is used to display the welcome-page of the GUI when the user has
 * logged on successfully.<br>
 *
 */
public class Login extends XmlPipeAction {

	/**
	 * Performs the login process.<br>
	 * 
	 * @param mapping
	 * @param actionForm no form needed to process this request
	 * @param request
	 * @param response
	 * @return the "ok" forward if a remote user is set,
	 * 	otherwise the "display" forward
	 * @throws java.lang.Exception
	 */
	@Override
	public ActionForward execute(ActionMapping mapping,
															 ActionForm actionForm, 
															 HttpServletRequest request, 
															 HttpServletResponse response) throws Exception
	{
		// A null user means the container has not authenticated this request, so "display" is
		// returned; an authenticated user goes to "ok".
		String user = request.getRemoteUser();
		if (user == null)
		{
			return mapping.findForward("display");
		}
		
		return mapping.findForward("ok");
	}
}
