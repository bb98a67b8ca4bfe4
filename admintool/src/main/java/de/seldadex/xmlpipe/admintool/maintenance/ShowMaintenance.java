/*
 * Struts action that loads the stored maintenance windows from the messenger configuration and
 * turns each one into a MaintenanceUnit for display. Each window's start and end, given as
 * millisecond values, are split into date and time strings using the form's patterns, and its four
 * flags are copied. The units are sorted by start before being placed on the form. The
 * configuration is injected through setMessengerConfig.
 */
package de.seldadex.xmlpipe.admintool.maintenance;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.MaintenanceService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowMaintenance extends XmlPipeAction {

    private IMessengerConfig _messengerConfig;

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        MaintenanceForm form = (MaintenanceForm) actionForm;

        List<MaintenanceService> maintenanceServices = _messengerConfig.getMaintenanceServices();
        List<MaintenanceUnit> maintenanceUnits = new ArrayList<MaintenanceUnit>(maintenanceServices.size());
        
        // An empty list skips the loop and leaves the form with an empty list.
        if (maintenanceServices.size() != 0) {
            for (MaintenanceService maintenanceService : maintenanceServices) {
                Date startPoint = new Date(maintenanceService.getStartTime());
                Date endPoint = new Date(maintenanceService.getEndTime());

                // The formatters use the form's patterns and the JVM default time zone, so a start
                // at 8:05 local time gives the time string '08:05' and a date string in yyyy-MM-dd
                // form.
                SimpleDateFormat dateFormat = new SimpleDateFormat(form.getDateFormat());
                String startDate = dateFormat.format(startPoint);
                String endDate = dateFormat.format(endPoint);
                SimpleDateFormat timeFormat = new SimpleDateFormat(form.getTimeFormat());
                String startTime = timeFormat.format(startPoint);
                String endTime = timeFormat.format(endPoint);

                MaintenanceUnit maintenanceUnit = new MaintenanceUnit();

                maintenanceUnit.setStartDate(startDate);
                maintenanceUnit.setStartTime(startTime);
                // Only the start gets a Date point, and the sort below relies on it.
                maintenanceUnit.setStartPoint(startPoint);

                maintenanceUnit.setEndDate(endDate);
                maintenanceUnit.setEndTime(endTime);

                maintenanceUnit.setTurnOffToAdapters(maintenanceService.isTurnOffToAdapters());
                maintenanceUnit.setTurnOffToPartners(maintenanceService.isTurnOffToPartners());

                maintenanceUnit.setRejectInboundMSGs(maintenanceService.isRejectInboundMSGs());
                maintenanceUnit.setRejectOutboundMSGs(maintenanceService.isRejectOutboundMSGs());

                maintenanceUnits.add(maintenanceUnit);
            }
        } 
        
        // Sorts in ascending order of start point through MaintenanceUnit.compareTo.
        Collections.sort(maintenanceUnits);
        
        // Replaces the form's whole list, which drops any rows bound earlier.
        form.setMaintenanceUnits(maintenanceUnits);

        return actionMapping.findForward("all");
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this._messengerConfig = messengerConfig;
    }

}
