/*
 * Buffers system notifications per receiver and sends them when a scheduled job calls sendEmails.
 * sendNotification builds a timestamped model and files it under its receiver. sendEmails swaps
 * out the buffer under a lock, then builds either one email per notification or grouped emails for
 * each receiver and sends them through a sender from the factory. The _sync lock guards only the
 * swap and the adds, so notifications arriving during a send go into the fresh map and wait for
 * the next run.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import de.seldadex.xmlpipe.messenger.transport.SmtpSender;
import de.seldadex.xmlpipe.messenger.transport.SmtpSenderFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages the email notification for the system module.<br>
 * Sends a list of emails in specific intervals.
 */
public class SystemEmailNotification implements INotificationService
{
    private static Log                         LOG = LogFactory.getFactory().getInstance( "Messenger.SystemEmailNotification" );
    private static final DateFormat            DATE_FORMAT = new SimpleDateFormat( "d.MM.yyyy HH:mm:ss" );
    private static final String                EMAIL_SEPARATOR = "----------------------------------------------------------------------";

    public static final String                 BEAN_NAME   = "systemEmailNotification";

    private final SmtpSenderFactory            smtpSenderFactory;

    /**
     * Guards the emailNotifications reference and the lists inside it. After construction, the
     * field is read and replaced only inside this lock.
     */
    private final Object                       _sync       = new Object();

    /**
     * NOTE: The map will be replaced by an empty instance on each sending.
     */
    private Map<String, List<SystemEmailNotificationModel>> emailNotifications;

    /**
     * Constructor.
     */
    public SystemEmailNotification( final SmtpSenderFactory smtpSenderFactory )
    {
        this.smtpSenderFactory = smtpSenderFactory;
        emailNotifications = new ConcurrentHashMap<>();
    }

    /** Sends all mails in the scheduler depending on maxCount. */
    public void sendEmails( Integer emailMaxCount )
    {
        Map<String, List<SystemEmailNotificationModel>> tempEmailNotifications;

        // The buffered map is taken and replaced in one locked step, so nothing is added to the
        // old map once it is handed to the sending loop below.
        synchronized( _sync ) {
            tempEmailNotifications = emailNotifications;
            emailNotifications = new HashMap<>();
        }

        List<EMail> eMails = new ArrayList<>();

        Set<String> receivers = tempEmailNotifications.keySet();

        for( String receiver: receivers ) {
            List<SystemEmailNotificationModel> emailNotificationModels = tempEmailNotifications.get( receiver );
            if( emailNotificationModels.size() > 0 ) {

                // A limit of 0 or 1 yields one email per notification, each with its own subject.
                // A limit of 2 or more groups the notifications.
                if( emailMaxCount < 2 ) {
                    createSimpleEMails( receiver, emailNotificationModels, eMails );
                } else {
                    createGroupEMails( receiver, emailNotificationModels, emailMaxCount, eMails );
                }

                // eMails holds only this receiver's messages here because it is cleared after each
                // receiver. A failed send is logged and the remaining emails are still sent.
                for( EMail eMail: eMails ) {
                    try {
                        SmtpSender smtpSender = smtpSenderFactory.getSmtpSender();
                        smtpSender.sendMessage( eMail.getReceiver(), eMail.getSubject(), eMail.getContent(),
                                                        eMail.getAttachments() );
                    }
                    catch( Exception e ) {
                        LOG.error( "Could not send system email notification: " + e.toString() );
                    }
                }
                eMails.clear();
            }
        }
    }

    /**
     * Splits the receiver's notifications, in list order, into emails of at most emailMaxCount
     * entries, all with the fixed subject. For example, with 5 notifications and a limit of 2,
     * tempCount reaches 2 after the second and fourth entry, giving two emails of two entries. The
     * leftover count of 1 then produces a final email with one entry.
     */
    private void createGroupEMails( String receiver,
                                    List<SystemEmailNotificationModel> emailNotificationModels,
                                    Integer emailMaxCount,
                                    List<EMail> eMails )
    {
        String subject = "Northwind Hub eMail Notification";
        int tempCount = 0;
        String tempEmailContent = "";

        for( SystemEmailNotificationModel emailNotificationModel: emailNotificationModels ) {

            if( tempCount < emailMaxCount ) {

                tempEmailContent += "Notification Time: " + DATE_FORMAT.format( emailNotificationModel.getTime() ) + "\n";

                // The subject line is added only when the subject has non-blank text.
                if( (emailNotificationModel.getSubject() != null) && (emailNotificationModel.getSubject().trim().length() > 0) ) {
                    tempEmailContent += "Notification Subject: " + emailNotificationModel.getSubject().trim() + "\n";
                }

                tempEmailContent += "Text:\n" + emailNotificationModel.getContent().trim() + "\n";
                tempEmailContent += EMAIL_SEPARATOR + "\n\n";
            }

            tempCount++;

            if( tempCount == emailMaxCount ) {
                eMails.add( createEMail( receiver, "Northwind Hub eMail Notification", tempEmailContent ) );
                tempCount = 0;
                tempEmailContent = "";
            }
        }

        // Remaining emails
        if( tempCount > 0 ) {
            eMails.add( createEMail( receiver, "Northwind Hub eMail Notification", tempEmailContent ) );
        }
    }

    private EMail createEMail( final String receiver,
                               final String subject,
                               final String content )
    {
        EMail eMail = new EMail();
        eMail.setReceiver( receiver );
        eMail.setSubject( subject );
        eMail.setContent( content );

        return eMail;
    }

    private void createSimpleEMails( String receiver,
                                     List<SystemEmailNotificationModel> emailNotificationModels,
                                     List<EMail> eMails )
    {
        // Each notification becomes its own email and keeps its own subject. The content is the
        // formatted time, a blank line, then the trimmed text.
        for( SystemEmailNotificationModel emailNotificationModel: emailNotificationModels ) {
            String content = "Notification Time: " + DATE_FORMAT.format( emailNotificationModel.getTime() ) + "\n";
            content += "\n" + emailNotificationModel.getContent().trim();

            eMails.add( createEMail( receiver, emailNotificationModel.getSubject(), content ) );
        }
    }

    public void sendNotification( final String to,
                                  final String subject,
                                  final String description )
    {
        // The body starts with the subject and a blank line. For example, subject "S" with
        // description "D" gives "S\n\nD\n", while a blank description leaves just "S\n\n".
        StringBuilder msg = new StringBuilder(subject + "\n\n");

        if(StringUtils.isNotBlank(description)) {
            msg.append(description + "\n");
        }

        SystemEmailNotificationModel eMailNotificationModel = new SystemEmailNotificationModel();
        eMailNotificationModel.setContent( msg.toString() );
        // The time is fixed when the notification is queued, not when it is sent.
        eMailNotificationModel.setTime( new Date() );
        eMailNotificationModel.setSubject( subject );

        addEmailNotification( to, eMailNotificationModel );
    }

    private void addEmailNotification( final String receiver,
                                       final SystemEmailNotificationModel eMailNotificationModel )
    {
        // One list of EMail Notifications for one receiver
        synchronized( _sync ) {
            List<SystemEmailNotificationModel> eMailNotifications = emailNotifications.get( receiver );

            if( eMailNotifications == null ) {
                eMailNotifications = new ArrayList<>();
                emailNotifications.put( receiver, eMailNotifications );
            }

            // A model already in the list, as judged by its equals, is not queued again.
            if( !eMailNotifications.contains( eMailNotificationModel ) ) {
                eMailNotifications.add( eMailNotificationModel );
            }
        }
    }

}
