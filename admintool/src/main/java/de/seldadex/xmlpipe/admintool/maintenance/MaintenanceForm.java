/*
 * Form holding the list of maintenance windows edited on one page, together with the validation
 * that checks and normalizes them. getMaintenanceUnit grows the list on demand, so indexed request
 * parameters can be bound to rows that do not exist yet. validate walks every row. Start and end
 * dates are required, padded to yyyy-MM-dd and checked by a round trip. Optional times are split
 * into hour and minute, and each row needs at least one of four options set. Each problem adds a
 * localized error labelled with the one-based row number.
 */
package de.seldadex.xmlpipe.admintool.maintenance;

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

public class MaintenanceForm extends XmlPipeForm {
    
    private static final long serialVersionUID = 188414562848660930L;

    private List<MaintenanceUnit> _maintenanceUnits = new ArrayList<MaintenanceUnit>();

    public List<MaintenanceUnit> getMaintenanceUnits() {
        return _maintenanceUnits;
    }

    public void setMaintenanceUnits(List<MaintenanceUnit> maintenanceUnits) {
        this._maintenanceUnits = maintenanceUnits;
    }

    public String getDateFormat() {
        return DATE_FORMAT;
    }

    public String getTimeFormat() {
        return TIME_FORMAT;
    }

    /**
     * Used both to format stored windows in ShowMaintenance and to check entered dates by a round
     * trip.
     */
    public static final String                                   DATE_FORMAT              = "yyyy-MM-dd";
    public static final String                                   TIME_FORMAT              = "HH:mm";    

    /**
     * Pads the list with empty units up to index, so asking for index 2 on an empty list adds
     * three units and returns the third. Negative indexes are not padded and fail in get.
     */
    public MaintenanceUnit getMaintenanceUnit(int index) {
        if (_maintenanceUnits == null) {
            _maintenanceUnits = new ArrayList<MaintenanceUnit>();
        }
        if (_maintenanceUnits.size() < index + 1) {
            for (int i = _maintenanceUnits.size(); i < index + 1; i++) {
                _maintenanceUnits.add(new MaintenanceUnit());
            }
        }
        return _maintenanceUnits.get(index);
    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request){
        super.validate(mapping, request);

        // Row checks run only when the base class reports the request as ok; otherwise only the
        // errors collected by the base class are returned.
        if (isRequestOk()) {
            
            List<MaintenanceUnit> maintenanceUnits = getMaintenanceUnits();
            
            for (int i = 0; i < maintenanceUnits.size(); i++) {
                
                MaintenanceUnit maintenanceUnit = maintenanceUnits.get(i);
                // An empty string means no entry. A null date skips this check, then fails inside
                // fixDateFormat and is reported as a wrong entry.
                if ("".equals(maintenanceUnit.getStartDate())) {
                    addError(getMessage(_applicationResources, "messenger.maintenance.from.date", Integer.valueOf(i + 1)),
                             getMessage(_applicationResources, "messenger.maintenance.no.entry"));
                } else {
                    try {
                        // The padded value is stored back before the check, so a single-digit
                        // month such as 3 is kept as 03 even when checkDate then fails.
                        maintenanceUnit.setStartDate(fixDateFormat(maintenanceUnit.getStartDate()));
                        checkDate(maintenanceUnit.getStartDate(), getDateFormat());
                    } catch (Exception e) {
                        addError(getMessage(_applicationResources, "messenger.maintenance.from.date", Integer.valueOf(i + 1)),
                                 getMessage(_applicationResources, "messenger.maintenance.this.entry.is.wrong"));
                    }
                }
                
                // The time is optional. When it is empty, the hour and minute keep their previous
                // values, which are zero in a new unit.
                if (!"".equals(maintenanceUnit.getStartTime())) {
                    try {
                        int time[] = checkTime(maintenanceUnit.getStartTime());
                        maintenanceUnit.setStartHour(time[0]);
                        maintenanceUnit.setStartMinute(time[1]);
                    } catch (Exception e) {
                        addError(getMessage(_applicationResources, "messenger.maintenance.from.time", Integer.valueOf(i + 1)),
                                 getMessage(_applicationResources, "messenger.maintenance.this.entry.is.wrong"));
                    }
                }
                
                if ("".equals(maintenanceUnit.getEndDate())) {
                    addError(getMessage(_applicationResources, "messenger.maintenance.to.date", Integer.valueOf(i + 1)),
                             getMessage(_applicationResources, "messenger.maintenance.no.entry"));
                } else {
                    try {
                        maintenanceUnit.setEndDate(fixDateFormat(maintenanceUnit.getEndDate()));
                        checkDate(maintenanceUnit.getEndDate(), getDateFormat());
                    } catch (Exception e) {
                        addError(getMessage(_applicationResources, "messenger.maintenance.to.date", Integer.valueOf(i + 1)),
                                 getMessage(_applicationResources, "messenger.maintenance.this.entry.is.wrong"));
                    }
                }
                
                if (!"".equals(maintenanceUnit.getEndTime())) {
                    try {
                        int time[] = checkTime(maintenanceUnit.getEndTime());
                        maintenanceUnit.setEndHour(time[0]);
                        maintenanceUnit.setEndMinute(time[1]);
                    } catch (Exception e) {
                        addError(getMessage(_applicationResources, "messenger.maintenance.to.time", Integer.valueOf(i + 1)),
                                 getMessage(_applicationResources, "messenger.maintenance.this.entry.is.wrong"));
                    }
                }

                // Each row must have at least one of the four options selected.
                if (!maintenanceUnit.isTurnOffToAdapters() && !maintenanceUnit.isTurnOffToPartners() && !maintenanceUnit.isRejectInboundMSGs()
                        && !maintenanceUnit.isRejectOutboundMSGs()) {
                    addError(getMessage(_applicationResources, "messenger.maintenance.option", Integer.valueOf(i + 1)),
                             getMessage(_applicationResources, "messenger.maintenance.no.option.is.selected"));
                }

            }
        }
        return getErrors();
    }

    /**
     * Splits on ':' into exactly two integers, so '08:30' gives {8, 30}. Hours 0 to 24 and minutes
     * 0 to 59 pass. A wrong token count or range throws a plain Exception, and a non-number throws
     * NumberFormatException; validate catches both.
     */
    private int[] checkTime(String timeStr) throws Exception {
        int[] time = new int[2];
        StringTokenizer tokens = new StringTokenizer(timeStr, ":");
        if (tokens.countTokens() != 2) {
            throw new Exception("Time format is wrong! Must be 'hh:mm'.");
        }
        time[0] = Integer.parseInt(tokens.nextToken());
        time[1] = Integer.parseInt(tokens.nextToken());
        // hour 0-24, minute 0-59
        if ((time[0] < 0 || time[0] > 24) || (time[1] < 0 || time[1] > 59)) {
            throw new Exception("Time values are wrong.");
        }
        return time;
    }

    /**
     * Blank or null dates pass silently. A date that fails the round trip is recorded as an error
     * under the given label instead of being thrown.
     */
    protected void checkDate(String label, String date, String dateFormat) {
        if ((date == null) || (date.trim().equals(""))) return;
        try {
            checkDate(date, dateFormat);
        } catch (java.text.ParseException pe) {
            addError(label, "'" + date + "' is not a valid date.");
        }
    }

    /**
     * Parses with the given pattern and formats the result back. Any difference from the input
     * string throws ParseException, so input the parser accepts but would write differently is
     * rejected.
     */
    protected void checkDate(String date, String dateFormat) throws ParseException {
        if ((date == null) || (date.trim().equals(""))) return;

        Date dateObect = Util.createDate(date, dateFormat);
        String newDate = Util.printDate(dateObect, dateFormat);

        if (!date.equals(newDate)) {
            throw new java.text.ParseException("date format is wrong", 0);
        }
    }

    /**
     * Requires three parts separated by '-', with a four-character year and a one- or
     * two-character month and day, and pads single characters with a leading zero, so a month part
     * '3' becomes '03'. Only lengths are checked here; digits and ranges are left to checkDate.
     */
    private String fixDateFormat(String dateStr) throws ParseException {
        String[] tokens = dateStr.split("-");
        if (tokens.length!=3){
            throw new ParseException("Invalid Date Format", 0);            
        }       
        String year = tokens[0];
        String month = tokens[1];
        String day = tokens[2];
        
        StringBuffer date = new StringBuffer();
        if (year.length()!=4){
            throw new ParseException("Invalid Date Format (Year is wrong)", 0);
        }
        date.append(year);
        date.append("-");
        
        if (month.length()==1){
            date.append("0");
            date.append(month);
        } else if (month.length()==2){
            date.append(month);
        } else {
            throw new ParseException("Invalid Date Format (Month is wrong)", 0);
        }
                
        date.append("-");
        
        if (day.length()==1){
            date.append("0");
            date.append(day);
        } else if (day.length()==2){
            date.append(day);
        } else {
            throw new ParseException("Invalid Date Format (Day is wrong)", 0);
        }        

        return date.toString();
    }

}
