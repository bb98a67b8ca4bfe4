/*
 * Struts form that holds the editable list of system event receivers, grows it on demand during
 * binding and checks it on submit. validate checks entries only when the request carries an "ok.x"
 * parameter. Each receiver must then have a non-blank email, a non-blank subject and at least one
 * event, and errors name the receiver by its 1-based position.
 */
package de.seldadex.xmlpipe.admintool.emailnotification;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class SystemEmailNotificationForm extends XmlPipeForm
{
	private static final long serialVersionUID = -5120197979933689758L;
	private List<SystemEventReceiver> receivers = new ArrayList<SystemEventReceiver>();

	public List<SystemEventReceiver> getReceivers()
	{
		return receivers;
	}

	public void setReceivers(List<SystemEventReceiver> receivers)
	{
		this.receivers = receivers;
	}

	/**
	 * Pads the list with empty beans up to index, so binding can fill a new position; e.g. size 0
	 * and index 2 adds three beans.
	 */
	public SystemEventReceiver getReceiver(int index)
	{
		if (receivers == null)
		{
			receivers = new ArrayList<SystemEventReceiver>();
		}

		if (receivers.size() < index + 1)
		{
			for (int i = receivers.size(); i < index + 1; i++)
			{
				receivers.add(new SystemEventReceiver());
			}
		}

		return receivers.get(index);
	}

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		super.validate(mapping, request);

		if (request.getParameter("ok.x") == null)
		{
			// Without "ok.x" no receiver is checked.
			return getErrors();
		}

		for (int i = 0; i < receivers.size(); i++)
		{
			SystemEventReceiver systemEventReceiver = receivers.get(i);

			// isBlank treats null, empty and whitespace-only strings alike.
			if (StringUtils.isBlank(systemEventReceiver.getEmail()))
			{
				addError(getMessage(_applicationResources,
					"emailNotification.email.address_i", Integer.valueOf(i + 1)), getMessage(
					_applicationResources, "emailNotification.email.address.empty"));
			}

			if (StringUtils.isBlank(systemEventReceiver.getSubject()))
			{
				addError(getMessage(_applicationResources,
					"emailNotification.email.subject_i", Integer.valueOf(i + 1)), getMessage(
					_applicationResources, "emailNotification.email.subject.empty"));
			}

			// A null array and an empty array are both reported as no event chosen.
			if (systemEventReceiver.getSystemEvents() == null
				|| systemEventReceiver.getSystemEvents().length == 0)
			{
				addError(getMessage(_applicationResources, "emailNotification.event_i", Integer
					.valueOf(i + 1)), getMessage(_applicationResources,
					"emailNotification.event.empty"));
			}
		}
		return this.getErrors();
	}
}
