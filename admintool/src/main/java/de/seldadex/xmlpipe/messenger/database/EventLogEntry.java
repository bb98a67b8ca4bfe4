/*
 * Holds one event record (id, time, component, message key with placeholder arguments, free-text
 * detail, status, location) and renders it for display. The constructors only store values, with
 * an empty argument array and an empty location where they are left out. Localized text needs
 * setPmrAndLocale to run before getI18NComponent or getI18NDescription, because both read the
 * MessageResources and locale it stores. Entries sort by timestamp, but equals and hashCode use
 * only the id.
 */
package de.seldadex.xmlpipe.messenger.database;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.struts.util.MessageResources;

/**
 * This class represents an event log entry that can be stored in the event
 * database table.
 *
 *
 */
public class EventLogEntry implements Comparable<EventLogEntry> {

    private String _id;

    private long _timestamp;

    private String _component;

    private String _descriptionKey;

    /**
     * Each element is first tried as a message key in getI18NDescription and used verbatim when no
     * message exists for it.
     */
    private String[] _descriptionArgs;

    private String _description;

    private int _status;

    private String _location;

    /**
     * Each entry creates its own formatter in the constructor, using the JVM's default locale and
     * time zone.
     */
    private final SimpleDateFormat _dateFormatter;

    /**
     * Stays null until setPmrAndLocale runs, and both getI18N methods dereference it.
     */
    private MessageResources _mr;

    private Locale _locale;

    public EventLogEntry(final String id, final long timestamp,
            final String component, final String descriptionKey,
            final String description, final int status) {

        // Delegates with no placeholder arguments and an empty location.
        this(id, timestamp, component, descriptionKey, new String[0],
                description, status, "");

    }

    public EventLogEntry(final String id, final long timestamp,
            final String component, final String descriptionKey,
            final String description, final int status, final String location) {

        this(id, timestamp, component, descriptionKey, new String[0],
                description, status, location);

    }

    /**
     * Constructor for placeholder messages: the elements of descArgs fill the
     * placeholders of the message for the description key, the description
     * holds additional details.
     */
    public EventLogEntry(final String id, final long timestamp,
            final String component, final String descriptionKey, final String[] descArgs,
            final String description, final int status) {

        this(id, timestamp, component, descriptionKey, descArgs, description, status, "");

    }

    public EventLogEntry(final String id, final long timestamp,
            final String component, final String descriptionKey, final String[] descArgs,
            final String description, final int status, final String location) {

        _id = id;
        _timestamp = timestamp;
        _component = component;
        _descriptionKey = descriptionKey;
        _descriptionArgs = descArgs;
        _description = description;
        _status = status;
        _location = location;
        // The pattern quotes the HTML entity &nbsp; between time and zone, so the formatted text
        // is meant for HTML output, e.g. "2020-01-31 14:05:09&nbsp;CET".
        _dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");

    }

    public String getId() {

        return _id;

    }

    public void setId(final String id) {

        _id = id;

    }

    public long getTimestamp() {

        return _timestamp;

    }

    public void setTimestamp(final long timestamp) {

        _timestamp = timestamp;

    }

    /**
     * Formats the epoch-millisecond timestamp with the pattern built in the constructor.
     */
    public String getFormattedTimestamp() {

        return _dateFormatter.format(new Date(_timestamp));
    }

    public String getComponent() {

        return _component;

    }

    public void setComponent(final String component) {

        _component = component;

    }

    /**
     * Falls back to the raw component value when no message exists for it or the message is empty,
     * so an unknown key returns itself.
     */
    public String getI18NComponent() {
        String i18nComponent = _mr.getMessage(_locale, _component);
        if (i18nComponent == null || i18nComponent.length() == 0) {
            i18nComponent = _component;
        }
        return i18nComponent;
    }

    public String getDescriptionKey() {

        return _descriptionKey;

    }

    public void setDescriptionKey(final String descriptionKey) {

        _descriptionKey = descriptionKey;

    }

    public String[] getDescriptionArgs() {

        return _descriptionArgs;

    }

    public void getDescriptionArgs(final String[] descArgs) {

        _descriptionArgs = descArgs;

    }

    /**
     * Example: args {"a.b"} with no message for "a.b" stays "a.b"; a key message "Delivery to {0}
     * failed" then gives "Delivery to a.b failed", and a description "timeout" makes it "Delivery
     * to a.b failed : timeout".
     */
    public String getI18NDescription() {

        String[] args = new String[_descriptionArgs.length];

        for (int i = 0; i < args.length; ++i) {

            args[i] = _mr.getMessage(_locale, _descriptionArgs[i]);

            if (args[i] == null) {
                args[i] = _descriptionArgs[i];
            }
        }

        // With returnNull set, a missing key yields null here. The description alone is then
        // returned, or null if the description is also empty.
        String i18nDesc = _mr.getMessage(_locale, _descriptionKey, args);
        if (i18nDesc != null && _description != null && _description.length() > 0) {
            i18nDesc = i18nDesc + " : " + _description;
        } else if ((i18nDesc == null || i18nDesc.length() == 0)
                && _description != null
                && _description.length() > 0) {
            i18nDesc = _description;
        }
        return i18nDesc;
    }

    public String getDescription() {

        return _description;

    }

    public void setDescription(final String description) {

        _description = description;

    }

    public int getStatus() {

        return _status;

    }

    public void setStatus(final int status) {

        _status = status;


    }

    public String getLocation() {
        return _location;
    }

    public void setLocation(final String location) {
        _location = location;
    }

    /**
     * The null fallbacks in both getI18N methods rely on the flag set here. It is set on the
     * instance passed in, so every other holder of that instance sees it too.
     */
    public void setPmrAndLocale(final MessageResources mr, final Locale locale) {

        _mr = mr;

        _mr.setReturnNull(true); // setting parameter to true makes

        // mr.getMessage() return null instead of
        // "???"

        _locale = locale;
    }

    /**
     * Orders chronologically, oldest first. Long.compare avoids the overflow that subtracting two
     * timestamps could hit.
     */
    @Override
    public int compareTo(final EventLogEntry eventLogEntry) {

        return Long.compare(this.getTimestamp(), eventLogEntry.getTimestamp());

    }

    /**
     * Only the id counts, so entries with equal ids match even when every other field differs.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof EventLogEntry) {
            return _id.equals(((EventLogEntry) object).getId());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }

    @Override
    public String toString() {
        return "EventLogEntry [_id=" + _id + ", _timestamp=" + _timestamp
                + ", _component=" + _component + ", _descriptionKey="
                + _descriptionKey + ", _descriptionArgs="
                + Arrays.toString(_descriptionArgs) + ", _description="
                + _description + ", _status=" + _status + ", _location="
                + _location + ", _dateFormatter=" + _dateFormatter + ", _mr="
                + _mr + ", _locale=" + _locale + "]";
    }

}
