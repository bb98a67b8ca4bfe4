/*
 * Holds one queued notification: subject, body text, optional attachment file, the message it
 * concerns and the time it was queued. EMailNotification fills it in sendNotification and reads it
 * when building emails and tracking attachment references.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.File;
import java.util.Date;

public class EMailNotificationModel {

	private String _subject;
	private String _content;
	private File _attachment;
	private MessageInfo _messageInfo;
	private Date _time;

	public String getSubject() {
		return _subject;
	}

	public void setSubject(final String subject) {
		_subject = subject;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(final String content) {
		_content = content;
	}

	public File getAttachment() {
		return _attachment;
	}

	public void setAttachment(final File attachment) {
		_attachment = attachment;
	}

	public MessageInfo getMessageInfo() {
		return _messageInfo;
	}

	public void setMessageInfo(final MessageInfo messageInfo) {
		_messageInfo = messageInfo;
	}

	public Date getTime() {
		return _time;
	}

	public void setTime(final Date time) {
		_time = time;
	}

	@Override
	public boolean equals(final Object model) {
		// Two models are equal only when both carry message info with the same database id and
		// equal, non-null content; subject, attachment and time are ignored. The queue's duplicate
		// check and the removal of attachment references rely on this.
		if (model instanceof final EMailNotificationModel eMailNotificationModel) {
            return _messageInfo != null 
                    && eMailNotificationModel.getMessageInfo() != null
                    && _messageInfo.getDatabaseId() == eMailNotificationModel.getMessageInfo().getDatabaseId()
                    && _content != null 
                    && _content.equals(eMailNotificationModel.getContent());
		} else {
			return false;
		}
	}
}
