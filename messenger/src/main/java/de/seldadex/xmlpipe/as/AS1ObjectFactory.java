package de.seldadex.xmlpipe.as;

import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Factory for all AS1 related objects.
 *
 */
public class AS1ObjectFactory
		extends ASObjectFactory {

	/**
	 * Returned by getUserAgent for objects built by this factory.
	 */
	private static final String USER_AGENT = "CallalorXP AS1-Processor";

	/** The Subject header field value for AS1 messages */
	public static final String HEADER_SUBJECT_VALUE = "AS1 Business Message";

	/**
	 * A string to identify the <code>To party</code> types the message is
	 * addressed to. This value is used as an attribute for the <code>Type</code>
	 * element of the <code>PartyID</code> element in the ebMS MessageHeader.
	 */
	public static final String PARTYID_TYPE = "E-Mail";


	public AS1ObjectFactory(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
			CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles) {
		super(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
	}

	@Override
	public AS1Message createASMessage(final InternetHeaders headers, final ContentType contentType,
			final MimeBodyPart mimePart) throws ASException, MessagingException {

		// Instantiate a new AS1 message an init it.
		final AS1Message as1Message = new AS1Message();
		initASMessage(as1Message, headers, mimePart);

		// Done
		return as1Message;
	}

	@Override
	public AS1Report createASReport(final InternetHeaders headers, final ContentType contentType,
			final MimeBodyPart mimePart) throws ASException, MessagingException {

		// Instantiate a new AS1 report an init it.
		final AS1Report as1Report = new AS1Report(_certificateUtility, _smimeSigner, referenceDateTask);
		initASReport(as1Report, headers, mimePart);

		// Done
		return as1Report;
	}

	/**
	 * Create an object for the AS1 processor out of a raw mail.
	 *
	 * @param mimeMessage	The raw mail.
	 *
	 * @return	The AS1 object.
	 *
	 * @throws ASException	When something goes wrong during the building process.
	 */
	public IAS1Object createAS1Object(final MimeMessage mimeMessage)
			throws ASException, MessagingException, IOException {
		// Throws ClassCastException if the base factory returns an object that is not an
		// IAS1Object.
		return (IAS1Object)super.createASObject(mimeMessage);
	}

	/**
	 * Create an AS1 message for a given message.
	 *
	 * @param message	The message
	 *
	 * @return	The resulting AS1 message.
	 *
	 * @throws ASException when something goes wrong.
	 */
	public AS1Message createAS1Message(final XpMessage message) throws ASException {

		// Instantiate a new AS1 message an init it.
		final AS1Message as1Message = new AS1Message();
		initASMessage(as1Message, message);

		// To
		String to = message.getCommunication().getTransportURL();
		// The scheme check ignores case, and only mailto: and smime: pass; anything else fails
		// with error 43008. A null transport URL throws NullPointerException here.
		if (!(to.toLowerCase().startsWith("mailto:") || to.toLowerCase().startsWith("smime:"))) {
			throw new ASException(43008, "Selected tranport url is not allowed: '" + to
					+ "'. AS1Messages can only be send via smtp.");
		}
		if (to.indexOf(":") > 0) {
			to = to.substring(to.indexOf(":") + 1);
		}
		as1Message.setTo(to);

		// Done
		return as1Message;
	}

	/**
	 * Create an OK report for a given AS1-message.
	 *
	 * @param asMessage			The message to report on.
	 * @param statusDescription	The status description.
	 *
	 * @return The resulting report.
	 */
	public AS1Report createOKReport(final ASMessage asMessage, final String statusDescription) {
		final AS1Report as1Report = new AS1Report(_certificateUtility, _smimeSigner, referenceDateTask);
		initOKASReport(as1Report, asMessage, statusDescription);
		return as1Report;
	}

	/**
	 * Create a more complex error report for a given AS1-message.
	 *
	 * @param asMessage						The message to report on.
	 * @param dispositionModifier			The disposition modifier.
	 * @param dispositionModifierExtension	The extension of the disposition modifier.
	 * @param statusDescription				The status description.
	 * @param details						The error details.
	 *
	 * @return The resulting report.
	 */
	public AS1Report createErrorReport(final ASMessage asMessage, final ASReport.DispositionModifier dispositionModifier,
			final ASReport.DispositionModifierExtension dispositionModifierExtension, final String statusDescription,
			final List<String> details) {
		final AS1Report as1Report = new AS1Report(_certificateUtility, _smimeSigner, referenceDateTask);
		initErrorASReport(as1Report, asMessage, dispositionModifier, dispositionModifierExtension, statusDescription,
				details);
		return as1Report;
	}

	/**
	 * AS1 parses no message-specific headers; From and To are handled in parseASObjectHeaders.
	 */
	@Override
	protected void parseASMessageHeaders(final ASMessage asMessage) throws MessagingException {

	}

	@Override
	protected void parseASObjectHeaders(final ASObject asObject) throws MessagingException {

		final IAS1Object as1Object = (IAS1Object)asObject;
		final InternetHeaders headers = asObject.getInternetHeaders();

		// From: Set the EMail addresses the object was send by and the From of the object.
		if (headers.getHeader("From") != null && headers.getHeader("From").length > 0) {
			final String emails[] = headers.getHeader("From");
			final ArrayList<InternetAddress> fromEMailAddresses = new ArrayList<InternetAddress>();
			for (int i = 0; i < emails.length; i++) {
				try {
					fromEMailAddresses.add(new InternetAddress(emails[i]));
				} catch (final AddressException e) {
				}
			}
			as1Object.setFromEMailAddresses(fromEMailAddresses.toArray(new InternetAddress[0]));
			if (as1Object.getFromEMailAddresses().length > 0) {
				asObject.setFrom(as1Object.getFromEMailAddresses()[0].getAddress());
			} else {
				asObject.setFrom(emails[0]);
			}
		}

		// To: Set the EMail addresses the object is sent to and the To of the object.
		if (headers.getHeader("To") != null && headers.getHeader("To").length > 0) {
			final String emails[] = headers.getHeader("To");
			final ArrayList<InternetAddress> toEMailAddresses = new ArrayList<InternetAddress>();
			for (int i = 0; i < emails.length; i++) {
				try {
					toEMailAddresses.add(new InternetAddress(emails[i]));
				} catch (final AddressException e) {
				}
			}
			as1Object.setToEMailAddresses(toEMailAddresses.toArray(new InternetAddress[0]));
			if (as1Object.getToEMailAddresses().length > 0) {
				asObject.setTo(as1Object.getToEMailAddresses()[0].getAddress());
			} else {
				asObject.setTo(emails[0]);
			}
		}
	}

	@Override
	protected String getUserAgent() {
		return USER_AGENT;
	}

	/**
	 * Nothing to set up after construction.
	 */
	@Override
	public void afterPropertiesSet() {
	}

}
