package de.seldadex.xmlpipe.messenger.emailnotification;

import java.util.Date;
import java.util.Objects;

/**
 * One queued system notification: subject, text and the time of the event. Two notifications with
 * the same subject and text are equal, so a receiver gets a repeated event only once.
 */
public class SystemEmailNotificationModel {

	private String _subject;
	private String _content;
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

	public Date getTime() {
		return _time;
	}

	public void setTime(final Date time) {
		_time = time;
	}

	@Override
	public boolean equals(final Object model) {
		return model instanceof final SystemEmailNotificationModel other
				&& Objects.equals(_subject, other.getSubject())
				&& Objects.equals(_content, other.getContent());
	}

	@Override
	public int hashCode() {
		return Objects.hash(_subject, _content);
	}
}
