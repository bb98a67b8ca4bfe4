/*
 * Holds the message-monitor search filters posted from a form: partners, message type, schema,
 * test flag, id, conversation and log text, six show checkboxes, a from/to date and time range,
 * and a page size. The is...Selected methods turn raw values into filter decisions. For the select
 * fields, the literal "all" means no choice; for the free-text fields, empty text means no choice.
 * reset clears the checkboxes before population. validate then normalizes the dates, parses the
 * times into the hour and minute fields and checks the page size, recording one error per bad
 * field instead of stopping at the first.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.Util;

import java.text.ParseException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyMessageResources;

public class NavigationForm extends XPStrutsActionForm
{
    /**
     * Pattern that validate hands to checkDate after fixDateFormat has padded the date;
     * getDateFormat exposes it through a getter.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final long serialVersionUID = 1103558360235183995L;

    /**
     * Loaded once, when the class is initialized, from the path Util supplies; validate reads all
     * of its field labels and error texts from it.
     */
    public static final PropertyMessageResources _applicationResources =
        (PropertyMessageResources)
        PropertyMessageResources.getMessageResources(Util.getApplicationResources_Path());

    private String _localPartner;
    private String _remotePartner;
    private String _messageType;
    private String _schemaVersion;
    private String _schemaSet;
    private String _testFlag;
    private String _messageId;
    private String _conversationId;
    private String _logInfo;

    private boolean _showOutOk = true;
    private boolean _showOutError = true;
    private boolean _showOutUnknown = true;
    private boolean _showInOk = true;
    private boolean _showInError = true;
    private boolean _showInUnknown = true;

    /**
     * Text fields start as empty strings, not null, so validate and the selected checks can call
     * equals and length on them before any setter has run.
     */
    private String _fromDate = "";
    private String _fromTime = "";

    // Parsed values:
    private int _fromHour = 0;
    /**
     * The hour and minute fields keep 0 until validate parses a time; a failed parse leaves
     * whatever values they held before.
     */
    private int _fromMinute = 0;

    private String _toDate = "";
    private String _toTime = "";

    // Parsed values:
    private int _toHour = 0;
    private int _toMinute = 0;

    /**
     * Empty by default, which validate rejects, so every submit must carry a positive page size.
     */
    private String _messagesPerPage = "";

    public String getLocalPartner()
    {
        return _localPartner;
    }

    public void setLocalPartner(String string)
    {
        _localPartner = string;
    }

    /**
     * If the user explicitly selected a local partner.
     *
     * @return true if local partner is selected, false otherwise
     */
    public boolean isLocalPartnerSelected()
    {
        // Any value other than "all", null included, counts as a selection; the remote partner,
        // message type and schema set checks follow the same rule.
        if ("all".equals(_localPartner)) {
            return false;
        }

        return true;
    }

    public String getRemotePartner()
    {
        return _remotePartner;
    }

    public void setRemotePartner(String string)
    {
        _remotePartner = string;
    }

    /**
     * If the user explicitly selected a remote partner.
     *
     * @return true if remote partner is selected, false otherwise
     */
    public boolean isRemotePartnerSelected()
    {
        if ("all".equals(_remotePartner)) {
            return false;
        }

        return true;
    }

    public String getMessageType()
    {
        return _messageType;
    }

    public void setMessageType(String string)
    {
        _messageType = string;
    }

    /**
     * If the user explicitly selected a message type.
     *
     * @return true if message type is selected, false otherwise
     */
    public boolean isMessageTypeSelected()
    {
        if ("all".equals(_messageType)) {
            return false;
        }

        return true;
    }

    public String getSchemaVersion()
    {
        return _schemaVersion;
    }

    public void setSchemaVersion(String string)
    {
        _schemaVersion = string;
    }

    /**
     * If the user explicitly selected a MessageType Version.
     *
     * @return always false
     */
    public boolean isSchemaVersionSelected()
    {
        // Returns false whatever _schemaVersion holds, even after a setter has filled it.
        return false;
    }

    public String getSchemaSet()
    {
        return _schemaSet;
    }

    public void setSchemaSet(String string)
    {
        _schemaSet = string;
    }

    /**
     * If the user explicitly selected a MessageType SchemaSet Version.
     *
     * @return true if MessageType SchemaSet is selected, false otherwise
     */
    public boolean isSchemaSetSelected()
    {
        if ("all".equals(_schemaSet)) {
            return false;
        }

        return true;
    }

    public String getTestFlag()
    {
        return _testFlag;
    }

    public void setTestFlag(String string)
    {
        _testFlag = string;
    }

    /**
     * If the user explicitly selected a test message.
     *
     * @return true if message is a test message, false otherwise
     */
    public boolean isTestFlagSelected()
    {
        // Only the exact, case-sensitive "Test" counts. Together with isProductionMessage, a flag
        // that is neither "Test" nor "Production" makes both checks false.
        if ("Test".equals(_testFlag)) {
            return true;
        }

        return false;
    }

    /**
     * If the user explicitly selected a production message.
     *
     * @return true if message is a production message, false otherwise
     */
    public boolean isProductionMessage()
    {
        if ("Production".equals(_testFlag)) {
            return true;
        }

        return false;
    }

    public String getMessageId()
    {
        return _messageId;
    }

    public void setMessageId(String string)
    {
        // Free-text filters are trimmed, so input made only of spaces becomes empty and is
        // reported as no selection; null stays null.
        _messageId = string != null ? string.trim() : null;
    }

    /**
     * If the user provided a message id to search for.
     *
     * @return true if message id is set, false otherwise
     */
    public boolean isMessageIdSelected()
    {
        if (_messageId != null && _messageId.length() > 0) {
            return true;
        }

        return false;
    }

    public String getConversationId()
    {
        return _conversationId;
    }

    public void setConversationId(String string)
    {
        _conversationId = string != null ? string.trim() : null;
    }

    /**
     * If the user provided a conversation id to search for.
     *
     * @return true if conversation id is set, false otherwise
     */
    public boolean isConversationIdSelected()
    {
        if (_conversationId != null && _conversationId.length() > 0) {
            return true;
        }

        return false;
    }

    public String getLogInfo()
    {
        return _logInfo;
    }

    public void setLogInfo(String string)
    {
        _logInfo = string != null ? string.trim() : null;
    }

    /**
     * If the user provided a log info text to search for.
     *
     * @return true if log info text is set, false otherwise
     */
    public boolean isLogInfoSelected()
    {
        if (_logInfo != null && _logInfo.length() > 0) {
            return true;
        }

        return false;
    }

    public boolean getShowOutOk()
    {
        return _showOutOk;
    }

    public void setShowOutOk(boolean b)
    {
        _showOutOk = b;
    }

    public boolean getShowOutError()
    {
        return _showOutError;
    }

    public void setShowOutError(boolean b)
    {
        _showOutError = b;
    }

    public boolean getShowOutUnknown()
    {
        return _showOutUnknown;
    }

    public void setShowOutUnknown(boolean b)
    {
        _showOutUnknown = b;
    }

    public boolean getShowInOk()
    {
        return _showInOk;
    }

    public void setShowInOk(boolean b)
    {
        _showInOk = b;
    }

    public boolean getShowInError()
    {
        return _showInError;
    }

    public void setShowInError(boolean b)
    {
        _showInError = b;
    }

    public boolean getShowInUnknown()
    {
        return _showInUnknown;
    }

    public void setShowInUnknown(boolean b)
    {
        _showInUnknown = b;
    }

    public String getFromDate()
    {
        return _fromDate;
    }

    public void setFromDate(String string)
    {
        // Trimmed here; validate may later replace the value with the zero-padded form from
        // fixDateFormat.
        _fromDate = string != null ? string.trim() : null;
    }

    public String getToDate()
    {
        return _toDate;
    }

    public void setToDate(String string)
    {
        _toDate = string != null ? string.trim() : null;
    }

    public String getDateFormat()
    {
        return NavigationForm.DATE_FORMAT;
    }

    public String getFromTime()
    {
        return _fromTime;
    }

    public void setFromTime(String string)
    {
        _fromTime = string != null ? string.trim() : null;
    }

    public int getFromHour()
    {
        return _fromHour;
    }

    public int getFromMinute()
    {
        return _fromMinute;
    }

    public boolean isFromDateSelected()
    {
        // Reads the trimmed text, so whitespace-only input counts as no date.
        return getFromDate().length() != 0;
    }

    public boolean isFromTimeSelected()
    {
        return _fromTime.length() != 0;
    }

    public String getToTime()
    {
        return _toTime;
    }

    public void setToTime(String string)
    {
        _toTime = string != null ? string.trim() : null;
    }

    public int getToHour()
    {
        return _toHour;
    }

    public int getToMinute()
    {
        return _toMinute;
    }

    public boolean isToDateSelected()
    {
        return getToDate().length() != 0;
    }

    public boolean isToTimeSelected()
    {
        return _toTime.length() != 0;
    }

    public String getMessagesPerPage()
    {
        return _messagesPerPage;
    }

    public void setMessagesPerPage(String string)
    {
        _messagesPerPage = string != null ? string.trim() : null;
    }

    public int getMessagesPerPageAsInt()
    {
        try {
            // Any parse failure, such as empty text or "abc", yields 0, which validate treats as
            // invalid.
            return Integer.parseInt(_messagesPerPage);
        } catch (Exception e) {}

        return 0;
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
    {
        // Errors from the field checks below are collected through addError and handed back
        // through getErrors at the end.
        super.validate(mapping, request);

        String empty = "";

        if (!empty.equals(getFromDate())) {
            try {
                // The date is rewritten to its padded form before checkDate runs, so after a valid
                // submit the form holds the normalized text. A ParseException from fixDateFormat
                // and any failure in checkDate both end in the same catch.
                setFromDate(fixDateFormat(getFromDate()));
                checkDate(getFromDate(), getDateFormat());
            } catch (Exception e) {
                addError(getMessage(_applicationResources,
                                    "messageMonitor_Navigation.from.date"),
                         getMessage(_applicationResources,
                                    "messageMonitor_Navigation.this.entry.is.wrong"));
            }
        }

        if (!empty.equals(_fromTime)) {
            try {
                // The hour and minute fields change only when checkTime succeeds; for example,
                // "9:05" sets 9 and 5.
                int[] time = checkTime(_fromTime);
                _fromHour = time[0];
                _fromMinute = time[1];

            } catch (Exception e) {
                addError(getMessage(_applicationResources,
                                    "messageMonitor_Navigation.from.time"),
                         getMessage(_applicationResources,
                                    "messageMonitor_Navigation.this.entry.is.wrong"));
            }
        }

        if (!empty.equals(getToDate())) {
            try {
                setToDate(fixDateFormat(getToDate()));
                checkDate(getToDate(), getDateFormat());
            } catch (Exception e) {
                addError(getMessage(_applicationResources,
                                    "messageMonitor_Navigation.to.date"),
                         getMessage(_applicationResources,
                                    "messageMonitor_Navigation.this.entry.is.wrong"));
            }
        }

        if (!empty.equals(_toTime)) {
            try {
                int[] time = checkTime(_toTime);
                _toHour = time[0];
                _toMinute = time[1];
            } catch (Exception e) {
                addError(getMessage(_applicationResources,
                                    "messageMonitor_Navigation.to.time"),
                         getMessage(_applicationResources,
                                    "messageMonitor_Navigation.this.entry.is.wrong"));
            }
        }

        int mpp = getMessagesPerPageAsInt();

        // The round-trip comparison rejects text that parses but is not written in plain form.
        // "25" passes, while "025" or "+25" parse to 25 but differ from "25" and fail. Zero and
        // negative values fail too.
        if (mpp <= 0 || !_messagesPerPage.equals("" + mpp)) {
            addError(getMessage(_applicationResources,
                                "messageMonitor_Navigation.messages.per.page"),
                     getMessage(_applicationResources,
                                "messageMonitor_Navigation.this.entry.is.wrong"));
        }

        // Every field check runs regardless of earlier failures, so all wrong entries are reported
        // together.
        return getErrors();
    }

    /**
     * Expects year, month and day separated by hyphens, with a four-character year and a one- or
     * two-character month and day. Single characters get a leading zero, so month 3 becomes 03.
     * Digits are not checked here; that is left to checkDate.
     */
    private String fixDateFormat(String year_month_day) throws ParseException
    {
        // yyyy-mm-dd expected
        String [] tokens = year_month_day.split("-");

        // split drops trailing empty parts, so text ending in a hyphen yields fewer than three
        // tokens and fails here.
        if (tokens.length != 3) {
            throw new ParseException("Invalid Date Format", 0);
        }

        String year = tokens[0];
        String month = tokens[1];
        String day = tokens[2];

        StringBuffer date = new StringBuffer();

        if (year.length() != 4) {
            throw new ParseException("Invalid Date Format (Year is wrong)", 0);
        }

        date.append(year);
        date.append("-");

        if (month.length() == 1) {
            date.append("0");
            date.append(month);
        } else if (month.length() == 2) {
            date.append(month);
        } else {
            throw new ParseException("Invalid Date Format (Month is wrong)", 0);
        }

        date.append("-");

        if (day.length() == 1) {
            date.append("0");
            date.append(day);
        } else if (day.length() == 2) {
            date.append(day);
        } else {
            throw new ParseException("Invalid Date Format (Day is wrong)", 0);
        }

        return date.toString();
    }

    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Fuer die Checkboxen funktioniert nur als 'false'.
        // Es kommen nur die Werte 'true' vom Browser, wenn sie gesetzt sind,
        // aber nicht wenn sie 'false' sind wie fuer die anderen Felder.

        super.reset(mapping, request);

        // The field initializers set these flags true, so without this step an unchecked box would
        // stay true after population.
        _showOutOk = false;
        _showOutError = false;
        _showOutUnknown = false;
        _showInOk = false;
        _showInError = false;
        _showInUnknown = false;
    }


    private int[] checkTime (String timeStr)
        throws Exception
    {
        int[] time = new int [2];
        // StringTokenizer skips empty tokens, so "10::30" still counts two tokens and parses as 10
        // and 30, while "10:30:00" gives three tokens and fails.
        StringTokenizer tokens = new StringTokenizer(timeStr, ":");

        if (tokens.countTokens() != 2) {
            throw new Exception ("Time format is wrong! Must be 'hh:mm'.");
        }

        time[0] = Integer.parseInt(tokens.nextToken());
        time[1] = Integer.parseInt(tokens.nextToken());

        // Hours from 0 to 24 and minutes from 0 to 59 pass; a non-numeric part has already failed
        // in parseInt with NumberFormatException.
        if (time[0] < 0 || time[0] > 24 || time[1] < 0 || time[1] > 59) {
            throw new Exception ("Time values are wrong.");
        }

        return (time);
    }
}
