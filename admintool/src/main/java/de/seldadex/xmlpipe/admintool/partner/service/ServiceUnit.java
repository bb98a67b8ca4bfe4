package de.seldadex.xmlpipe.admintool.partner.service;

import java.io.Serializable;
import java.util.Date;

/**
 * Used to represent a Serviceunit in a partner configuration
 * Dates need to be represented as String 
 * to allow users to enter wrong dates in the first 
 * place and then give him meaningful error 
 * messages back. Otherwise we could set dates directly.
 * Unfortunately we cannot reach the ActionError objects otherwise
 */

public class ServiceUnit implements Serializable,Comparable<ServiceUnit> {
	
	private static final long serialVersionUID = 1281198755454748469L;

	private String _startDate = "";
	private String _startTime = "";
	/**
	 * Filled from the time string during form validation. They stay 0 when the time is left empty.
	 */
	private int _startHour = 0;
	private int _startMinute = 0;
	
	private Date _startPoint;
	
	private String _endDate = "";
	private String _endTime = "";
	private int _endHour = 0;
	private int _endMinute = 0;
	
	private Date _endPoint;

	
	public String getStartDate() {
		return _startDate;
	}

	public void setStartDate(String startDate) {
		_startDate = startDate;
	}
	
	public String getStartTime() {
		return _startTime;
	}

	public void setStartTime(String startTime) {
		_startTime = startTime;
	}
	
	public int getStartHour() {
		return _startHour;
	}

	public void setStartHour(int startHour) {
		_startHour = startHour;
	}

	public int getStartMinute() {
		return _startMinute;
	}

	public void setStartMinute(int startMinute) {
		_startMinute = startMinute;
	}
	
	protected Date getStartPoint() {
		return _startPoint;
	}
	
	protected void setStartPoint(Date startPoint) {
		_startPoint = startPoint;
	}

	public String getEndDate() {
		return _endDate;
	}

	public void setEndDate(String endDate) {
		_endDate = endDate;
	}
	
	public String getEndTime() {
		return _endTime;
	}

	public void setEndTime(String endTime) {
		_endTime = endTime;
	}
	
	public int getEndHour() {
		return _endHour;
	}

	public void setEndHour(int endHour) {
		_endHour = endHour;
	}

	public int getEndMinute() {
		return _endMinute;
	}

	public void setEndMinute(int endMinute) {
		_endMinute = endMinute;
	}
	
	protected Date getEndPoint() {
		return _endPoint;
	}
	
	protected void setEndPoint(Date endPoint) {
		_endPoint = endPoint;
	}
	
	
	/**
	 * When either start point is null this returns 0, so units that have no points yet keep their
	 * order under the stable Collections.sort.
	 */
	public int compareTo(ServiceUnit serviceUnit) {
		if(getStartPoint() != null && serviceUnit.getStartPoint() != null) {
			return getStartPoint().compareTo(serviceUnit.getStartPoint());
		}
		return 0;
	}

}
