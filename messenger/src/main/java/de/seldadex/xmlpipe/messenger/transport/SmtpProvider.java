package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.common.mail.MimeMessage;
import de.seldadex.xmlpipe.util.EmailUtils;

import jakarta.activation.DataHandler;
import jakarta.mail.AuthenticationFailedException;
import jakarta.mail.BodyPart;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Transport helper class
 */
public class SmtpProvider extends BaseTransportProvider {

    private static final String TEXT_XML = "text/xml; charset=utf-8";
    private static final String MAIL_SUBJECT = "XML Business Message";
    private static final String SMTP_URI_ID = "mailto:";
    private static final String SMIME_URI = "smime:";
	private static final String ENCODING_DEFAULT = "base64";
	private static final String[] NAMES = new String[]{"SMTP", "SMIME"};

	private SmtpSenderFactory _smtpSenderFactory;
	
	private static final Logger _log = LogManager.getLogger("Messenger.SmtpProvider");

	@Override
	public void shutdown()
	{
	}

	@Override
	public boolean canHandleUri(final String uri)
	{
		if(uri != null)
		{
			String lower = uri.toLowerCase();
			return (lower.startsWith(SMTP_URI_ID) || lower.startsWith(SMIME_URI));
		}

		return false;
	}

	@Override
	public String getDefaultTransferEncoding()
	{
		return ENCODING_DEFAULT;
	}

	@Override
	public ProviderResponse sendData(final File contentFile, final long contentLength, final String contentType, final HashMap<String, String> outHeader,
									 final URI uri, final X509Certificate[] certificateChain, final PrivateKey key, final String user, final String password, final int retryInterval) throws TransportException
	{
		throw new TransportException(-1, "The method SmtpProvider.sendData() is not yet implemented.");
	}

	@Override
	protected URI createURI(String destination) throws URISyntaxException {
		return EmailUtils.parseEmailAndGetURI(destination);
	}

	/**
	 * Send out a message
	 * @param messageFile -- full path to the message
	 * @param messageHeaderFile -- file containing the serialized message headers
	 * @param destination -- URI of the message recipient
	 * @param user -- user name, only used in the error message on authentication failure
	 * @param password -- not used
	 * @return a ProviderResponse describing whether sending failed
	 * @throws TransportException if the message could not be sent.
	 */
	@Override
	public ProviderResponse sendMessage(final File messageFile, final File messageHeaderFile, final URI destination,
										final X509Certificate[] transportCertificateChain, final PrivateKey key,
										final String user, final String password, final int retryInterval) throws TransportException
	{
		// Declared outside the try so the finally block can close it on every exit path, even when
		// a failure happens before it is assigned.
		XpMessageInputStream xpStream = null;
		// Runs before the try, so a null destination throws out of the method instead of producing
		// a failed response.
		ProviderResponse response = new ProviderResponse( destination.getScheme() );
		try
		{
			Map<String, String> headers;
			try (
					BufferedInputStream headerStream = new BufferedInputStream( Files.newInputStream( messageHeaderFile.toPath() ) );
					ObjectInputStream ois = new ObjectInputStream( headerStream )) {
				// The header file must hold a serialized Map of header name to value; a read or
				// cast failure ends in the generic catch as a failed response.
				headers = (Map<String, String>) ois.readObject();
			}

			// A blank or missing "From" value falls back to the factory's default sender.
			String from = headers.get( "From" );
			SmtpSender smtpSender = null;
			if(StringUtils.isNotBlank( from ))
				smtpSender = _smtpSenderFactory.getSmtpSender(from);
			else
				smtpSender = _smtpSenderFactory.getSmtpSender();

			// Removed before the headers are handed to XpMessageInputStream, so this entry never
			// becomes part of the outgoing message.
			headers.remove("X-allow-header-in-payload");

			// Construct a MIME message
			xpStream = new XpMessageInputStream(headers, messageFile);

			// The parsed message is rebuilt so that non-multipart bodies carry the default base64
			// transfer encoding.
			MimeMessage parsedMsg = new MimeMessage(smtpSender.getSession(), xpStream);
			MimeMessage msg = updateContentTransferEncoding(parsedMsg);

			// Remove content-length header
			msg.removeHeader( "Content-Length" );

			// Set the 'From' address in the email message
			msg.setFrom(new InternetAddress(smtpSender.getFrom()));
			// Set the 'To' address in the email message
			InternetAddress[] address = {new InternetAddress(destination.getSchemeSpecificPart())};
			msg.setRecipients(Message.RecipientType.TO, address);

			// If no subject, set a default one
			if(msg.getSubject() == null)
				msg.setSubject(MAIL_SUBJECT);

			// If no Content-Type, set a default one
			// Read from the parsed message, since the rebuilt one always carries a Content-Type.
			String contentType = parsedMsg.getHeader("Content-Type", null);

			// An existing Content-Type is kept; only a missing one gets the UTF-8 XML default.
			if(contentType == null)
				msg.setHeader("Content-Type", TEXT_XML);

			smtpSender.sendMessage( msg );

			// Cleared only after sendMessage returns without an exception.
			response.setFailed( false );
		}
		catch ( AuthenticationFailedException authFailure )
		{
			// Caught before the general Exception so the reply names the user. The password never
			// appears in the text.
			final String error = "SMTP Authentication failed for user: " + user;

			_log.error( error );
			response.getHeaders().put("X-reply-text", error);
			response.setResponseMessage( error.getBytes() );

			response.setFailed( true );
		}
		catch (Exception exc)
		{
			// Every other failure inside the try ends here, so it is reported through the response
			// rather than thrown.
			String error = "Error while sending out email: " + exc.getMessage();

			_log.error( error );
			response.getHeaders().put("X-reply-text", error);
			response.setResponseMessage( error.getBytes() );

			response.setFailed( true );
		}
		finally
		{
			IOUtils.closeQuietly( xpStream );
		}

		return response;
	}

	/**
	 * Parses and reads the received message and creates new message with correct content transfer encoding.
	 *
	 * @param mimeMessage				mime message with a wrong content transfer encoding.
	 * @return							mime message with a correct content transfer encoding.
	 * @throws MessagingException		if error occurs.
	 */
	private MimeMessage updateContentTransferEncoding(final MimeMessage mimeMessage) throws MessagingException, IOException {
		// Starts from all original headers. The setHeader calls below replace the copied
		// Content-Type and Content-Transfer-Encoding entries.
		MimeMessage newMimeMessage = new MimeMessage(mimeMessage.getSession());
		copyHeaders(mimeMessage, newMimeMessage);

		final ContentType contentType = new ContentType(mimeMessage.getContentType());
		// Only the top-level multipart is rebuilt; copyMimeMultipart handles its direct children
		// only.
		if ("multipart".equalsIgnoreCase(contentType.getPrimaryType())) {
			final MimeMultipart newMimeMultipart =
					copyMimeMultipart(mimeMessage, contentType.getSubType());
			newMimeMessage.setContent(newMimeMultipart);
			// saveChanges writes the new multipart's generated boundary into Content-Type. The
			// original header is then restored with only its boundary swapped, so its other
			// parameters survive.
			newMimeMessage.saveChanges();
			// new content type has to be set after the content becomes a MimeMultipart
			// because the boundary of a new MimeMultipart must be used
			final ContentType newContentType = new ContentType(mimeMessage.getContentType());
			newContentType.setParameter("boundary", new ContentType(newMimeMultipart.getContentType()).getParameter("boundary"));
			newMimeMessage.setHeader("Content-Type", newContentType.toString());
		} else {
			// Reusing the data source re-encodes the body bytes. The headers set after saveChanges
			// override whatever saveChanges derived.
			newMimeMessage.setDataHandler(new DataHandler(mimeMessage.getDataHandler().getDataSource()));
			// saveChanges is needed after the content is set
			newMimeMessage.saveChanges();
			// add original Content-Type header again and add our Content-Transfer-Encoding header instead of the old one
			newMimeMessage.setHeader("Content-Type", mimeMessage.getContentType());
			newMimeMessage.setHeader("Content-Transfer-Encoding", getDefaultTransferEncoding());
		}
		return newMimeMessage;
	}

	/**
	 * Copies {@code MimeMultiparts} including all direct {@code BodyParts} from {@code fromPart} to the new
	 * {@code MimeMultipart}. All copied non-multipart {@code BodyParts} get the default content transfer encoding.
	 *
	 * @param fromPart		original {@code MimePart}
	 * @param contentSubType		{@code subType} of the Content-Type.
	 * @return						new {@code MimeMultipart} with a correct content transfer encoding
	 * @throws IOException			if error occurs.
	 * @throws MessagingException	if error occurs.
	 */
	private MimeMultipart copyMimeMultipart(final Part fromPart, final String contentSubType)
			throws IOException, MessagingException {
		// Callers pass only parts whose primary type is multipart, so the content is expected to
		// be a MimeMultipart.
		final MimeMultipart mimeMultipart = (MimeMultipart)fromPart.getContent();
		final MimeMultipart newMimeMultipart = new MimeMultipart(contentSubType);

		for (int i = 0; i < mimeMultipart.getCount(); i++) {
			final BodyPart bodyPart = mimeMultipart.getBodyPart(i);
			final ContentType bodyPartContentType = new ContentType(bodyPart.getContentType());
			final MimeBodyPart newBodyPart = new MimeBodyPart();
			copyHeaders(bodyPart, newBodyPart);
			newBodyPart.setDataHandler(new DataHandler(bodyPart.getDataHandler().getDataSource()));
			// setHeader collapses the Content-Type copied by copyHeaders into a single value.
			newBodyPart.setHeader("Content-Type", bodyPart.getContentType());
			// Multipart bodies keep their own encoding, because MIME allows only 7bit, 8bit or
			// binary for multipart entities.
			if (!"multipart".equalsIgnoreCase(bodyPartContentType.getPrimaryType()))
				newBodyPart.setHeader("Content-Transfer-Encoding", getDefaultTransferEncoding());
			newMimeMultipart.addBodyPart(newBodyPart);
		}

		return newMimeMultipart;
	}

	/**
	 * Appends rather than replaces. A header that cannot be added is logged and skipped, and
	 * copying continues.
	 */
	private void copyHeaders(final Part fromPart, final Part toPart) throws MessagingException {
		fromPart.getAllHeaders().asIterator().forEachRemaining(header -> {
			try {
				toPart.addHeader(header.getName(), header.getValue());
			} catch (final MessagingException ex) {
				_log.warn("Could not copy header '" + header.getName() + ": " + header.getValue() +"'.", ex);
			}
		});
	}

	@Override
	public boolean isUsingSynchronousProtocol()
	{
		/* We do not read a response over the SMTP protocol */
		return false;
	}

	@Override
    public String[] getTransportNames()
	{
        return NAMES;
    }
	
	public void setSmtpSenderFactory(final SmtpSenderFactory smtpSenderFactory) {
		_smtpSenderFactory = smtpSenderFactory;
	}
}
