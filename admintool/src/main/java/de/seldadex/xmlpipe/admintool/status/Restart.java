/*
 * Runs the base action, then asks the server to restart on a separate thread and returns the base
 * forward at once. The response can therefore be sent while the restart proceeds. The server must
 * be injected through setServer first.
 */
package de.seldadex.xmlpipe.admintool.status;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.server.LifeCycleAction;
import de.seldadex.xmlpipe.server.Server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class Restart extends XmlPipeAction
{
	private Server _server;
	@Override
	public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response)
		throws Exception
	{
		ActionForward forward = super.execute(actionMapping, actionForm, request, response);
		
		// A fresh thread keeps the restart off the request thread; execute does not wait for it or
		// observe its outcome.
		new Thread(() -> _server.perform(LifeCycleAction.RESTART)).start();

		return forward;
	}
	
	public void setServer(final Server server)
	{
		_server = server;
	}
}
