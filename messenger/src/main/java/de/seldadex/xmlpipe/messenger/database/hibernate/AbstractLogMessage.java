/*
 * Describes one kind of log entry: an ID, a type, begin and end component numbers and a text,
 * together with a set of MessageLog records. The fields are exposed through plain getters and
 * setters, and unlike the neighbouring classes this one defines no PROPERTY_ constants.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * @see de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage
 */

public abstract class AbstractLogMessage implements Serializable {

    // Fields

    private static final long serialVersionUID = 6499899477712606182L;

    private Integer id;
    private Integer type;
    private Integer beginComponent;
    private Integer endComponent;
    private String text;
    /**
     * Starts as an empty set so getMessageLogs returns a usable set after the default or minimal
     * constructor; the full constructor overwrites it with its argument, which may be null.
     */
    private Set<MessageLog> messageLogs = new HashSet<MessageLog>(0);

    // Constructors

    /** default constructor */
    public AbstractLogMessage() {
    }

    /** minimal constructor */
    AbstractLogMessage(Integer id, Integer type, Integer beginComponent, Integer endComponent,
            String text) {
        // This and the full constructor have package access, so only code in this package can call
        // them, while the default constructor is public.
        this.id = id;
        this.type = type;
        this.beginComponent = beginComponent;
        this.endComponent = endComponent;
        this.text = text;
    }

    /** full constructor */
    AbstractLogMessage(Integer id, Integer type, Integer beginComponent, Integer endComponent,
            String text, Set<MessageLog> messageLogs) {
        this.id = id;
        this.type = type;
        this.beginComponent = beginComponent;
        this.endComponent = endComponent;
        this.text = text;
        this.messageLogs = messageLogs;
    }

    // Property accessors

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getBeginComponent() {
        return this.beginComponent;
    }

    public void setBeginComponent(Integer beginComponent) {
        this.beginComponent = beginComponent;
    }

    public Integer getEndComponent() {
        return this.endComponent;
    }

    public void setEndComponent(Integer endComponent) {
        this.endComponent = endComponent;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Set<MessageLog> getMessageLogs() {
        return this.messageLogs;
    }

    public void setMessageLogs(Set<MessageLog> messageLogs) {
        // Replaces the set reference itself rather than copying its elements, so later changes to
        // the passed set show through getMessageLogs.
        this.messageLogs = messageLogs;
    }

}
