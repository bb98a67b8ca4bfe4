/*
 * Plain bean holding a notification schedule: a simple-mode flag, weekday flags, start and end
 * strings, an interval with a time unit, a raw cron expression string and a maximum email count.
 * It only stores and returns values, so nothing here validates the fields, derives the cron string
 * from the simple fields, or keeps the two forms consistent.
 */
package de.seldadex.xmlpipe.admintool.emailnotification;

public class CronExpression {

    /**
     * Starts true, so a new instance is in simple mode until told otherwise.
     */
    private boolean _simpleMode = true;
    private boolean _monday;
    private boolean _tuesday;
    private boolean _wednesday;
    private boolean _thursday;
    private boolean _friday;
    private boolean _saturday;
    private boolean _sunday;
    /**
     * Start and end are kept as given; their format is not checked here.
     */
    private String _start;
    private String _end;
    /**
     * Defaults to 0, and zero or negative values are not rejected.
     */
    private int _interval;
    private String _timeUnit;
    /**
     * Stored independently of the simple-mode fields; changing the weekdays or interval does not
     * update it.
     */
    private String _cronExpression;
    /**
     * Defaults to 0 and is not range checked.
     */
    private int emailMaxCount;

    public boolean isSimpleMode() {
        return _simpleMode;
    }

    public void setSimpleMode(boolean simpleMode) {
        _simpleMode = simpleMode;
    }

    public boolean isMonday() {
        return _monday;
    }

    public void setMonday(boolean monday) {
        _monday = monday;
    }

    public boolean isTuesday() {
        return _tuesday;
    }

    public void setTuesday(boolean tuesday) {
        _tuesday = tuesday;
    }

    public boolean isWednesday() {
        return _wednesday;
    }

    public void setWednesday(boolean wednesday) {
        _wednesday = wednesday;
    }

    public boolean isThursday() {
        return _thursday;
    }

    public void setThursday(boolean thursday) {
        _thursday = thursday;
    }

    public boolean isFriday() {
        return _friday;
    }

    public void setFriday(boolean friday) {
        _friday = friday;
    }

    public boolean isSaturday() {
        return _saturday;
    }

    public void setSaturday(boolean saturday) {
        _saturday = saturday;
    }

    public boolean isSunday() {
        return _sunday;
    }

    public void setSunday(boolean sunday) {
        _sunday = sunday;
    }

    public String getStart() {
        return _start;
    }

    public void setStart(String start) {
        _start = start;
    }

    public String getEnd() {
        return _end;
    }

    public void setEnd(String end) {
        _end = end;
    }

    public int getInterval() {
        return _interval;
    }

    public void setInterval(int interval) {
        _interval = interval;
    }

    public String getTimeUnit() {
        return _timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        _timeUnit = timeUnit;
    }

    public String getCronExpression() {
        return _cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        _cronExpression = cronExpression;
    }

    public int getEmailMaxCount() {
        return emailMaxCount;
    }

    public void setEmailMaxCount(int emailMaxCount) {
        this.emailMaxCount = emailMaxCount;
    }

}
