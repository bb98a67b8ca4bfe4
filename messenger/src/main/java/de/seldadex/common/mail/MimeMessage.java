package de.seldadex.common.mail;

import java.io.InputStream;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;

/**
 * MimeMessage that keeps a Message-ID set by the caller (or read from the stream) when the
 * message is saved; only a message without one gets a generated id.
 */
public class MimeMessage extends jakarta.mail.internet.MimeMessage {

	private static final String MESSAGE_ID = "Message-ID";

	public MimeMessage(final Session session) {
		super(session);
	}

	public MimeMessage(final Session session, final InputStream in) throws MessagingException {
		super(session, in);
	}

	@Override
	protected void updateMessageID() throws MessagingException {
		if (getHeader(MESSAGE_ID, null) == null) {
			super.updateMessageID();
		}
	}
}
