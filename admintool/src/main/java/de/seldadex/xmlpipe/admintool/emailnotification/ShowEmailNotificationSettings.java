/*
 * Struts action that loads the email send settings from the messenger config into
 * EmailNotificationSettingsForm for display. execute first puts the start-hour, end-hour and
 * time-unit option lists into the session. It then turns each EMailSendSetting into a
 * CronExpression bean by parsing its cron string. Strings of the form "0/N * H1-H2 ? * DAYS" or "0
 * 0/N H1-H2 ? * DAYS" fill the simple-mode fields, and any other string marks the bean as
 * advanced. The raw string and the email max count are copied in every case. setMessengerConfig
 * must be called before execute, since execute reads the config.
 */
package de.seldadex.xmlpipe.admintool.emailnotification;

import de.seldadex.xmlpipe.admintool.LabelValueBean;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.EMailSendSetting;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowEmailNotificationSettings extends XmlPipeAction
{
	/**
	 * Session keys under which the page finds the option lists built in initSessionAttributes.
	 */
	public static final String SESSION_ATTR_START_TIMES = "startTimes";
	public static final String SESSION_ATTR_END_TIMES = "endTimes";
	public static final String SESSION_ATTR_TIME_UNITS = "timeUnits";

	private IMessengerConfig _messengerConfig;

	/**
	 * Enumeration for week days
	 */
	enum WeekDay
	{
		/**
		 * Constant names match the Quartz short day names, so WeekDay.valueOf can read day-of-week
		 * tokens directly; any other spelling, such as "mon" or "1", throws.
		 */
		MON, TUE, WED, THU, FRI, SAT, SUN
	}

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
		HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
		throws Exception
	{
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		EmailNotificationSettingsForm form = (EmailNotificationSettingsForm) actionForm;

		// init session attributes
		initSessionAttributes(httpServletRequest.getSession());

		// The form's list is replaced by one built fresh from this config on every call.
		List<EMailSendSetting> sendSettings = _messengerConfig.getEMailSendSettings();

		List<CronExpression> cronExpressions = new ArrayList<CronExpression>(sendSettings.size());
		// An empty config only skips the loop and leaves an empty list on the form.
		if (sendSettings.size() != 0)
		{
			for (EMailSendSetting sendSetting : sendSettings)
			{
				CronExpression cronExpression = new CronExpression();

				String cronExp = sendSetting.getCronExpression();
				parseCronExpAndSetVaules(cronExp, cronExpression);

				cronExpression.setEmailMaxCount(sendSetting.getEmailMaxCount());
				cronExpressions.add(cronExpression);
			}
		}
		form.setCronExpressions(cronExpressions);
		return actionMapping.findForward("all");
	}

	/**
	 * Read the cron expression and set the simple mode values of the given cron expression bean.
	 * 
	 * @param cronExp , the cron expression to parse
	 * @param cronExpression , the bean to fill
	 */
	private void parseCronExpAndSetVaules(String cronExp, CronExpression cronExpression)
	{
		boolean isSimpleMode = true;
		int interval = -1;
		String timeUnit = null;
		int startTime = -1;
		int endTime = -1;
		boolean monday = false;
		boolean tuesday = false;
		boolean wednesday = false;
		boolean thursday = false;
		boolean friday = false;
		boolean saturday = false;
		boolean sunday = false;

		StringTokenizer stringTokenizer = new StringTokenizer(cronExp, " ");
		// simple mode expressions have exactly 6 tokens
		if (stringTokenizer.countTokens() == 6)
		{
			// SECONDS
			String seconds = stringTokenizer.nextToken();
			// "0" means the interval is in minutes and "0/N" means it is in seconds; anything
			// else, such as "15", makes the expression advanced.
			if (!seconds.equals("0"))
			{
				if (seconds.startsWith("0/"))
				{
					try
					{
						// "0/30" gives 30 seconds; a non-number after "0/" makes the expression
						// advanced.
						interval = Integer.parseInt(seconds.substring(2));
						timeUnit = "Seconds";
					}
					catch (Exception e)
					{
						// not a simple mode expression
						isSimpleMode = false;
					}
				}
				else
				{
					// not a simple mode expression
					isSimpleMode = false;
				}
			}

			// MINUTES
			if (isSimpleMode)
			{
				// If seconds gave no interval, minutes must be "0/N"; if seconds gave one, minutes
				// must be exactly "*". So "0 0/5" gives 5 Minutes, "0/30 *" gives 30 Seconds and
				// "0 5" is advanced.
				String minutes = stringTokenizer.nextToken();
				// if simple mode is enabled and interval is still -1 we have minutes
				if ((interval == -1) && (minutes.startsWith("0/")))
				{
					try
					{
						interval = Integer.parseInt(minutes.substring(2));
						timeUnit = "Minutes";
					}
					catch (Exception e)
					{
						// not a simple mode expression
						isSimpleMode = false;
					}
				}
				else if ((interval <= -1) || (minutes.equals("*") == false))
				{
					// not a simple mode expression
					isSimpleMode = false;
				}
			}

			// HOURS
			if (isSimpleMode)
			{
				// Hours must be "H1-H2" with the dash after at least one character; "8-17" gives
				// start 8 and end 17, while "8", "*" or "-5" are advanced.
				String hours = stringTokenizer.nextToken();
				int separatorIndex = hours.indexOf('-');
				if (separatorIndex > 0)
				{
					try
					{
						startTime = Integer.parseInt(hours.substring(0, separatorIndex));
						endTime = Integer.parseInt(hours.substring(separatorIndex + 1, hours
							.length()));
					}
					catch (Exception e)
					{
						// A non-numeric bound such as "a-17" also makes the expression advanced.
						isSimpleMode = false;
					}
				}
				else
				{
					isSimpleMode = false;
				}
			}

			// DAY OF MONTH must be in simple mode '?'
			if (isSimpleMode && ("?".equals(stringTokenizer.nextToken()) == false))
			{
				isSimpleMode = false;
			}
			// MONTH must be in simple mode '*'
			if (isSimpleMode && ("*".equals(stringTokenizer.nextToken()) == false))
			{
				isSimpleMode = false;
			}
			// DAY OF WEEK must be in simple mode - at least one day of the week should be selected
			if (isSimpleMode)
			{
				// Each earlier nextToken ran only while simple mode held and the && checks stop at
				// the first failure, so exactly five tokens have been consumed and this is the
				// day-of-week field.
				StringTokenizer daysOfWeek = new StringTokenizer(stringTokenizer.nextToken(), ",");
				// A field made only of commas yields no tokens and is treated as advanced.
				if (daysOfWeek.countTokens() > 0)
				{
					try
					{
						while (daysOfWeek.hasMoreTokens())
						{
							// An unknown name throws IllegalArgumentException, caught below; days
							// set earlier in the loop are then never applied because simple mode
							// is off.
							WeekDay dayOfWeek = WeekDay.valueOf(daysOfWeek.nextToken());
							switch (dayOfWeek)
							{
								case MON:
									monday = true;
									break;
								case TUE:
									tuesday = true;
									break;
								case WED:
									wednesday = true;
									break;
								case THU:
									thursday = true;
									break;
								case FRI:
									friday = true;
									break;
								case SAT:
									saturday = true;
									break;
								case SUN:
									sunday = true;
									break;
								default:
							}
						}
					}
					catch (Exception e)
					{
						isSimpleMode = false;
					}
				}
				else
				{
					isSimpleMode = false;
				}
			}
		}
		else
		{
			// Any other token count, such as a seven-field expression with a year, is advanced.
			isSimpleMode = false;
		}

		// set the retrieved values
		cronExpression.setSimpleMode(isSimpleMode);

		// For "0 0/5 8-17 ? * MON,FRI" this gives start "08:00", end "17:59", interval 5, unit
		// "Minutes", and Monday and Friday checked.
		if (isSimpleMode)
		{
			// fill the start time selectbox
			if (startTime < 10)
			{
				// Zero-padding makes the value equal an entry of the startTimes list, which the
				// form later compares as a string.
				cronExpression.setStart("0" + startTime + ":00");
			}
			else
			{
				cronExpression.setStart(startTime + ":00");
			}

			// fill the end time selectbox
			if (endTime < 10)
			{
				cronExpression.setEnd("0" + endTime + ":59");
			}
			else
			{
				cronExpression.setEnd(endTime + ":59");
			}

			// fill the interval field
			cronExpression.setInterval(interval);

			// fill the interval time unit selectbox
			cronExpression.setTimeUnit(timeUnit);

			// fill the week days checkboxes
			cronExpression.setMonday(monday);
			cronExpression.setTuesday(tuesday);
			cronExpression.setWednesday(wednesday);
			cronExpression.setThursday(thursday);
			cronExpression.setFriday(friday);
			cronExpression.setSaturday(saturday);
			cronExpression.setSunday(sunday);
		}

		// the raw cron expression is set in both modes
		cronExpression.setCronExpression(cronExp);
	}

	private void initSessionAttributes(HttpSession session)
	{
		// The 24 "HH:00" entries, like the "HH:59" end entries, are rebuilt on every execute and
		// match the strings parseCronExpAndSetVaules produces.
		List<String> startTimes = new ArrayList<String>();
		startTimes.add("00:00");
		startTimes.add("01:00");
		startTimes.add("02:00");
		startTimes.add("03:00");
		startTimes.add("04:00");
		startTimes.add("05:00");
		startTimes.add("06:00");
		startTimes.add("07:00");
		startTimes.add("08:00");
		startTimes.add("09:00");
		startTimes.add("10:00");
		startTimes.add("11:00");
		startTimes.add("12:00");
		startTimes.add("13:00");
		startTimes.add("14:00");
		startTimes.add("15:00");
		startTimes.add("16:00");
		startTimes.add("17:00");
		startTimes.add("18:00");
		startTimes.add("19:00");
		startTimes.add("20:00");
		startTimes.add("21:00");
		startTimes.add("22:00");
		startTimes.add("23:00");
		session.setAttribute(SESSION_ATTR_START_TIMES, startTimes);

		List<String> endTimes = new ArrayList<String>();
		endTimes.add("00:59");
		endTimes.add("01:59");
		endTimes.add("02:59");
		endTimes.add("03:59");
		endTimes.add("04:59");
		endTimes.add("05:59");
		endTimes.add("06:59");
		endTimes.add("07:59");
		endTimes.add("08:59");
		endTimes.add("09:59");
		endTimes.add("10:59");
		endTimes.add("11:59");
		endTimes.add("12:59");
		endTimes.add("13:59");
		endTimes.add("14:59");
		endTimes.add("15:59");
		endTimes.add("16:59");
		endTimes.add("17:59");
		endTimes.add("18:59");
		endTimes.add("19:59");
		endTimes.add("20:59");
		endTimes.add("21:59");
		endTimes.add("22:59");
		endTimes.add("23:59");
		session.setAttribute(SESSION_ATTR_END_TIMES, endTimes);

		List<LabelValueBean> timeUnits = new ArrayList<LabelValueBean>();
		// Labels come from the resources, and the values "Minutes" and "Seconds" are the same
		// strings the parser stores as the time unit.
		timeUnits.add(new LabelValueBean(getMessage(_applicationResources,
			"emailNotification.timeUnits.minutes"), "Minutes"));
		timeUnits.add(new LabelValueBean(getMessage(_applicationResources,
			"emailNotification.timeUnits.seconds"), "Seconds"));
		session.setAttribute(SESSION_ATTR_TIME_UNITS, timeUnits);
	}

	/**
	 * @param messengerConfig
	 *           The messengerConfig to set.
	 */
	public void setMessengerConfig(IMessengerConfig messengerConfig)
	{
		_messengerConfig = messengerConfig;
	}

}
