/*
 * Struts action that copies the system event receivers from the messenger config into
 * SystemEmailNotificationForm for display. Each config receiver becomes a form bean holding its
 * email, its subject and its events as an array of their codes in string form. Any exception in
 * the loop is reported with addError, and the page still forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.emailnotification;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.SystemEvent;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowSystemEventReceivers extends XmlPipeAction
{
	private IMessengerConfig messengerConfig;

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
		HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
		throws Exception
	{
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		SystemEmailNotificationForm form = (SystemEmailNotificationForm) actionForm;

		try
		{
			List<SystemEventReceiver> systemEventReceivers = new ArrayList<SystemEventReceiver>();
			// The config type is fully qualified because the form bean in this package has the
			// same simple name.
			for (de.seldadex.xmlpipe.config.SystemEventReceiver configSystemEventReceiver : messengerConfig
				.getSystemEventReceivers())
			{
				SystemEventReceiver systemEventReceiver = new SystemEventReceiver();
				// The array is sized to the events list and filled position by position; events
				// with codes 3 and 7 become {"3", "7"}.
				String[] systemEvents = new String[configSystemEventReceiver.getEvents().size()];
				List<SystemEvent> systemEventEnums = configSystemEventReceiver.getEvents();
				for (int i = 0; i < systemEventEnums.size(); i++)
				{
					SystemEvent systemEventEnum = systemEventEnums.get(i);
					String.valueOf(systemEventEnum.getCode());
					systemEvents[i] = String.valueOf(systemEventEnum.getCode());
				}
				systemEventReceiver.setSystemEvents(systemEvents);
				systemEventReceiver.setEmail(configSystemEventReceiver.getEmail());
				systemEventReceiver.setSubject(configSystemEventReceiver.getSubject());
				systemEventReceivers.add(systemEventReceiver);
			}
			// Reached only if every receiver converted; after an exception the form keeps its
			// earlier list.
			form.setReceivers(systemEventReceivers);
		}
		catch (Exception e)
		{
			addError(e);
		}
		return actionMapping.findForward("all");
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig)
	{
		this.messengerConfig = messengerConfig;
	}
}
