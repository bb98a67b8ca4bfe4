/*
 * Struts form that holds the email send schedules as a list of CronExpression beans, grows that
 * list on demand while indexed request parameters are bound, and checks each entry in validate.
 * reset records how many parameters the request carries, and getCronExpression uses that count as
 * an upper bound on how far it may pad the list. validate runs its checks only when isRequestOk()
 * holds. A simple-mode entry must have weekdays, a time window and an interval; any other entry is
 * parsed as a Quartz cron string. Every entry also needs a positive email max count.
 */
package de.seldadex.xmlpipe.admintool.emailnotification;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class EmailNotificationSettingsForm extends XmlPipeForm
{
	private static final long serialVersionUID = -7745341430928270534L;

	/**
	 * Starts empty and is replaced by setCronExpressions; getCronExpressions hands out this same
	 * list, so callers that add or remove entries change the form's state directly.
	 */
	private List<CronExpression> _cronExpressions = new ArrayList<CronExpression>(0);

	// number of parameters of the request being populated, or -1 if unknown
	private int _requestParameterCount = -1;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		// Taken at reset, before binding; a null request gives -1, which switches off the index
		// bound in getCronExpression.
		_requestParameterCount = (request != null) ? request.getParameterMap().size() : -1;
	}

	public List<CronExpression> getCronExpressions()
	{
		return _cronExpressions;
	}

	public void setCronExpressions(List<CronExpression> cronExpressions)
	{
		_cronExpressions = cronExpressions;
	}

	/**
	 * Returns the bean at index, first padding the list with empty beans so binding can fill a
	 * position not yet present; e.g. size 1, index 3 and 10 parameters adds three beans and the
	 * list reaches size 4.
	 */
	public CronExpression getCronExpression(int index)
	{
		if (_cronExpressions == null)
		{
			_cronExpressions = new ArrayList<CronExpression>();
		}

		if (_cronExpressions.size() < index + 1)
		{
			// an index can only be filled up as far as the request carries parameters for it
			if (_requestParameterCount >= 0 && index >= _requestParameterCount)
			{
				// With 5 parameters, index 5 or higher fails here before any bean is added, so
				// while the count is known the list never grows past it.
				throw new IndexOutOfBoundsException("Index: " + index);
			}
			for (int i = _cronExpressions.size(); i < index + 1; i++)
			{
				_cronExpressions.add(new CronExpression());
			}
		}

		return _cronExpressions.get(index);
	}

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		// The parent's return value is not used; the result is whatever getErrors holds after the
		// checks below.
		super.validate(mapping, request);

		if (isRequestOk())
		{
			if (_cronExpressions != null)
			{
				for (int i = 0; i < _cronExpressions.size(); i++)
				{
					CronExpression cronExpression = _cronExpressions.get(i);
					if (cronExpression.isSimpleMode())
					{
						// check that at least one day is set
						if (!(cronExpression.isMonday() || cronExpression.isTuesday()
							|| cronExpression.isWednesday() || cronExpression.isThursday()
							|| cronExpression.isFriday() || cronExpression.isSaturday() || cronExpression
							.isSunday()))
						{
							// Error labels carry the 1-based position i + 1, so the first entry is
							// reported as 1.
							addError(getMessage(_applicationResources,
								"emailNotification.week_day", Integer.valueOf(i + 1)),
								getMessage(_applicationResources, "emailNotification.no_week_day"));
						}
						// check starttime <= endtime
						if (cronExpression.getStart().compareTo(cronExpression.getEnd()) > 0)
						{
							// Start and end are compared as strings, which matches time order only
							// for equal-length zero-padded values such as "08:00" before "17:59".
							addError(getMessage(_applicationResources,
								"emailNotification.period_of_time", Integer.valueOf(i + 1)),
								getMessage(_applicationResources,
									"emailNotification.wrong_period_time"));
						}
						// check 0 < interval <= 59
						if (cronExpression.getInterval() <= 0 || cronExpression.getInterval() > 59)
						{
							// Accepts 1 to 59 inclusive; 0, negative values and 60 are all
							// rejected.
							addError(getMessage(_applicationResources,
								"emailNotification.interval_i", Integer.valueOf(i + 1)),
								getMessage(_applicationResources,
									"emailNotification.wrong_interval"));
						}
					}
					else
					{
						// check quartz cron expression
						try
						{
							// The instance is discarded; it is built only so Quartz throws
							// ParseException on a malformed string.
							new org.quartz.CronExpression(cronExpression.getCronExpression());

							// check that one of the tokens 'dayOfMonth' and 'dayOfWeek' is '?'
							StringTokenizer stringTokenizer = new StringTokenizer(cronExpression
								.getCronExpression());
							// Fields run seconds, minutes, hours, day-of-month, month,
							// day-of-week; a string with fewer than six tokens skips this check.
							if (stringTokenizer.countTokens() >= 6)
							{
								// skip seconds, minutes, hours and month
								stringTokenizer.nextToken();
								stringTokenizer.nextToken();
								stringTokenizer.nextToken();
								// The fourth token is day-of-month.
								String dayOfMonth = stringTokenizer.nextToken();
								stringTokenizer.nextToken();
								// The sixth token is day-of-week; "0 0/5 8-17 ? * MON" passes,
								// while "0 0 8 1 * MON" is reported.
								String dayOfWeek = stringTokenizer.nextToken();
								if (!dayOfMonth.equals("?") && !dayOfWeek.equals("?"))
								{
									addError(
										getMessage(_applicationResources,
											"emailNotification.cron_expression_i",
											Integer.valueOf(i + 1)),
										getMessage(
											_applicationResources,
											"emailNotification.wrong_cron_expression",
											"Support for specifying both a day-of-week and a day-of-month value is not complete (you'll need to use the '?' character in one of these fields)."));
								}
							}
						}
						catch (ParseException e)
						{
							// The Quartz parse message is passed into the error text.
							addError(getMessage(_applicationResources,
								"emailNotification.cron_expression_i", Integer.valueOf(i + 1)),
								getMessage(_applicationResources,
									"emailNotification.wrong_cron_expression", e.getMessage()));
						}
					}
					// check emailmaxcount > 0
					if (cronExpression.getEmailMaxCount() <= 0)
					{
						// Checked in both simple and advanced mode.
						addError(getMessage(_applicationResources,
							"emailNotification.email_max_count_i", Integer.valueOf(i + 1)),
							getMessage(_applicationResources,
								"emailNotification.wrong_email_max_count"));
					}
				}

			}
		}

		return getErrors();

	}

}
