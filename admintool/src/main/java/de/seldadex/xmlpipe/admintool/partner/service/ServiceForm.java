/*
 * Holds a partner's local ID and an editable list of service units bound from the web form, then
 * checks and normalises their date and time strings. The framework calls reset, which counts the
 * request parameters, then fills units through getServiceUnit, which grows the list on demand
 * within that count, then calls validate. validate pads dates to the DATE_FORMAT shape, confirms
 * them by a parse-and-print round trip, and splits time strings into the hour and minute fields
 * that UpdateService later combines with the dates.
 */
package de.seldadex.xmlpipe.admintool.partner.service;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * ArrayForm for holding serviceunit instances for displaying and editing on Web
 * Portal
 */
public class ServiceForm extends XmlPipeForm {
	
	private static final long serialVersionUID = -1401000971893963182L;
	
	/**
	 * Shared with ShowService and UpdateService through the getters below, so strings formatted
	 * for display are ones checkDate accepts when posted back.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String TIME_FORMAT = "HH:mm";
	

	private String _localID;
	private List<ServiceUnit> _serviceUnits = new ArrayList<ServiceUnit>();
	/**
	 * -1 means no request has been counted yet, and getServiceUnit then sets no upper bound on the
	 * index.
	 */
	private transient int _parameterCount = -1;

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		_parameterCount = (request != null) ? request.getParameterMap().size() : -1;
	}
	
	public String getLocalID() {
		return _localID;
	}

	public void setLocalID(String _localID) {
		this._localID = _localID;
	}
	
	/**
	 * @return the serviceUnits
	 */
	public List<ServiceUnit> getServiceUnits() {
		return _serviceUnits;
	}

	/**
	 * @param serviceUnits
	 *            the serviceUnits to set
	 */
	public void setServiceUnits(List<ServiceUnit> serviceUnits) {
		_serviceUnits = serviceUnits;
	}
	
	public String getDateFormat() {
		return DATE_FORMAT;
	}
	public String getTimeFormat() {
		return TIME_FORMAT;
	}

	/**
	 * This method returns the Servcie Unit with the given index
	 * 
	 */
	public ServiceUnit getServiceUnit(int index) {
		if(_serviceUnits == null) {
			_serviceUnits = new ArrayList<ServiceUnit>();
		}
		// Grows the list with empty units up to the requested index: with two units and index 3,
		// units are appended at positions 2 and 3, giving four.
		if(_serviceUnits.size() < (index+1)) {
			// With five request parameters counted, index 5 throws while index 4 is allowed;
			// negative indexes always throw.
			if(index < 0 || (_parameterCount >= 0 && index >= _parameterCount)) {
				throw new IndexOutOfBoundsException("Service unit index out of range: " + index);
			}
			for(int i = _serviceUnits.size(); i < (index+1); i++) {
				_serviceUnits.add(new ServiceUnit());
			}
		}
		return _serviceUnits.get(index);
	}

	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {

		super.validate(mapping, request);

		if (isRequestOk()) {
			List<ServiceUnit> serviceUnits = getServiceUnits();

			// Errors carry the one-based row number i+1, so the first unit on the page is reported
			// as row 1.
			for(int i = 0; i < serviceUnits.size(); i++){
				ServiceUnit serviceUnit = serviceUnits.get(i);
				String check = "";
				// Otherwise the padded date replaces the stored string before the round-trip
				// check, so the unit keeps the normalised form.
				if(check.equals(serviceUnit.getStartDate())) {
					addError(getMessage(_applicationResources,
						"partnerConfig.service.from.date", i+1),
						getMessage(_applicationResources,
					"partnerConfig.service.no.entry"));
				} else {
					try { 
						//Test Start Date
						serviceUnit.setStartDate(fixDateFormat(serviceUnit.getStartDate()));
						checkDate(serviceUnit.getStartDate(),
								getDateFormat());
					} catch (Exception e) {
						addError(getMessage(_applicationResources,
						"partnerConfig.service.from.date", i+1),
						getMessage(_applicationResources,
						"partnerConfig.service.this.entry.is.wrong"));
					}
				}
								
				// Times are optional: an empty time skips parsing and leaves the hour and minute
				// as they were, 0 for a new unit; any failure in checkTime, including a
				// non-numeric part, becomes a wrong-entry error.
				if (!check.equals(serviceUnit.getStartTime())) {
					try {
						// Test Start Time
						int[] time = checkTime(serviceUnit.getStartTime());
						serviceUnit.setStartHour(time[0]);
						serviceUnit.setStartMinute(time[1]);
					} catch (Exception e) {
						addError(getMessage(_applicationResources,
						"partnerConfig.service.from.time", i+1),
						getMessage(_applicationResources,
						"partnerConfig.service.this.entry.is.wrong"));
					}
				}
				if(check.equals(serviceUnit.getEndDate())) {
					addError(getMessage(_applicationResources,
					"partnerConfig.service.to.date", i+1),
					getMessage(_applicationResources,
					"partnerConfig.service.no.entry"));
				} else {
					try {
						//Test End Date
						serviceUnit.setEndDate(fixDateFormat(serviceUnit.getEndDate()));
						checkDate(serviceUnit.getEndDate(),
								getDateFormat());
					} catch (Exception e) {
						addError(getMessage(_applicationResources,
						"partnerConfig.service.to.date", i+1),
						getMessage(_applicationResources,
						"partnerConfig.service.this.entry.is.wrong"));
					}
				}
								
				if (!check.equals(serviceUnit.getEndTime())) {
					try {
						// Test End Time
						int[] time = checkTime(serviceUnit.getEndTime());
						serviceUnit.setEndHour(time[0]);
						serviceUnit.setEndMinute(time[1]);
					} catch (Exception e) {
						addError(getMessage(_applicationResources,
						"partnerConfig.service.to.time", i+1),
						getMessage(_applicationResources,
						"partnerConfig.service.this.entry.is.wrong"));
					}
				}
			}
		}
		return getErrors();
	}

	/**
	 * Splits on the colon and requires exactly two parts, so "9:30" gives hour 9 and minute 30
	 * while "9" or "9:30:00" throw; hours 0 to 24 and minutes 0 to 59 pass.
	 */
	private int[] checkTime(String timeStr) throws Exception{
		int [] time = new int[2];
		StringTokenizer tokens = new StringTokenizer(timeStr,":");
		if(tokens.countTokens() != 2) throw new Exception("Time format is wrong! Must be 'hh:mm'.");
		time[0] = Integer.parseInt(tokens.nextToken());
		time[1] = Integer.parseInt(tokens.nextToken());
		if((time[0] < 0) || (time[0] > 24)) throw new Exception("Time values are wrong.");
		if((time[1] < 0) || (time[1] > 59)) throw new Exception("Time values are wrong.");
		return time;
	}
	
	/**
	 * Variant that records a labelled error instead of throwing.
	 */
	protected void checkDate(String label, String date, String dateFormat) {
		if (date == null || date.trim().equals("")) {
			return;
		}
		try {
			checkDate(date, dateFormat);
		} catch (ParseException e) {
			addError(label, "'" + date + "' is not a valid date.");
		}
	}


	/**
	 * Parses with the pattern and prints the result back; a string that does not reproduce itself
	 * exactly, such as one missing zero padding, is rejected, while null or blank passes
	 * unchecked.
	 */
	protected void checkDate(String date, String dateFormat)
	throws ParseException {
		if (date == null || date.trim().equals("")) {
			return;
		}
		Date dateObect = Util.createDate(date, dateFormat);
		String newDate = Util.printDate(dateObect, dateFormat);

		if (!date.equals(newDate)) {
			throw new ParseException("date format is wrong", 0);
		}
	}
	
	/**
	 * Needs exactly three hyphen-separated parts and a four-character year, and pads a
	 * one-character month or day, so month 3 and day 7 become 03 and 07; other lengths throw, and
	 * digits are left to checkDate.
	 */
	private String fixDateFormat(String dateStr) throws ParseException {
		String [] tokens = dateStr.split("-");
		if(tokens.length != 3) throw new ParseException("Invalid Date Format", 0);
		
		String year = tokens[0];
		String month = tokens[1];
		String day = tokens[2];
		
		StringBuffer date = new StringBuffer();
		
		if(year.length() != 4) throw new ParseException("Invalid Date Format (Year is wrong)", 0);
		date.append(year);
		date.append("-");
		if(month.length() == 1) {
			date.append("0");
			date.append(month);
		} else if(month.length() == 2) {
			date.append(month);
		} else {
			throw new ParseException("Invalid Date Format (Month is wrong)", 0);
		}
		date.append("-");
		if(day.length() == 1) {
			date.append("0");
			date.append(day);
		} else if(day.length() == 2) {
			date.append(day);
		} else {
			throw new ParseException("Invalid Date Format (Day is wrong)", 0);
		}
		return date.toString();
	}
}
