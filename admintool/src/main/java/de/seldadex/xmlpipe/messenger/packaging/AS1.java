package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.listener.IListenerManager;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ISyncReplyThreadGenerator;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.MessageDigestCalculator;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.IOUtil;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;

/**
 * AS1 Packager
 * 
 * <p>
 * Title: AS1 packager
 * </p>
 */
public class AS1
	extends
	ASPackager
{
	/** The packaging framework name. */
	public static final String PACKAGERNAME = "AS1";

	//Set of known options.
	private static final UIOption[] OPTIONS;
	static
	{
		//Option for requesting a MDN.
		UIOption requestMDN = UIOPTION_REQUEST_MDN;
		try
		{
			// The shared request-MDN option is cloned so that adding the extra value below does
			// not change the option seen by other packagers. If cloning fails, the shared option
			// is used as it is and "SMTP response" is not offered.
			requestMDN = UIOption.clone(new UIOption[] { UIOPTION_REQUEST_MDN })[0];
			// This added value must match the literal compared in needSmtpRespose exactly,
			// including case.
			requestMDN.setValues(requestMDN.getValues() + ","
				+ "SMTP response");
		}
		catch (CloneNotSupportedException e)
		{
		}

		//Option for setting the subject
		UIOption subject = new UIOption("packagingOption.as.subject",
			"/Subject", "string", "", "hilfe_header_subject",
			"packagingOption.as.subject",
			"packagingOption.agreement.help.as.subject",
			"packagingOption.profile.help.as.subject", UIOption.NONE);
		subject.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		//Option for getting the body.
		UIOption withBody = new UIOption("packagingOption.as.withbody",
			"/WithBody", "string", "", "hilfe_header_withbody",
			"packagingOption.as.withbody",
			"packagingOption.agreement.help.as.withbody",
			"packagingOption.profile.help.as.withbody", UIOption.NONE);
		withBody.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		//Option for mail client support
		UIOption mailClientSupport = new UIOption(
			"packagingOption.as.mail_client_support", "/MailClientSupport",
			"boolean", "", "hilfe_header_mailclientsupport",
			"packagingOption.as.mail_client_support",
			"packagingOption.agreement.help.as.mail_client_support",
			"packagingOption.profile.help.as.mail_client_support",
			UIOption.NONE);
		mailClientSupport.setVisibility(UIOption.VISIBILITY.INBOUND);

		OPTIONS = new UIOption[] { requestMDN, UIOPTION_SIGN,
			UIOPTION_COMPRESS, UIOPTION_ENCRYPT,
			UIOPTION_EXTENDED_ENCRYPTION_ALGORITHM,
			UIOPTION_DUPLICATE_ELIMINATION, subject, withBody,
			mailClientSupport };
	}

	/** Logger instance. */
	private static Log _log = new Log("Messenger.AS1Packager");

	/**
	 * Creates a new AS1 packager.
	 * 
	 * @see de.seldadex.xmlpipe.messenger.packaging.ASPackager#ASPackager(IMessengerConfig,
	 *      IListenerManager, IMessengerLog, IMDNDataDAO, IPasswordCrypt,
	 *      IKeystoreBean, IProfiles, IAgreements, IIdGenerator, IMessageDAO,
	 *      IReferenceDateTask, IFolders, IReceiveFromListener,
	 *      ISyncReplyThreadGenerator, ISchemataConfig,
	 *      IMessengerProperties, CertificateUtility, AS1ObjectFactory,
	 *      AS2ObjectFactory, AS3ObjectFactory, EbXml20UIOptions,
	 *      AS4UIOptions, SMIMECompressor, SMIMEEncrypter, SMIMESigner)
	 */
	public AS1(IMessengerConfig messengerConfig,
			IListenerManager listenerManager, IMessengerLog messengerLog,
			IMDNDataDAO mdnDataDAO, IPasswordCrypt passwordCrypt,
			IKeystoreBean keystore, IProfiles profiles,
			IAgreements agreements, IIdGenerator idGenerator,
			IMessageDAO messageDAO, IReferenceDateTask referenceDate,
			IFolders folders, IReceiveFromListener receiveFromListener,
			ISyncReplyThreadGenerator syncReplyThreadGenerator,
			ISchemataConfig schemataConfig,
			IMessengerProperties messengerProperties,
			CertificateUtility certificateUtility,
			AS1ObjectFactory as1ObjectFactory,
			AS2ObjectFactory as2ObjectFactory,
			AS3ObjectFactory as3ObjectFactory,
			EbXml20UIOptions ebXml20UIOptions, AS4UIOptions as4UIOptions,
			SMIMECompressor smimeCompressor, SMIMEEncrypter smimeEncrypter,
			SMIMESigner smimeSigner)
	{
		super(messengerConfig, listenerManager, messengerLog, mdnDataDAO,
			passwordCrypt, keystore, profiles, agreements, idGenerator,
			messageDAO, referenceDate, folders, receiveFromListener,
			syncReplyThreadGenerator, schemataConfig, messengerProperties,
			certificateUtility, as1ObjectFactory, as2ObjectFactory,
			as3ObjectFactory, ebXml20UIOptions, as4UIOptions,
			smimeCompressor, smimeEncrypter, smimeSigner);

		// Base class log output goes to the AS1 logger.
		super.setLogger(_log);
	}

	/**
	 * Stores the internal message structure to disk.
	 * <p>
	 * At first, the internal message structure is converted to an AS1
	 * compatible MIME structure.
	 * <p>
	 * After this, the message content is streamed into the message file and
	 * the "Content-Length" header is set to the total length of the file.
	 * <p>
	 * After that, the "From" header is set to the sender e-mail address.
	 * <p>
	 * Finally, the headers are saved into a separate file.
	 * 
	 * @see de.seldadex.xmlpipe.messenger.packaging.IPackager#storePrequeueingFormat(XpMessage,
	 *      File, File)
	 */
	@Override
	public void storePrequeueingFormat(XpMessage msg, File messageFile,
			File messageHeaderFile) throws PackagingException
	{
		// save current message
		_xpMessage = msg;

		// Both checks run before the try block, so their PackagingExceptions reach the caller
		// unwrapped, and the finally that closes attachment data sources does not run for them.
		checkMessageType();
		checkTransportValidity();

		try
		{
			// create AS1 message.
			createAS1Message();

			if (_log.isTraceEnabled())
			{
				_log.trace(msg, "AS1 Message created.");
			}

			// Copy content headers to message including message headers.
			InternetHeaders headers = _asMessage.getInternetHeaders();
			// Only the first Content-Disposition value is copied to the top-level headers.
			if (_asMessage.getMimePart().getHeader("Content-Disposition") != null
					&& _asMessage.getMimePart().getHeader(
						"Content-Disposition").length > 0)
			{
				headers.setHeader("Content-Disposition", _asMessage
					.getMimePart().getHeader("Content-Disposition")[0]);
			}

			try
			{
				// A missing or blank Subject option leaves the Subject header unset.
				String tmp = msg.getCommunication().getPackagingOptionValue(
					"/Subject");
				if (tmp.trim().length() > 0)
				{
					headers.setHeader("Subject", tmp);
				}
			}
			catch (OptionNotFoundException ex)
			{
			}

			OutputStream contentOutputStream = null;
			InputStream contentInputStream = null;

			// Create output stream for content ...
			try
			{
				// Non-multipart content is read decoded and is therefore
				// always base64 encoded again.
				String[] encoding = headers
					.getHeader("Content-Transfer-Encoding");
				String[] contentType = headers
					.getHeader("Content-Type");
				// Only the first value of each header is checked. Without a Content-Type header
				// this fails and ends as error 24002.
				if (contentType[0].startsWith("multipart/"))
				{
					contentOutputStream = new BufferedOutputStream(
						new FileOutputStream(messageFile));
				}
				else
				{
					// The header is changed before the file is written, so the stored headers
					// describe the encoded file.
					headers.setHeader("Content-Transfer-Encoding",
						"base64");
					contentOutputStream = new Base64Encoder(
						new BufferedOutputStream(new FileOutputStream(
							messageFile)));
				}

				// Multipart content is streamed through a helper MimeMessage
				// so that the multipart headers are generated.
				if (_asMessage.getMimePart().getContent() instanceof Multipart)
				{
					MimeMessage helpMessage = new MimeMessage((Session) null);
					helpMessage.setContent((Multipart) _asMessage
						.getMimePart().getContent());
					// saveChanges runs before the stream is read so that the multipart headers and
					// boundary are updated first.
					helpMessage.saveChanges();
					contentInputStream = helpMessage.getInputStream();
				}
				else
				{
					contentInputStream = _asMessage.getMimePart()
						.getInputStream();
				}

				if (_log.isTraceEnabled())
				{
					_log.trace(msg, "Storing message.");
				}

				// Create temp buffer.
				byte[] buffer = null;
				// The buffer size only changes the chunk size, not the output. For example, 5 MB
				// of content gets a 1 MiB (1048576-byte) buffer, and 200 KB gets a 64 KiB
				// (65536-byte) buffer.
				if (msg.getCurrentContentReference().length() >= 1048576L)
				{
					buffer = new byte[1048576];
				}
				else
				{
					buffer = new byte[65536];
				}
				int count = -1;

				// Copy content in chunks.
				while ((count = contentInputStream.read(buffer)) != -1)
				{
					contentOutputStream.write(buffer, 0, count);
				}
			}
			finally
			{
				// Both streams are closed here, before the file length is read for Content-Length,
				// so that buffered bytes have reached the file and the length covers the whole
				// encoded content.
				IOUtil.closeStreamQuietly(contentInputStream);
				IOUtil.closeStreamQuietly((Closeable) contentOutputStream);
			}

			// Set content length.
			headers.setHeader("Content-Length", ""
				+ messageFile.length());

			// set sender address to party id
			String senderLocalId = msg.getSenderLocalId();
			// The agreement's "E-Mail" party id of the sender wins. The messenger config is only a
			// fallback. If both are blank, the IllegalArgumentException is wrapped as error 24002
			// by the generic catch.
			String smtpFromAddress = msg.getAgreement().getPartyIdValue(
				senderLocalId, "E-Mail");
			if (StringUtils.isBlank(smtpFromAddress))
			{
				smtpFromAddress = getMessengerConfig().getSmtpFromAddress();
			}
			if (StringUtils.isBlank(smtpFromAddress))
			{
				throw new IllegalArgumentException(
					"SMTP from address was empty.");
			}

			// The address is set on both the AS message and the stored headers, so the saved
			// header file carries the same From.
			_asMessage.setFrom(smtpFromAddress);
			headers.setHeader("From", smtpFromAddress);

			// Save message header information.
			Map<String, String> headerMap = convertInternetHeadersToHashMap(headers);
			// The headers are stored with Java serialization as a Map of String to String, so
			// readers of this file must deserialize the same type.
			ObjectOutputStream oos = null;
			try
			{
				oos = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(messageHeaderFile)));
				oos.writeObject(headerMap);
			}
			finally
			{
				IOUtil.closeStreamQuietly(oos);
			}

			if (_log.isTraceEnabled())
			{
				_log.trace(msg, "Message successfully stored.");
			}
		}
		catch (ASException ase)
		{
			// Every failure maps to error 24002. ASException and DbException keep their own
			// message text.
			throw new PackagingException(
				24002, ase.getMessage(),
				ase);
		}
		catch (DbException dbe)
		{
			throw new PackagingException(
				24002, dbe.getMessage(),
				dbe);
		}
		catch (Exception e)
		{
			throw new PackagingException(
				24002, e);
		}
		finally
		{
			// close all attachment datasources
			if (_asMessage != null)
			{
				// Attachment data sources are closed on success and on failure.
				_asMessage.closeAllAttachmentDataSources();
			}
		}
	}

	/**
	 * Creates the AS1 message from _xpMessage.
	 * 
	 * @throws ASException
	 *             An AS exception
	 * @throws DbException
	 *             A db exception.
	 */
	private void createAS1Message() throws ASException, DbException
	{
		_asMessage = getAs1ObjectFactory().createAS1Message(_xpMessage);

		try
		{
			String withBody = _xpMessage.getCommunication()
				.getPackagingOptionValue("/WithBody");
			if (withBody.trim().length() > 0)
			{
				// Create new body and parts and set mime part.
				try
				{
					// With a non-blank WithBody option, the message becomes multipart/mixed: the
					// text part first, then the original AS1 part. Without the option, the part is
					// left unchanged.
					MimeBodyPart bp = new MimeBodyPart();
					bp.setText(withBody);
					MimeMultipart mp = new MimeMultipart("mixed");
					mp.addBodyPart(bp);
					mp.addBodyPart(_asMessage.getMimePart());
					MimeBodyPart bp2 = new MimeBodyPart();
					bp2.setContent(mp);
					// The Content-Type is copied from the multipart so that its boundary is
					// recorded on the wrapping part.
					bp2.setHeader("Content-Type", mp.getContentType());
					_asMessage.setMimePart(bp2);
				}
				catch (MessagingException e)
				{
					throw new ASException(-1, e);
				}
			}
		}
		catch (OptionNotFoundException e)
		{
		}

		//Get the address the MDN is to be sent to
		String smtpFromAddress = "";
		try
		{
			String senderLocalId = _xpMessage.getCommunication()
				.getSenderLocalId();
			// The address comes from the sender's profile, with the messenger config as fallback.
			// It is passed to prepareMessage. Any failure here, including a missing profile, ends
			// in an ASException with code -1.
			String employeesAddress = getProfiles().getProfileForLocalId(
				senderLocalId).getPartyIdValue("E-Mail");
			if (StringUtils.isNotBlank(employeesAddress))
			{
				smtpFromAddress = employeesAddress;
			}
			else
			{
				String fallbackFromAddress = getMessengerConfig()
					.getSmtpFromAddress();
				smtpFromAddress = fallbackFromAddress;
			}

			if (StringUtils.isBlank(smtpFromAddress))
			{
				// This exception is thrown inside the try, so the catch below logs it and wraps it
				// in a second ASException.
				throw new ASException(-1,
					"MDN to address was not set.");
			}
		}
		catch (Exception ex)
		{
			_log.error(_xpMessage, ex.getMessage());
			throw new ASException(-1, ex);
		}
		prepareMessage(smtpFromAddress);
	}

	/**
	 * Creates a digest calculator for the MIME part of the AS1 message.
	 * 
	 * @see ASPackager#createMessageDigestCalculator(java.lang.String)
	 */
	@Override
	protected MessageDigestCalculator createMessageDigestCalculator(
			String digestAlgorithm)
			throws de.seldadex.xmlpipe.security.SecurityException
	{
		// as this is AS1 always use the _asMessage.getMimePart().
		return new MessageDigestCalculator(_asMessage.getMimePart(),
			_includeHeaderInDigestCalculation, digestAlgorithm, true);
	}

	/**
	 * Returns the set of options that can be set in CPA and CPP documents
	 * for this packaging format.
	 * 
	 * @return Array of UIOptions
	 * 
	 * @see de.seldadex.xmlpipe.messenger.packaging.IPackager#getUIOptions()
	 */
	@Override
	public UIOption[] getUIOptions()
	{
		// This returns the shared static array itself, so changes to it affect every AS1 instance.
		return OPTIONS;
	}

	/**
	 * Evaluates the transmission response only if the AS message handles
	 * responses.
	 */
	@Override
	protected boolean preHandleTransmissionResponse(long msgId,
			ProviderResponse response)
	{
		// With no AS message, or one that does not handle responses, the response is treated as
		// accepted whatever its status.
		if (_asMessage == null || !_asMessage.isHandleResponse())
		{
			return true;
		}

		return !response.isFailed();
	}

	@Override
	protected boolean postHandleTransmissionResponse(long msgId,
			ProviderResponse response)
	{
		return true;
	}

	/**
	 * No acknowledgement is needed unless an SMTP response is requested.
	 */
	@Override
	protected boolean isNoAckNeeded(ICommunication comm)
			throws OptionNotFoundException
	{
		return !needSmtpRespose(comm);
	}

	/**
	 * Checks if the "SMTP response" is set in the packaging options
	 * of the communication.
	 * 
	 * @param comm
	 *            The used Communication
	 * @return True if smtp reponse is requested
	 */
	private boolean needSmtpRespose(ICommunication comm)
	{
		try
		{
			// The MDN option value must equal "SMTP response" exactly. A missing option counts as
			// not requested.
			return "SMTP response".equals(comm
				.getPackagingOptionValue("/RequestMDN"));
		}
		catch (OptionNotFoundException e)
		{
			return false;
		}
	}

	@Override
	protected boolean isAckRequired()
	{
		// An acknowledgement is also required when an SMTP response is requested, even if the base
		// class does not require one.
		return super.isAckRequired()
			|| needSmtpRespose(_xpMessage.getCommunication());
	}

	/**
	 * Test transport.
	 * 
	 * @throws PackagingException
	 *             If packaging fails.
	 * 
	 */
	private void checkTransportValidity() throws PackagingException
	{
		// AS1 only support email transport.
		String url = _xpMessage.getCommunication().getTransportURL()
			.toLowerCase();
		// The URL is lowercased first, so the scheme match ignores case. Only mailto: and smime:
		// pass.
		if (!(url.startsWith("mailto:") || url.startsWith("smime:")))
		{
			throw new PackagingException(
				24002,
				"AS1 packager only supports email transport.");
		}
	}

	/**
	 * Rejects ping messages.
	 * 
	 * @throws PackagingException
	 *             If the message is a ping.
	 */
	private void checkMessageType() throws PackagingException
	{
		// do not encode ping variants
		if ("PING".equals(_xpMessage.getMessageType())
				&& "callalor".equals(_xpMessage.getSchemaSet())
				&& "2.1".equals(_xpMessage.getMessageVersion()))
		{
			// Only this exact combination is rejected, with code 24001. A PING with another schema
			// set or version is packaged normally.
			throw new PackagingException(
				24001,
				"AS1 packager doesn't support pings");
		}
	}
}
