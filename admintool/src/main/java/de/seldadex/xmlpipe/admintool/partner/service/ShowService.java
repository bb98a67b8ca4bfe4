/*
 * Loads a partner profile by local ID and fills the service form with its maintenance intervals
 * for display. The ID comes from the form if already bound, otherwise from the request, and a
 * missing ID or profile adds an error and forwards to the same view. Each interval's millisecond
 * bounds become date and time strings in the form's patterns, the units are sorted by start point,
 * and the partner is left in the session under the key UpdateService reads when saving.
 */
package de.seldadex.xmlpipe.admintool.partner.service;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.RemoteMaintenanceInterval;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Shows the service configuration for a partner
 */
public class ShowService extends XmlPipeAction {

	private static final String REQ_PARAM_LOCAL_ID = "localID";

	private static final String SESSION_ATTR_PARTNER = "cpppartner.config";

	private IProfiles _profiles;

	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest,
				httpServletResponse);
		ServiceForm form = (ServiceForm) actionForm;
		HttpSession session = httpServletRequest.getSession();
		// Cleared first so a failed lookup below leaves no partner from an earlier request for
		// UpdateService to save.
		session.setAttribute(SESSION_ATTR_PARTNER, null);

		String localId = null;
		
		if (form.getLocalID() == null) {
			localId = httpServletRequest.getParameter(REQ_PARAM_LOCAL_ID);
			if (localId == null || localId.length() == 0) {
				addError(getMessage(_messages_for_jsp_pmr,
						"missing.local.id"));
				return actionMapping.findForward("all");
			} 
			form.setLocalID(localId);
		} else {
			localId = form.getLocalID();
		}

		ICppPartner cppPartner = null;

		try {
			cppPartner = _profiles.getProfileForLocalId(localId);
		} catch (ProfileNotFoundException e) {
			cppPartner = null;
		}

		if (cppPartner == null) {
			addError(getMessage(_messages_for_jsp_pmr,
					"missing.profile.for.partner", localId));
			return actionMapping.findForward("all");
		}
		
		List<RemoteMaintenanceInterval> maintenanceIntervals = cppPartner.getMaintenanceIntervals();

		List<ServiceUnit> serviceUnits = new ArrayList<ServiceUnit>(maintenanceIntervals.size());

		if(maintenanceIntervals.size() != 0) {
			for(RemoteMaintenanceInterval maintenanceInterval : maintenanceIntervals){

				// Bounds are epoch milliseconds formatted in the default time zone, so an interval
				// from 10:00 to 11:30 yields start time "10:00" and end time "11:30".
				Date startPoint = new Date(maintenanceInterval.getStartTime());
				Date endPoint = new Date(maintenanceInterval.getEndTime());

				SimpleDateFormat dateFormat = new SimpleDateFormat(form.getDateFormat());
				String startDate = dateFormat.format(startPoint);
				String endDate = dateFormat.format(endPoint);
				SimpleDateFormat timeFormat = new SimpleDateFormat(form.getTimeFormat());
				String startTime = timeFormat.format(startPoint);
				String endTime = timeFormat.format(endPoint);

				// The strings and the start point, by which the units are sorted, are set here.
				// Hours, minutes and the end point are filled later by validation and UpdateService.
				ServiceUnit serviceUnit = new ServiceUnit();
				serviceUnit.setStartDate(startDate);
				serviceUnit.setStartTime(startTime);
				serviceUnit.setEndDate(endDate);
				serviceUnit.setEndTime(endTime);
				serviceUnit.setStartPoint(startPoint);
				serviceUnits.add(serviceUnit);
			}
		}
		// Sorted by start point.
		Collections.sort(serviceUnits);
		form.setServiceUnits(serviceUnits);
		// Stored only after a successful load; UpdateService does not save when this attribute is
		// absent.
		session.setAttribute(SESSION_ATTR_PARTNER, cppPartner);
		return actionMapping.findForward("all");
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}
}
