/*
 * One maintenance window as edited on the admin page. It holds the start and end as date and time
 * strings, their parsed hour and minute, optional Date points, and four flags for what the window
 * turns off or rejects. String fields start empty, which MaintenanceForm treats as no entry, and
 * the numeric parts start at zero. Units are ordered by their start point.
 */
package de.seldadex.xmlpipe.admintool.maintenance;

import java.io.Serializable;
import java.util.Date;

public class MaintenanceUnit implements Serializable, Comparable<MaintenanceUnit> {

    private static final long serialVersionUID = 2189662708945253863L;

    /**
     * Holds a yyyy-MM-dd date once MaintenanceForm.validate has padded it.
     */
    private String            _startDate       = "";
    private String            _startTime       = "";
    /**
     * Filled from the start time string during validation; stays 0 when the time is left empty.
     */
    private int               _startHour       = 0;
    private int               _startMinute     = 0;
    /**
     * Set by ShowMaintenance from the stored window; null on units created by form binding.
     */
    private Date              _startPoint;

    /**
     * Follows the same rules as the start date and is also required by validation.
     */
    private String     _endDate         = "";
    private String            _endTime         = "";
    private int               _endHour         = 0;
    private int               _endMinute       = 0;
    private Date              _endPoint;

    /**
     * validate accepts the unit only when at least one of these four flags is true.
     */
    private boolean           _turnOffToAdapters;
    private boolean           _turnOffToPartners;
    private boolean           _rejectOutboundMSGs;
    private boolean           _rejectInboundMSGs;

    public String getStartDate() {
        return _startDate;
    }

    public void setStartDate(String fromDate) {
        this._startDate = fromDate;
    }

    public String getStartTime() {
        return _startTime;
    }

    public void setStartTime(String fromTime) {
        this._startTime = fromTime;
    }

    public int getStartHour() {
        return _startHour;
    }

    public void setStartHour(int fromHour) {
        this._startHour = fromHour;
    }

    public int getStartMinute() {
        return _startMinute;
    }

    public void setStartMinute(int fromMinute) {
        this._startMinute = fromMinute;
    }

    public Date getStartPoint() {
        return _startPoint;
    }

    public void setStartPoint(Date startPoint) {
        this._startPoint = startPoint;
    }

    public String getEndDate() {
        return _endDate;
    }

    public void setEndDate(String endDate) {
        this._endDate = endDate;
    }

    public String getEndTime() {
        return _endTime;
    }

    public void setEndTime(String endTime) {
        this._endTime = endTime;
    }

    public int getEndHour() {
        return _endHour;
    }

    public void setEndHour(int endHour) {
        this._endHour = endHour;
    }

    public int getEndMinute() {
        return _endMinute;
    }

    public void setEndMinute(int endMinute) {
        this._endMinute = endMinute;
    }

    public Date getEndPoint() {
        return _endPoint;
    }

    public void setEndPoint(Date endPoint) {
        this._endPoint = endPoint;
    }

    public boolean isTurnOffToAdapters() {
        return _turnOffToAdapters;
    }

    public void setTurnOffToAdapters(boolean turnOffToAdapters) {
        this._turnOffToAdapters = turnOffToAdapters;
    }

    public boolean isTurnOffToPartners() {
        return _turnOffToPartners;
    }

    public void setTurnOffToPartners(boolean turnOffToPartners) {
        this._turnOffToPartners = turnOffToPartners;
    }

    public boolean isRejectOutboundMSGs() {
        return _rejectOutboundMSGs;
    }

    public void setRejectOutboundMSGs(boolean rejectOutgoingMSGs) {
        this._rejectOutboundMSGs = rejectOutgoingMSGs;
    }

    public boolean isRejectInboundMSGs() {
        return _rejectInboundMSGs;
    }

    public void setRejectInboundMSGs(boolean rejectInboundMSGs) {
        this._rejectInboundMSGs = rejectInboundMSGs;
    }

    /**
     * Orders by start point. If either unit has no start point the two compare as equal, so under
     * the stable Collections.sort such units keep their relative order.
     */
    public int compareTo(MaintenanceUnit maintenanceUnit) {
        if (getStartPoint() != null && maintenanceUnit.getStartPoint() != null){
            return getStartPoint().compareTo(maintenanceUnit.getStartPoint());
        } else {
            return 0;
        }
    }

}
