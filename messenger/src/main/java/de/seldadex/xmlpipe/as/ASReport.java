package de.seldadex.xmlpipe.as;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.mail.DispositionNotification;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.ASPackager;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import jakarta.activation.DataHandler;
import jakarta.mail.BodyPart;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An MDN (RFC 3798 multipart/report with report-type disposition-notification) sent for a
 * received AS message, or received for a sent one. A sent report is built from its
 * {@link DispositionNotification}, a received one is read from its MIME part by {@link #init()}.
 */
public abstract class ASReport extends ASObject {

	/**
	 * The disposition types used in the Disposition field.
	 */
	public enum DispositionType {
		PROCESSED("processed"), FAILED("failed");

		private final String _value;

		DispositionType(final String value) {
			_value = value;
		}

		public String getEnumValue() {
			return _value;
		}
	}

	/**
	 * The disposition modifiers used in the Disposition field.
	 */
	public enum DispositionModifier {
		ERROR("error"), FAILURE("failure"), WARNING("warning");

		private final String _value;

		DispositionModifier(final String value) {
			_value = value;
		}

		public String getEnumValue() {
			return _value;
		}
	}

	/**
	 * The texts following the modifier, as listed in RFC 4130 (7.5.3) and RFC 5402.
	 */
	public enum DispositionModifierExtension {
		ERROR_AUTH_FAILED("authentication-failed"),
		ERROR_DECOMPRESSION_FAILED("decompression-failed"),
		ERROR_DECRYPTION_FAILED("decryption-failed"),
		ERROR_UNEXPECTED_PROCESSING_ERROR("unexpected-processing-error");

		private final String _value;

		DispositionModifierExtension(final String value) {
			_value = value;
		}

		public String getEnumValue() {
			return _value;
		}
	}

	public static final String CONTENT_TYPE_DISPOSITION_NOTIFICATION = "message/disposition-notification";

	protected final CertificateUtility _certificateUtility;

	protected final SMIMESigner _smimeSigner;

	protected final ReferenceDateTask referenceDateTask;

	private DispositionNotification _mdn;

	private MDNParameters _mdnParameters;

	private String _statusDescription;

	private XpMessage _xpMessage;

	private MessengerLog _messengerLog;

	private boolean _loadedFromMimePart;

	/** The human readable text of a received report. */
	private String _reportText;

	protected ASReport(final CertificateUtility certificateUtility, final SMIMESigner smimeSigner,
			final ReferenceDateTask referenceDateTask) {
		_certificateUtility = certificateUtility;
		_smimeSigner = smimeSigner;
		this.referenceDateTask = referenceDateTask;
	}

	/**
	 * Reads the received report from its MIME part: the multipart/report, directly or inside a
	 * multipart/signed, must hold a message/disposition-notification part. The first text/plain
	 * part becomes the report text.
	 */
	void init() throws MessagingException, ASException {
		_loadedFromMimePart = true;
		try {
			final MimeMultipart report = findReport(_mimePart);
			if (report != null) {
				for (int i = 0; i < report.getCount(); i++) {
					final BodyPart part = report.getBodyPart(i);
					final String type = part.getContentType() == null ? "text/plain"
							: new ContentType(part.getContentType()).getBaseType().toLowerCase();
					if (CONTENT_TYPE_DISPOSITION_NOTIFICATION.equals(type)) {
						try (InputStream in = part.getInputStream()) {
							_mdn = new DispositionNotification(in);
						}
					} else if ("text/plain".equals(type) && _reportText == null) {
						try (InputStream in = part.getInputStream()) {
							_reportText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
						}
					}
				}
			}
		} catch (final IOException e) {
			throw new ASException(44001, "The MDN could not be read.", e);
		}
		if (_mdn == null) {
			throw new ASException(44001, "The MDN holds no " + CONTENT_TYPE_DISPOSITION_NOTIFICATION + " part.");
		}
	}

	private static MimeMultipart findReport(final Part part) throws MessagingException, IOException {
		final Object content = part.getContent();
		if (!(content instanceof MimeMultipart)) {
			return null;
		}
		final MimeMultipart multipart = (MimeMultipart) content;
		if (new ContentType(multipart.getContentType()).match("multipart/report")) {
			return multipart;
		}
		for (int i = 0; i < multipart.getCount(); i++) {
			final MimeMultipart report = findReport(multipart.getBodyPart(i));
			if (report != null) {
				return report;
			}
		}
		return null;
	}

	public boolean isLoadedFromMimePart() {
		return _loadedFromMimePart;
	}

	/**
	 * Builds the multipart/report: the report text and the disposition notification. The part is
	 * signed when the partner asked for a pkcs7-signature receipt and the communication names a
	 * signature algorithm for MDNs. It carries the Message-Id of the report.
	 */
	protected MimeBodyPart prepareMimePart() throws MessagingException {
		final MimeMultipart report = new MimeMultipart(ASPackager.SUBTYPE_REPORT);

		final MimeBodyPart text = new MimeBodyPart();
		text.setText(getReportText(), "us-ascii");
		// setText drops the content headers; they are written back here because the part is
		// written without updateHeaders
		text.setHeader("Content-Type", "text/plain; charset=us-ascii");
		text.setHeader("Content-Transfer-Encoding", "7bit");
		report.addBodyPart(text);

		final MimeBodyPart notification = new MimeBodyPart();
		notification.setDataHandler(new DataHandler(new ByteArrayDataSource(
				_mdn.toString().getBytes(StandardCharsets.UTF_8), CONTENT_TYPE_DISPOSITION_NOTIFICATION)));
		notification.setHeader("Content-Type", CONTENT_TYPE_DISPOSITION_NOTIFICATION);
		notification.setHeader("Content-Transfer-Encoding", "7bit");
		report.addBodyPart(notification);

		MimeBodyPart part = new MimeBodyPart();
		part.setContent(report);
		part.setHeader("Content-Type", report.getContentType());

		final String signAlgorithm = getSignAlgorithm();
		if (signAlgorithm != null) {
			part = sign(part, signAlgorithm);
		}
		if (_messageId != null) {
			part.setHeader("Message-Id", _messageId.startsWith("<") ? _messageId : "<" + _messageId + ">");
		}
		return part;
	}

	private MimeBodyPart sign(final MimeBodyPart part, final String signAlgorithm) throws MessagingException {
		try {
			final SignCertInfo signCertInfo = _xpMessage.getCommunication().getPackagingSignKey();
			final MimeMultipart signed = _smimeSigner.createSignedMimeMessage(part, null,
					signCertInfo.getPrivateKey(), signCertInfo.getCertificateChain(), signAlgorithm, getTransferEncoding());
			final MimeBodyPart signedPart = new MimeBodyPart();
			signedPart.setContent(signed);
			signedPart.setHeader("Content-Type", signed.getContentType());
			if (_messengerLog != null) {
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_SMIME_SIGNATURE_CREATED_OK, _xpMessage.getDatabaseId(), " " + _certificateUtility.toUsingInfoText(
						signCertInfo.getCertificateChain()[0], signAlgorithm + " and certificate "));
			}
			return signedPart;
		} catch (final MessagingException e) {
			throw e;
		} catch (final Exception e) {
			throw new MessagingException("The MDN could not be signed: " + e.getMessage(), e);
		}
	}

	/**
	 * The signature algorithm for this report, or null for an unsigned one: a signed receipt must
	 * be requested with the pkcs7-signature protocol, and the MDN signature option of the
	 * communication (by default the business signature) must name an algorithm.
	 */
	private String getSignAlgorithm() {
		if (_mdnParameters == null || !_mdnParameters.isSignedReceiptProtocolRequired()
				|| _mdnParameters.getSignedReceiptProtocolValues() == null || _xpMessage == null
				|| _xpMessage.getCommunication() == null) {
			return null;
		}
		boolean pkcs7 = false;
		for (final String protocol : _mdnParameters.getSignedReceiptProtocolValues()) {
			pkcs7 |= MDNParameters.SIGNED_RECEIPT_PROTOCOL_PKCS7_SIGNATURE.equalsIgnoreCase(protocol);
		}
		if (!pkcs7) {
			return null;
		}
		String option;
		try {
			option = _xpMessage.getCommunication().getPackagingOptionValue(ASPackager.SMIME_MDN_SIGNATURE);
		} catch (final OptionNotFoundException e) {
			option = ASPackager.SAME_AS_BUSINESS_SIGNATURE;
		}
		if (ASPackager.SAME_AS_BUSINESS_SIGNATURE.equals(option)) {
			try {
				option = _xpMessage.getCommunication().getPackagingOptionValue(ASPackager.SIGN_MESSAGE);
			} catch (final OptionNotFoundException e) {
				return null;
			}
		}
		return ASPackager.getSignAlgorithm(option);
	}

	/**
	 * The human readable part of the report. For a received report this is its text/plain part.
	 */
	protected String getReportText() {
		return _reportText;
	}

	public abstract MimeBodyPart getReportMimePart() throws ASReportException;

	public DispositionNotification getMDN() {
		return _mdn;
	}

	public void setMDN(final DispositionNotification mdn) {
		_mdn = mdn;
	}

	public MDNParameters getMDNParameters() {
		return _mdnParameters;
	}

	public void setMDNParameters(final MDNParameters mdnParameters) {
		_mdnParameters = mdnParameters;
	}

	public String getStatusDescription() {
		return _statusDescription;
	}

	public void setStatusDescription(final String statusDescription) {
		_statusDescription = statusDescription;
	}

	public XpMessage getXpMessage() {
		return _xpMessage;
	}

	public void setXpMessage(final XpMessage xpMessage) {
		_xpMessage = xpMessage;
	}

	public void setMessengerLog(final MessengerLog messengerLog) {
		_messengerLog = messengerLog;
	}
}
