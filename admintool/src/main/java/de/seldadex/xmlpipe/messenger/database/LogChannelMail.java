package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.messenger.emailnotification.IEMailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.IEMailNotificationAware;

import java.util.List;

/**
 * Log channel write the log message to a mail address, specified with to
 * attribute.
 */
public class LogChannelMail extends GenericLogChannel implements LogChannel, IEMailNotificationAware {

    private final String _to;

    private final boolean _withAttachment;

    private final List<SubjectElement> _subjectElements;

    /**
     * Injected after construction through setEMailNotification; log uses it unchecked, so
     * injection must happen before the first log call.
     */
    private IEMailNotification _eMailNotification;

    /**
     * Ctor.
     * @param to The e-mail address of recipient.
     * @param withAttachment true if log message attachments should be send.
     * @param subjectElements List of subject elements.
     */
    public LogChannelMail(final String to, final boolean withAttachment, final List<SubjectElement> subjectElements) {
        _to = to;
        _withAttachment = withAttachment;
        _subjectElements = subjectElements;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * de.seldadex.xmlpipe.messenger.database.LogChannel#log(int,
     * de.seldadex.xmlpipe.messenger.database.MessageInfo,
     * java.lang.String)
     */
    @Override
    public void log(final int messageCode, final MessageInfo info, final String description) throws LogException {
        // The log text for the code comes from GenericLogChannel; the description is passed on
        // unchanged.
        final String logMsg = getLogMessageText(messageCode);
        _eMailNotification.sendNotification(info, _to, _withAttachment, _subjectElements, messageCode, logMsg, description);
    }

    public String getTo() {
        return _to;
    }

    /**
     * Equality uses the recipient only: two channels to the same address are equal even with
     * different attachment or subject settings. _to must be non-null.
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj instanceof LogChannelMail) {
            final LogChannelMail lcm = (LogChannelMail) obj;
            if(_to.equals(lcm.getTo())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return _to.hashCode();
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * de.seldadex.xmlpipe.messenger.emailnotification.IEMailNotificationAware
     * #setEMailNotification
     * (de.seldadex.xmlpipe.messenger.emailnotification
     * .IEMailNotification)
     */
    @Override
    public void setEMailNotification(final IEMailNotification emailNotification) {
        _eMailNotification = emailNotification;
    }

}
