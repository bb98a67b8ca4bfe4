/*
 * Handles the maintenance window page: it saves the edited windows, appends a new window, or
 * removes one, depending on the request, and otherwise shows the form again. On save, each
 * MaintenanceUnit's date strings are first turned into start and end Date points. The list is then
 * sorted and validated. Only after that is it converted to MaintenanceService objects and handed
 * to the messenger configuration, which is updated before the maintenance manager is restarted.
 * The reference-date task, messenger config and maintenance manager come in through the setters
 * and are used directly by execute.
 */
package de.seldadex.xmlpipe.admintool.maintenance;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.MaintenanceService;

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

public class UpdateMaintenance extends XmlPipeAction {
    /**
     * Prefix of the request parameter that names the window to delete; the list index follows it.
     */
    private static final String REQ_PARAM_DELETE_PREFIX = "delete.";
    private IReferenceDateTask referenceDateTask;
    private IMessengerConfig _messengerConfig;
    private IMaintenanceManager _maintenanceManager;

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        MaintenanceForm form = (MaintenanceForm) actionForm;
        List<MaintenanceUnit> maintenanceUnits = form.getMaintenanceUnits();
        // Worked out before the branch so the delete case can be checked last; -1 means no delete
        // parameter was found or its index was not a number.
        int deleteMaintenanceUnitIndex = determineDeleteMaintenanceUnitIndex();
        if (isRequestOk()) {
            // Date points must exist before validation, which compares them, and before
            // setMaintenanceUnits, which reads their millisecond values.
            cteateJavaDates(maintenanceUnits, form.getDateFormat());
            // If validation fails, none of the save steps run and the form is shown again through
            // the "all" forward with the error added.
            if (validateMaintenanceUnits(maintenanceUnits)) {
                setMaintenanceUnits(maintenanceUnits);
                _messengerConfig.update();

                _maintenanceManager.restart();

                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
                return actionMapping.findForward("success");
            }
        } else if (httpServletRequest.getParameter("create.x") != null) {

            // create record
            MaintenanceUnit maintenanceUnit = new MaintenanceUnit();
            // Only the first window gets preset times: it starts at the reference date and ends
            // one hour later (3600000 ms), each formatted with the form's date and time patterns;
            // later windows get no preset times.
            if (maintenanceUnits.size() == 0) {
                Date startPoint = referenceDateTask.getReferenceDate();
                Date endPoint = new Date(startPoint.getTime() + 3600000);
                SimpleDateFormat dateFormat = new SimpleDateFormat(form.getDateFormat());
                String startDate = dateFormat.format(startPoint);
                String endDate = dateFormat.format(endPoint);
                SimpleDateFormat timeFormat = new SimpleDateFormat(form.getTimeFormat());
                String startTime = timeFormat.format(startPoint);
                String endTime = timeFormat.format(endPoint);
                maintenanceUnit.setStartDate(startDate);
                maintenanceUnit.setStartTime(startTime);
                maintenanceUnit.setEndDate(endDate);
                maintenanceUnit.setEndTime(endTime);
            }
            // Every new window starts with all four switches on.
            maintenanceUnit.setTurnOffToAdapters(true);
            maintenanceUnit.setTurnOffToPartners(true);
            maintenanceUnit.setRejectInboundMSGs(true);
            maintenanceUnit.setRejectOutboundMSGs(true);
            maintenanceUnits.add(maintenanceUnit);
        } else if (deleteMaintenanceUnitIndex != -1) {
            // delete record
            maintenanceUnits.remove(deleteMaintenanceUnitIndex);
        }
        // Create, delete, failed validation and any other request all end here, showing the form
        // with the current list.
        return actionMapping.findForward("all");
    }

    /**
     * Builds each unit's start and end Date from its date string and its hour and minute fields. A
     * date string that fails to parse is ignored and the calendar keeps its earlier date: the
     * current date for the start, and the start's date for the end.
     */
    private void cteateJavaDates(List<MaintenanceUnit> maintenanceUnits, String dateFormat) {
        for (MaintenanceUnit maintenanceUnit : maintenanceUnits) {
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(Util.createDate(maintenanceUnit.getStartDate(), dateFormat));
            } catch (ParseException e) {
            }
            // Only hour and minute are overridden; e.g. startHour 14 and startMinute 30 give 14:30
            // on the parsed day.
            cal.set(Calendar.HOUR_OF_DAY, maintenanceUnit.getStartHour());
            cal.set(Calendar.MINUTE, maintenanceUnit.getStartMinute());
            maintenanceUnit.setStartPoint(new Date(cal.getTimeInMillis()));
            try {
                cal.setTime(Util.createDate(maintenanceUnit.getEndDate(), dateFormat));
            } catch (ParseException e) {
            }
            cal.set(Calendar.HOUR_OF_DAY, maintenanceUnit.getEndHour());
            cal.set(Calendar.MINUTE, maintenanceUnit.getEndMinute());
            maintenanceUnit.setEndPoint(new Date(cal.getTimeInMillis()));
        }
    }

    /**
     * Sorts the list in place by the units' natural order, then walks it once, comparing each unit
     * with the one before it; the first rule that fails adds one error and returns false.
     */
    private boolean validateMaintenanceUnits(List<MaintenanceUnit> maintenanceUnits) {
        Collections.sort(maintenanceUnits);
        Date now = referenceDateTask.getReferenceDate();
        MaintenanceUnit tempUnit = null;
        for (MaintenanceUnit maintenanceUnit : maintenanceUnits) {
            // The past-start rule applies only from the second unit on, because tempUnit is still
            // null for the first.
            if (tempUnit != null && now.after(maintenanceUnit.getStartPoint())) {
                addError(getMessage(_applicationResources, "messenger.maintenance.start.time.is.in.the.past"));
                return false;
            } else if (maintenanceUnit.getStartPoint().after(maintenanceUnit.getEndPoint())) {
                addError(getMessage(_applicationResources, "messenger.maintenance.end.time.is.less.than.start.time"));
                return false;
            } else if (tempUnit != null && maintenanceUnit.getStartPoint().before(new Date(tempUnit.getEndPoint().getTime() + 60000L))) {
                addError(getMessage(_applicationResources, "messenger.maintenance.time.period.collision"));
                return false;
            }
            tempUnit = maintenanceUnit;
        }
        return true;
    }

    /**
     * Converts each validated unit into a MaintenanceService with millisecond start and end times
     * and the four switches, keeping the sorted order, and hands the list to the config.
     */
    private void setMaintenanceUnits(List<MaintenanceUnit> maintenanceUnits) {
        List<MaintenanceService> maintenanceServices = new ArrayList<MaintenanceService>(maintenanceUnits.size());
        for (MaintenanceUnit maintenanceUnit : maintenanceUnits) {
            maintenanceServices.add(new MaintenanceService(maintenanceUnit.getStartPoint().getTime(), maintenanceUnit.getEndPoint().getTime(), maintenanceUnit.isTurnOffToAdapters(), maintenanceUnit.isTurnOffToPartners(), maintenanceUnit.isRejectInboundMSGs(), maintenanceUnit.isRejectOutboundMSGs()));
        }
        _messengerConfig.setMaintenanceServices(maintenanceServices);
    }

    /**
     * Scans the request parameter names for the first one starting with "delete."; the text
     * between the first and second dot is the index, so "delete.2.x" gives 2. The loop stops at
     * that first match even if its index does not parse, which leaves -1.
     */
    private int determineDeleteMaintenanceUnitIndex() {
        int index = -1;
        Enumeration<String> params = _httpServletRequest.getParameterNames();
        while (params.hasMoreElements()) {
            String param = params.nextElement();
            if (!param.startsWith(REQ_PARAM_DELETE_PREFIX)) {
                continue;
            }
            try {
                index = Integer.parseInt(param.split("\\.")[1]);
            } catch (NumberFormatException e) {
            }
            break;
        }
        return index;
    }

    public void setReferenceDateTask(IReferenceDateTask referenceDateTask) {
        this.referenceDateTask = referenceDateTask;
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }

    public void setMaintenanceManager(IMaintenanceManager maintenanceManager) {
        _maintenanceManager = maintenanceManager;
    }
}
