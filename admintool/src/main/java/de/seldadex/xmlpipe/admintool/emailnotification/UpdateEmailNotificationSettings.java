package de.seldadex.xmlpipe.admintool.emailnotification;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.EMailSendSetting;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateEmailNotificationSettings extends XmlPipeAction
{
	private static final String REQ_PARAM_DELETE_PREFIX = "delete.";
	private IMessengerConfig _messengerConfig;

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
		HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
		throws Exception
	{
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		EmailNotificationSettingsForm form = (EmailNotificationSettingsForm) actionForm;
		List<CronExpression> cronExpressions = form.getCronExpressions();

		// determine the index of the cron expression which has to be deleted
		int deleteCronExpressionIndex = determineDeleteCronExpressionIndex();

		if (isRequestOk())
		{
			// create EmailSendSettings for the messengerconfig
			List<EMailSendSetting> emailSettings = new ArrayList<EMailSendSetting>();

			for (CronExpression cronExpression : cronExpressions)
			{
				EMailSendSetting sendSetting = new EMailSendSetting(
					getCronExpressionAsString(cronExpression), cronExpression.getEmailMaxCount());

				emailSettings.add(sendSetting);
			}

			// set and update the messenger config
			_messengerConfig.setEMailSendSettings(emailSettings);
			_messengerConfig.update();

			// return forward success
			setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
			return actionMapping.findForward("success");
		}
		else
		{
			if (httpServletRequest.getParameter("create.x") != null)
			{
				// we have to create a new element
				CronExpression cronExpression = new CronExpression();
				// set some default values
				cronExpression.setMonday(true);
				cronExpression.setTuesday(true);
				cronExpression.setWednesday(true);
				cronExpression.setThursday(true);
				cronExpression.setFriday(true);
				cronExpression.setStart("08:00");
				cronExpression.setEnd("17:59");
				cronExpression.setInterval(5);
				cronExpression.setTimeUnit("Minutes");
				cronExpression.setEmailMaxCount(10);
				cronExpressions.add(cronExpression);
			}
			else if (deleteCronExpressionIndex != -1)
			{
				// delete the cron expression
				cronExpressions.remove(deleteCronExpressionIndex);
			}
			return actionMapping.findForward("all");
		}
	}

	/**
	 * 
	 * Convert the advanced or simple mode cron expressions to a string.
	 * 
	 * @param cronExpression
	 * @return the cron expression string
	 */
	private String getCronExpressionAsString(CronExpression cronExpression)
	{
		String result = "";

		// check simple or advanced mode
		if (cronExpression.isSimpleMode())
		{
			// produces: seconds minutes hours day-of-month month day-of-week
			// <p>
			// where <br>
			// seconds: 0/5 * = every 5 seconds of every minute <br>
			// minutes: 0 0/5 = at second 0 of every 5th minute<br>
			// hours: <start integer>-<end integer> <br>
			// day-of-month: ? any day of month <br>
			// month: * all months <br>
			// day-of-week: short names - SUN,MON,TUE,WED,THU,FRI,SAT <br>
			// year: omitted <br>
			// </p>

			// produce first part of cron expression (seconds and minutes)
			String unitTime = cronExpression.getTimeUnit();
			if ("Seconds".equals(unitTime))
			{
				result += "0/" + cronExpression.getInterval() + " *";
			}
			else
			// Minutes
			{
				result += "0 0/" + cronExpression.getInterval();
			}

			// produce second part of cron expression (hours)
			int start = Integer.parseInt(cronExpression.getStart().substring(0, 2));
			int end = Integer.parseInt(cronExpression.getEnd().substring(0, 2));
			result += " " + start + "-" + end;

			// produce the third part of cron expression (day of month, month, day of week)
			result += " ? * ";
			boolean isFirstElement = true;
			if (cronExpression.isSunday())
			{
				result += "SUN";
				isFirstElement = false;
			}
			if (cronExpression.isMonday())
			{
				if (isFirstElement)
				{
					result += "MON";
					isFirstElement = false;
				}
				else
				{
					result += ",MON";
				}
			}
			if (cronExpression.isTuesday())
			{
				if (isFirstElement)
				{
					result += "TUE";
					isFirstElement = false;
				}
				else
				{
					result += ",TUE";
				}
			}
			if (cronExpression.isWednesday())
			{
				if (isFirstElement)
				{
					result += "WED";
					isFirstElement = false;
				}
				else
				{
					result += ",WED";
				}
			}
			if (cronExpression.isThursday())
			{
				if (isFirstElement)
				{
					result += "THU";
					isFirstElement = false;
				}
				else
				{
					result += ",THU";
				}
			}
			if (cronExpression.isFriday())
			{
				if (isFirstElement)
				{
					result += "FRI";
					isFirstElement = false;
				}
				else
				{
					result += ",FRI";
				}
			}
			if (cronExpression.isSaturday())
			{
				if (isFirstElement)
				{
					result += "SAT";
					isFirstElement = false;
				}
				else
				{
					result += ",SAT";
				}
			}
		}
		else
		{
			// get advanced cron expression
			result = cronExpression.getCronExpression();
		}

		return result;
	}

	private int determineDeleteCronExpressionIndex()
	{
		int result = -1;
		// determine delete request and the index to delete
		Enumeration<String> params = _httpServletRequest.getParameterNames();
		while (params.hasMoreElements())
		{
			String param = params.nextElement();
			if (param.startsWith(REQ_PARAM_DELETE_PREFIX))
			{
				try
				{
					result = Integer.parseInt(param.split("\\.")[1]);
				}
				catch (NumberFormatException e)
				{
					// wrong format
				}
				break;
			}
		}
		return result;
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig)
	{
		this._messengerConfig = messengerConfig;
	}
}
