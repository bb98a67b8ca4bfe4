/*
 * Handles a post of the service form by saving, adding a unit or deleting one. Saving needs a
 * clean ServiceForm validation and the partner ShowService put in the session; it builds start and
 * end points from the date strings and hour and minute fields, sorts and checks them for order and
 * overlap, then writes them to the partner as maintenance intervals, saves it and restarts its
 * maintenance services. Otherwise a "create.x" parameter appends a unit or a "delete.N" parameter
 * removes unit N, and the list is shown again.
 */
package de.seldadex.xmlpipe.admintool.partner.service;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.RemoteMaintenanceInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Updates a service configuration for a partner and displays the service
 * configuration again to the user.
 */
public class UpdateService extends XmlPipeAction {

	private static final String SESSION_ATTR_PARTNER = "cpppartner.config";
	private static final String REQ_PARAM_DELETE_PREFIX = "delete.";
	
	private IReferenceDateTask referenceDateTask;

	public ActionForward execute(ActionMapping actionMapping,ActionForm actionForm,HttpServletRequest httpServletRequest,HttpServletResponse httpServletResponse) throws Exception 
	{
		super.execute(actionMapping, actionForm, httpServletRequest,httpServletResponse);
		ServiceForm form = (ServiceForm) actionForm;
		List<ServiceUnit> serviceUnits = form.getServiceUnits();
		int deleteServiceUnitIndex = determineDeleteServiceUnitIndex();
		
		// A failed form validation or missing session partner falls through to the create and
		// delete checks; a failed validateServices only redisplays the form with its error.
		if (isRequestOk()
				&& httpServletRequest.getSession().getAttribute(
						SESSION_ATTR_PARTNER) != null) {
			cteateJavaDates(serviceUnits, form.getDateFormat());
			
			if(validateServices(serviceUnits)) {

				ICppPartner partner = (ICppPartner) httpServletRequest.getSession().getAttribute(SESSION_ATTR_PARTNER);
				setMaintenanceIntervals(partner, serviceUnits);
				partner.save(false, false, false, false, false);
				partner.restartMaintenanceServices();

				setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));

				return actionMapping.findForward("success");
			}
		} else if (httpServletRequest.getParameter("create.x") != null) {
			ServiceUnit serviceUnit = new ServiceUnit();
			
			// Only the first unit gets defaults, from the reference date to 3600000 ms (one hour)
			// later, so a reference time of 10:15 gives 10:15 to 11:15; later units start empty.
			if(serviceUnits.size() == 0) {
				Date startPoint = referenceDateTask.getReferenceDate();
				Date endPoint = new Date(startPoint.getTime() + 3600000);
				SimpleDateFormat dateFormat = new SimpleDateFormat(form.getDateFormat());
				
				
				String startDate = dateFormat.format(startPoint);
				String endDate = dateFormat.format(endPoint);
				SimpleDateFormat timeFormat = new SimpleDateFormat(form.getTimeFormat());
				String startTime = timeFormat.format(startPoint);
				String endTime = timeFormat.format(endPoint);

				serviceUnit.setStartDate(startDate);
				serviceUnit.setStartTime(startTime);
				serviceUnit.setEndDate(endDate);
				serviceUnit.setEndTime(endTime);

				serviceUnit.setStartDate(startDate);
			}

			serviceUnits.add(serviceUnit);
		} else if(deleteServiceUnitIndex != -1) {
			serviceUnits.remove(deleteServiceUnitIndex);
		}
		return actionMapping.findForward("all");
	}

	/**
	 * Each point is the parsed date with hour and minute overwritten from the fields ServiceForm
	 * filled, so hour 9 and minute 30 give that day at 09:30.
	 */
	private void cteateJavaDates(List<ServiceUnit> serviceUnits, String dateFormat) {
		for (ServiceUnit serviceUnit : serviceUnits) {
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTime(Util.createDate(serviceUnit.getStartDate(),
						dateFormat));
			} catch (ParseException e) {
				// ignore because the date format has been approved
				// before
			}
			cal.set(Calendar.HOUR_OF_DAY, serviceUnit.getStartHour());
			cal.set(Calendar.MINUTE, serviceUnit.getStartMinute());
			serviceUnit.setStartPoint(new Date(cal.getTimeInMillis()));

			try {
				cal.setTime(Util.createDate(serviceUnit.getEndDate(),
						dateFormat));
			} catch (ParseException e) {
				// ignore because the date format has been approved
				// before
			}
			cal.set(Calendar.HOUR_OF_DAY, serviceUnit.getEndHour());
			cal.set(Calendar.MINUTE, serviceUnit.getEndMinute());
			serviceUnit.setEndPoint(new Date(cal.getTimeInMillis()));
		}
	}

	/**
	 * After sorting, each unit is compared only with its predecessor. A unit fails if its start is
	 * after its end, or if it starts less than 60000 ms after the previous end: after an end at
	 * 10:00, a start at 10:00 collides and 10:01 passes. The first failure adds one error and
	 * stops.
	 */
	private boolean validateServices(List<ServiceUnit> serviceUnits) 
	{
		Collections.sort(serviceUnits);
		Date now = referenceDateTask.getReferenceDate(); 
		ServiceUnit tempUnit = null;
		
		for(ServiceUnit serviceUnit : serviceUnits) 
		{
			if(tempUnit != null && now.after(serviceUnit.getStartPoint())) {
				addError(getMessage(_applicationResources, "partnerConfig.service.start.time.is.in.the.past"));
				return false;
			}
			
			if(serviceUnit.getStartPoint().after(serviceUnit.getEndPoint())) {
				addError(getMessage(_applicationResources, "partnerConfig.service.end.time.is.less.than.start.time"));
				return false;
			}
			
			if(tempUnit != null) {
				if(serviceUnit.getStartPoint().before(new Date(tempUnit.getEndPoint().getTime() + 60000))) {
					addError(getMessage(_applicationResources, "partnerConfig.service.time.period.collision"));
					return false;
				}
			}
			tempUnit = serviceUnit;
		}
		return true;
	}

	/**
	 * Replaces the partner's intervals with the units' points in epoch milliseconds, in the order
	 * validateServices sorted them.
	 */
	private void setMaintenanceIntervals(ICppPartner partner,List<ServiceUnit> serviceUnits) {
		List<RemoteMaintenanceInterval> maintenanceIntervals = new ArrayList<RemoteMaintenanceInterval>(serviceUnits.size());
		for(ServiceUnit serviceUnit : serviceUnits) {
			maintenanceIntervals.add(new RemoteMaintenanceInterval(serviceUnit.getStartPoint().getTime(), serviceUnit.getEndPoint().getTime()));
		}
		partner.setMaintenanceIntervals(maintenanceIntervals);
	}
	
	@SuppressWarnings("unchecked")
	private int determineDeleteServiceUnitIndex() {
		int index = -1;
		
		for ( Enumeration<String> params = _httpServletRequest.getParameterNames() ; params.hasMoreElements() ; ) {
		    String param = params.nextElement();
		    if(!param.startsWith(REQ_PARAM_DELETE_PREFIX))continue;
		    try {
		    	index = Integer.parseInt(param.split("\\.")[1]);
		    } catch(NumberFormatException e) {
		    	// malformed index is ignored, index stays -1
		    }
		    break;
		}
		
		return index;
	}
	
	public void setReferenceDateTask(IReferenceDateTask referenceDateTask) {
		this.referenceDateTask = referenceDateTask;
	}
}
