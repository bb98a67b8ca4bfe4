/*
 * Holds one message log entry for display. Text and description can be replaced after
 * construction, which MessageDetailSearcher uses to put in localized strings, while the other
 * fields are fixed.
 */
package de.seldadex.xmlpipe.messagemonitor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailItem {
    /**
     * The -1 default is always overwritten by the constructor.
     */
    private long _messageDataID = -1;
    private String _description;
    private String _text;
    private final String _messageId;
    private final long _timestamp;
    private final int _type;
    /**
     * Key of the entry's text: MessageDetailSearcher looks up its decimal string, such as "1200"
     * for 1200, in the message and description resource bundles.
     */
    private final int _textId;
    private final String _additionalText;
    private final int _beginComponent;
    private final int _endComponent;
    private final SimpleDateFormat _dateFormatter;

    public MessageDetailItem(final long messageDataID, final String messageId, final long timestamp, final int type, final int textId, final String text, final String additionalText, final int beginComponent, final int endComponent) {
        _messageDataID = messageDataID;
        _messageId = messageId;
        _timestamp = timestamp;
        _type = type;
        _textId = textId;
        _text = text;
        _additionalText = additionalText;
        _beginComponent = beginComponent;
        _endComponent = endComponent;
        // Each item has its own formatter because SimpleDateFormat must not be shared across
        // threads. Time and zone are joined by "&nbsp;" so they stay together in HTML.
        _dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(final String description) {
        _description = description;
    }

    public String getAdditionalText() {
        return _additionalText;
    }

    public int getBeginComponent() {
        return _beginComponent;
    }

    public int getEndComponent() {
        return _endComponent;
    }

    public long getMessageDataID() {
        return _messageDataID;
    }

    public String getMessageId() {
        return _messageId;
    }

    public int getTextId() {
        return _textId;
    }

    public String getText() {
        return _text;
    }

    public void setText(final String text) {
        _text = text;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public int getType() {
        return _type;
    }

    /**
     * Treats the timestamp as milliseconds since the epoch and formats it in the JVM's default
     * time zone, since the formatter is created without one: date, space, time, then "&nbsp;" and
     * the zone name.
     */
    public String getTimeString() {
        final Date date = new Date(_timestamp);
        return _dateFormatter.format(date);
    }
}
