/*
 * Receives inbound AS2 requests: the stored request body is parsed as a MIME message and handed to
 * a new AS2Processor, which either consumes an incoming report or returns a report to answer with.
 * processRequest yields that ASReport (or null), processResult sends it, and handleException turns
 * any failure into an HTTP 500 answer. Replies go one of two ways: a synchronous one is written
 * into the open HTTP response, while an asynchronous one is written to an outbound work folder and
 * passed to the outbound queue. processSyncResponse feeds a partner's synchronous reply through
 * the same parsing path by first rebuilding it as a raw header-plus-body file.
 */
package de.seldadex.xmlpipe.listener;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.as.IAS2Object;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.LogManager;
import org.bouncycastle.mail.smime.util.SharedFileInputStream;
import org.springframework.util.FileSystemUtils;

public class AS2Listener extends AbstractMessageReceiver<ASReport> implements IMessageReceiver
{
	private static final String AS2_MESSAGING_IS_DISABLED = "AS2 messaging is disabled.";
	public static final String SERVICE_NAME = "AS2Listener";
	private static final String CONTENT_LENGTH = "Content-Length";
	/**
	 * Incremented only while the static logger below is built, so the logger name gets the suffix
	 * 1.
	 */
	private static int _processCount = 1;
	/**
	 * Shared by all instances; each processSyncResponse call takes the next value, so concurrent
	 * calls write to distinct temp files such as as2call-1 and as2call-2.
	 */
	private static final AtomicLong _callNumber = new AtomicLong(0);
	private static final Logger _log = LogManager.getLogger("Messenger.AS2Listener" + _processCount++);

	/**
	 * These characters build CRLF line endings when a raw message is rebuilt, and are stripped
	 * from header values when multi-line headers are switched off.
	 */
	private static final String HEADER_TAB = "\t";
	private static final String HEADER_CR = "\r";
	private static final String HEADER_LF = "\n";

	private final IASProcessorFactory _asProcessorFactory;

	private final ArchiveProcessor _archiveProcessor;
	private final MessengerLog _messengerLog;
	private final MessageDAO _messageDAO;
	private final OutboundQueue _outboundMessageQueue;
	private final IFolders _folders;
	private final MessengerConfig _messengerConfig;
	private final AS2ObjectFactory _as2ObjectFactory;
	private final MessageWorkDataDAO messageWorkDataDAO;

    public AS2Listener(final ActivationControl activationControl, final MessengerActivation activationProvider, final MaintenanceManager maintenanceManager, final ReferenceDateTask referenceDateTask, final IMessengerProperties messengerProperties, final IASProcessorFactory asProcessorFactory, final ArchiveProcessor archiveProcessor, final MessengerLog messengerLog, final MessageDAO messageDAO, final OutboundQueue outboundMessageQueue, final IFolders folders, final MessengerConfig messengerConfig, final AS2ObjectFactory as2ObjectFactory, final MetricsService metricsService, MessageWorkDataDAO messageWorkDataDAO) {
        super(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties, metricsService);
        this._asProcessorFactory = asProcessorFactory;
        this._archiveProcessor = archiveProcessor;
        this._messengerLog = messengerLog;
        this._messageDAO = messageDAO;
        this._outboundMessageQueue = outboundMessageQueue;
        this._folders = folders;
        this._messengerConfig = messengerConfig;
        this._as2ObjectFactory = as2ObjectFactory;
        this.messageWorkDataDAO = messageWorkDataDAO;
        initLog();
    }

    private synchronized void initLog()
	{
		_log.debug("new instance");
	}

	/**
	 * @see de.seldadex.xmlpipe.listener.AbstractMessageReceiver#getLogger()
	 */
	@Override
	protected Logger getLogger()
	{
		return _log;
	}

	/**
	 * @see de.seldadex.xmlpipe.listener.AbstractMessageReceiver#processRequest(de.seldadex.xmlpipe.listener.MessageRequest)
	 */
	@Override
	protected ASReport processRequest(final MessageRequest messageRequest) throws Exception
	{
		// Passes the request URL so the protocol can fall back to its scheme when the request
		// carries no protocol header.
		return processRequest(messageRequest, messageRequest.getRequestURL());
	}

	/**
	 * @see de.seldadex.xmlpipe.listener.AbstractMessageReceiver#processResult(Object, de.seldadex.xmlpipe.listener.MessageResponse)
	 */
	@Override
	protected void processResult(final ASReport result, final MessageResponse messageResponse) throws Exception
	{
		// check if it is a sync or async reply
		if (result.getMDNParameters().isSyncReplyRequested())
		{
			// A synchronous reply travels back on the still-open HTTP response; otherwise the
			// report is queued for separate delivery to the partner's async recipient address.
			sendSynchronousReply(result, messageResponse);
		}
		else
		{
			sendAsynchronousReply(result);
		}
	}

	/**
	 * @see de.seldadex.xmlpipe.listener.AbstractMessageReceiver#handleException(Throwable, de.seldadex.xmlpipe.listener.MessageResponse)
	 */
	@Override
	protected void handleException(final Throwable exception, final MessageResponse messageResponse) throws IOException
	{
		// The error text becomes both the status message and the body; getBytes uses the platform
		// default charset.
		final String result = "Error while receiving AS2 message: " + exception.toString();
		_log.error(result);
		messageResponse.setResult(500, result);
		final OutputStream os = messageResponse.getOutputStream();
		os.write(result.getBytes());
		os.flush();
	}

	/**
	 * @see de.seldadex.xmlpipe.messenger.AbstractRunnableService#isFeatureEnabled
	 */
	@Override
	protected boolean isFeatureEnabled() throws ActivationException
	{
		return activationProvider.isASxMessagingEnabled();
	}

	/**
	 * @see de.seldadex.xmlpipe.messenger.AbstractRunnableService#getMessengerExceptionText
	 */
	@Override
	protected String getMessengerExceptionText()
	{
		return AS2_MESSAGING_IS_DISABLED;
	}

	/**
	 * Returns null when the inbound object is a report, since a report is only consumed; otherwise
	 * returns the report produced for the incoming message.
	 */
	protected ASReport processRequest(final MessageRequest messageRequest, final String uri) throws ASException, IOException, MessagingException, DbException
	{
		ASReport response = null;

		// The shared stream lets MimeMessage read parts directly from the stored request file;
		// dispose in the inner finally releases that file even when parsing or processing throws.
		try (SharedFileInputStream sharedInputStream = new SharedFileInputStream(messageRequest.getRequestDataFile()))
		{
			try
			{
			final MimeMessage mimeMessage = new MimeMessage(null, sharedInputStream);

			String realProtocol = messageRequest.getHeader("X-inbound-protocol");

			String protocol = null;
			if (realProtocol != null)
			{
				protocol = realProtocol;
			}
			else
			{
				try
				{
					protocol = (new URI(uri)).getScheme().toUpperCase();
				}
				catch (Exception e)
				{
					protocol = "unknown";
				}
			}

			logUserInformation(mimeMessage);

			// always create a new Processor
			final AS2Processor processor = _asProcessorFactory.getAS2Processor();

			// The factory decides the object's kind; anything that is not an ASReport is handled
			// as an ASMessage.
			final IAS2Object as2Object = _as2ObjectFactory.createAS2Object(mimeMessage);

			if (as2Object instanceof ASReport)
			{
				processor.processReport((ASReport) as2Object, protocol);
			}
			else
			{
				// process message
				response = processor.processMessage((ASMessage) as2Object, protocol);
			}
			}
			finally
			{
				sharedInputStream.dispose();
			}
		}

		return response;
	}

	/**
	 * Processes the information passed as an AS2 SyncReply
	 *
	 * @param headers   map of headers from the 3rd party sync-response message
	 * @param dataBytes array of bytes from the 3rd party message
	 * @param protocol  inbound protocol
	 */
	public void processSyncResponse(final Map<String, String> headers, final byte[] dataBytes, final String protocol) throws Exception
	{
		// A fresh lock object per call is registered with putLock before processing and removed in
		// finally, so it never stays registered after a failure.
		final Object lock = new Object();
		final File tempStore = new File(_folders.getWorkInboundFolder(), "as2call-" + getCallNumber());
		try(final OutputStream out = new BufferedOutputStream(Files.newOutputStream(tempStore.toPath())))
		{
			// Rebuilds a raw MIME message: each header becomes "Name: value\r\n", then a blank
			// line separates the headers from the body, which is the layout MimeMessage parses in
			// processRequest.
			for (Map.Entry<String, String> header : headers.entrySet())
			{
				out.write((header.getKey() + ": " + header.getValue() + HEADER_CR + HEADER_LF).getBytes());
			}
			out.write((HEADER_CR + HEADER_LF).getBytes());
			out.write(dataBytes);
			// Closing here flushes the buffer before processRequest reads the file; the later
			// close from try-with-resources does no further harm.
			out.close();

			putLock(lock);
			// The empty header map means no X-inbound-protocol header, so the protocol arrives
			// through the dummy URI's scheme, e.g. "http" becomes "HTTP".
			final MessageRequest messageRequest = new MessageRequest(tempStore, new HashMap<>(0));
			final ASReport response = processRequest(messageRequest, protocol + "://dummy");
			// A sync response arrives with no channel back to the partner, so any report it
			// produces can only be logged.
			if (response != null)
			{
				_log.warn("Processing of Sync-Response created another response. unable to deliver it !");
			}
		}
		catch (ASException e)
		{
			_log.fatal("SyncResponse could not be processed:" + e.getMessage());
			throw e;
		}
		catch (IOException e)
		{
			_log.fatal("SyncResponse could not be processed:" + e);
			throw e;
		}
		catch (Exception e)
		{
			_log.error("error while processing sync response", e);
			throw e;
		}
		finally
		{
			removeLock(lock);
			// The temp file is removed on every path, success or failure.
			FileUtils.deleteQuietly(tempStore);
		}
	}

	/**
	 * Sends an "original" synchronous AS2-Reply back to the partner.
	 *
	 * @param report a <tt>{@link ASReport ASReport}</tt> object
	 * @param messageResponse a <tt>{@link MessageResponse MessageResponse}</tt> object
	 */
	private void sendSynchronousReply(final ASReport report, final MessageResponse messageResponse)
	{
		_log.debug("Sending synchronous response");

		// The send attempt is logged before anything is written, so the database log shows it even
		// when building the reply fails.
		_messengerLog.log2db(LogMessageDAO.LOG_ACK_SEND_TRY, report.getXpMessage().getDatabaseId(), "Sync Response");

		try
		{
			final MimeBodyPart reply = report.getMimePart();
			final Enumeration<Header> headers = reply.getAllHeaders();
			while (headers.hasMoreElements() == true)
			{
				final Header header = headers.nextElement();

				final String name = header.getName();
				String headerValue = header.getValue();

				//multiline headervalues are supported by RFC 822, but not by all products used on partner site
				//so all cr, lf and tab characters are removed from headervalues
				if (_messengerConfig.isHttpMultiLineUse() != true)
				{
					final StringBuilder value = new StringBuilder(headerValue);
					int index;
					while ((index = value.indexOf(HEADER_CR)) != -1)
					{
						value.deleteCharAt(index);
					}
					while ((index = value.indexOf(HEADER_LF)) != -1)
					{
						value.deleteCharAt(index);
					}
					while ((index = value.indexOf(HEADER_TAB)) != -1)
					{
						value.deleteCharAt(index);
					}

					headerValue = value.toString();
				}

				messageResponse.addHeader(name, headerValue);
			}

			// The body is copied byte by byte into the response; getDataSize then counts those
			// bytes, so Content-Length must be set after this loop.
			try (final InputStream in = reply.getInputStream())
			{
				int temp = -1;
				while ((temp = in.read()) != -1)
				{
					messageResponse.write(temp);
				}
			}

			messageResponse.addHeader(CONTENT_LENGTH, String.valueOf(messageResponse.getDataSize()));

			_messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_OUTBOUND_COMPLETED, report.getXpMessage().getDatabaseId(), "For message: " + report.getMDN().getOriginalMessageID(), report.getMDN().getOriginalMessageID(), report.getXpMessage().getReferenceDatabaseId(), true);

			try
			{
				// The work folder is deleted only if its upload succeeds; on DbException it stays
				// on disk, and archiving and the status update still run.
				messageWorkDataDAO.uploadDirectoryToDB(report.getXpMessage().getDatabaseId(), report.getXpMessage().getCurrentContentReferenceFolder());
				FileSystemUtils.deleteRecursively(report.getXpMessage().getCurrentContentReferenceFolder());
			}
			catch (DbException e)
			{
				_log.error("Couldn't upload message folder for %s to database: %s".formatted(report.getXpMessage().getDatabaseId(), e.getMessage()));
			}


			// Archiving and the OK status run only if every earlier step succeeded; any exception
			// skips both and leaves the status unchanged here.
			_archiveProcessor.sendFilesToArchive(report.getXpMessage().getDatabaseId(), false);

			_messageDAO.updateMessageStatus(report.getXpMessage().getDatabaseId(), report.getXpMessage().getMessageId(), MessageDAO.MSTATUS_OK);

		}
		catch (Exception e)
		{
			_log.error("Error while creating sync reply. ", e);

			// set error status in header
			messageResponse.addHeader("X-Result-Code", String.valueOf(400));

		}
	}

	/**
	 * Sends an "original" asynchronous AS2 reply info into a queue.
	 *
	 * @param report a <tt>{@link ASReport ASReport}</tt> object
	 */
	private void sendAsynchronousReply(final ASReport report)
	{

		report.getXpMessage().setProtocol(report.getMDNParameters().getAsyncMDNRecipient().split(":")[0].toUpperCase());

		// MDNs over HTTP are packaged as AS2, all others as AS1
		final boolean overHTTP = report.getMDNParameters().getAsyncMDNRecipient().split(":")[0].toUpperCase().startsWith("HTTP");

		if (overHTTP)
		{
			report.getXpMessage().setMessagePackaging("AS2");
		}
		else
		{
			report.getXpMessage().setMessagePackaging("AS1");
		}

		//send to outbound queue , async reply

		//create message and header files
		final File work = new File(_folders.getWorkOutboundFolder(), String.valueOf(report.getXpMessage().getDatabaseId()));
		// One folder per message database id holds the raw body and its serialized header map for
		// the outbound queue.
		work.mkdirs();

		final File messageFile = new File(work, "xp_message.dat");
		final File messageHeaderFile = new File(work, "xp_message_header.dat");

		final MimeBodyPart response = report.getMimePart();

		// xp_message.dat receives the raw body bytes; xp_message_header.dat receives the headers
		// as a Java-serialized HashMap.
		try(final OutputStream messageOut = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()));
			final OutputStream headersOut = new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath()));
			final InputStream in = response.getInputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(headersOut))
		{
			in.transferTo(messageOut);
			messageOut.flush();

			// Content-Length is added only after the body file is complete, so it carries the
			// final byte count and is included in the serialized header map.
			response.addHeader(CONTENT_LENGTH, "" + messageFile.length());

			final HashMap<String, String> headerMap = convertInternetHeadersToHashMap(response.getAllHeaders());

			oos.writeObject(headerMap);

			_log.debug("Sending Async response");

			if (report.getXpMessage().getAdapterId() == null)
			{
				// A message with no adapter gets the fixed id "NullAdapter".
				report.getXpMessage().setAdapterId("NullAdapter");
			}


			final XpMessage xpMessage = report.getXpMessage();

			String destinationUri = report.getMDNParameters().getAsyncMDNRecipient();
			xpMessage.setDestinationUrl(destinationUri);
			// The destination is the partner's async recipient address. Any failure in this block
			// is logged and swallowed, so processResult still returns normally.
			_outboundMessageQueue.deliverMessageToPartner(report.getXpMessage());
		}
		catch (final Exception e)
		{
			_log.fatal("Unable send send asynchonous reply", e);
		}
	}

	private long getCallNumber()
	{
		return _callNumber.incrementAndGet();
	}

	/**
	 * This method is used to convert mail headers into a standard
	 * HashMap.<br>
	 * This is used by the Message Queue for async replies.
	 *
	 * @param headersEnum a <tt>{@link Enumeration Enumeration}</tt> object
	 * @return a {@link HashMap HashMap} with the converted mail headers
	 */
	protected HashMap<String, String> convertInternetHeadersToHashMap(final Enumeration<?> headersEnum)
	{
		// Headers with the same name collapse into one entry, and the last value read wins.
		final HashMap<String, String> result = new HashMap<>();
		while (headersEnum.hasMoreElements())
		{
			final Header header = (Header) headersEnum.nextElement();

			final String value = header.getValue();
			result.put(header.getName(), value);
		}
		return result;
	}

	/**
	 * @see de.seldadex.xmlpipe.listener.IMessageReceiver#getServiceName()
	 */
	@Override
	public String getServiceName()
	{
		// Returns the fixed name "AS2Listener".
		return SERVICE_NAME;
	}
}
