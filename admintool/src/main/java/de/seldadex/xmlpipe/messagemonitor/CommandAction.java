/*
 * Handles message monitor commands for one stored message. The message record is looked up by data
 * id, which is first resolved from the message id when the form holds -1. The request is then
 * dispatched on whichever command parameter is present. Viewing commands write the file or HTML
 * rendering straight into the response and return null. Every other command stores a title and a
 * list of HTML log lines as request attributes and forwards to "all". The signature check combines
 * findSignature, which picks a signature file by naming convention, guessAlgorithm, which reads
 * the algorithm from that name, and SignatureVerifier. All collaborators come in through setters
 * and are used without null checks, so they must be set before execute runs.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.resources.IResourcesResolver;
import de.seldadex.xmlpipe.messenger.resources.RequestAwareResourceResolver;
import de.seldadex.xmlpipe.messenger.service.IAdapterService;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.SignatureVerifier;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.struts.util.ResponseUtils;

/**
 * The CommandAction struts action
 *
 */
public class CommandAction extends XPStrutsAction {
	/**
	 * Request parameter names. execute tests them in a fixed order (view xml, retry, resend,
	 * delete, change adapter, view message), and only the first one present is handled.
	 */
	public static final String ACT_VIEW_MESSAGE = "viewmessage.x";
	public static final String ACT_VIEW_XML = "viewxml.x";
	public static final String ACT_MSG_RETRY = "retry.x";
	public static final String ACT_MSG_RESEND = "resend.x";
	public static final String ACT_MSG_DELETE = "delete.x";
	public static final String ACT_CHANGE_ADAPTER = "changeadapter.x";
	/**
	 * Request attribute names under which execute stores the list of HTML log lines and the page
	 * title before forwarding to "all".
	 */
	public static final String KEY_LOGENTRIES = "logentries";
	public static final String KEY_TITLE = "title";

	/**
	 * _audit records which user viewed which content; _log takes the diagnostic trace and warn
	 * output.
	 */
	private static Log _audit = LogFactory.getFactory().getInstance("Audit.CommandAction");
	private static Log _log = LogFactory.getFactory().getInstance("Messenger.CommandAction");

	/**
	 * the application resources file
	 */
	public static final PropertyMessageResources _applicationResources = XmlPipeAction._applicationResources;

	/** the inboundMessageQueue param */
	private IInboundMessageQueue _inboundMessageQueue;
	/** 
	 * the messages interface
	 */
	private IMessages _messages;
	/**
	 * the message data access object
	 */
	private IMessageDAO _messageDAO;
	
	/**
	 * Filled through the setters below; adapter changes go through _adapterService, and
	 * certificate output and S/MIME checks use the other two.
	 */
	private IAdapterService _adapterService;
	private CertificateUtility _certificateUtility;
	private SMIMEVerifier _smimeVerifier;

	/**
	 * Delegates for the retry, resend and delete commands; each returns the log lines that execute
	 * shows on the "all" page.
	 */
	private MessageDeleteAction _messageDeleteAction;
	private MessageResendAction _messageResendAction;
	private MessageRetryAction _messageRetryAction;

	/**
	 * Helper class to contain a result for signatures. It basically
	 * contains a envelope file and/or a file that should be used to
	 * verify the file.
	 */
	class SignatureInfo {
		/**
		 * Null when no signature file was found.
		 */
		File reference;
		/**
		 * Null when the algorithm could not be read from the signature file name.
		 */
		String algorithmId;
	}

	/**
	 * executes the given action
	 */
	@Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
		throws Exception {

		// The superclass runs first; its returned forward is ignored, and this method chooses its
		// own.
		super.execute(actionMapping, actionForm, request, response);

		DetailForm df = (DetailForm) actionForm;
		MessageInfo msg = null;
		// Default for forwarded pages; viewRawMessage replaces it with text/xml or text/plain when
		// it streams a file.
		response.setContentType("text/html");
		// first retrieve the message from the database
		try {
			// -1 means the form only carries the message id, so the data id is resolved through
			// the DAO and stored back in the form for the later steps.
			if (df.getMessageDataId() == -1) {
				df.setMessageDataId(_messageDAO.getMessageDataID(df.getMessageId()));
			}
			// msg can still be null here. Only the view-XML branch checks for that; the other
			// commands pass it on as it is.
			msg = _messageDAO.getMessageInfo(df.getMessageDataId());
		} catch (DbException se) {
			// A DbException from either lookup ends the request with an error page before any
			// command runs.
			ArrayList<String> log = new ArrayList<>();
			log.add("<font class=\"font\" id=\"errorBold\">"
				+ getMessage(_applicationResources, "messageMonitor_commandLog.could.not.get.message.information.from.database", se.getMessage())
				+ "</font>");
			request.setAttribute(KEY_TITLE, getMessage(_applicationResources, "messageMonitor_commandLog.command.error"));
			request.setAttribute(KEY_LOGENTRIES, log);
			return actionMapping.findForward("all");
		}

		// ACT_VIEW_XML is checked first, so it wins when several command parameters are sent
		// together.
		if (request.getParameter(ACT_VIEW_XML) != null) {
			if (msg == null) {
				List<String> log = new ArrayList<>();
				log.add("<font class=\"font\" id=\"errorBold\">"
					+ getMessage(_applicationResources, "messageMonitor_commandLog.unable.to.find.message.information.for.message.id", ResponseUtils.filter(df.getMessageId()))
					+ "</font>");
				request.setAttribute(KEY_TITLE, getMessage(_applicationResources, "messageMonitor_commandLog.command.error"));
				request.setAttribute(KEY_LOGENTRIES, log);
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return actionMapping.findForward("all");
			}
			// No viewMessage value means the payload is shown raw. The accepted values are
			// backendxml, transportEnv, xml, html and signature. Any other value reaches the
			// forward below with no title or log entries set.
			if (df.getViewMessage() == null) {
				viewRawMessage(response, new File[] { msg.getPayloadFile() }, request.getRemoteUser(), msg.getMessageId());
				// Returning null tells Struts the response has already been written, so no forward
				// is performed.
				return null;
			} else if (df.getViewMessage().equals("backendxml")) {
				// get the file that represent the xml data the backend received
				File xmlFile = new File(msg.getMessageFolder(), "xp_backendmessage.xml");
				viewRawMessage(response, new File[] { xmlFile }, request.getRemoteUser(), msg.getMessageId());
				return null;
			} else if (df.getViewMessage().equals("transportEnv")) {
				// viewRawMessage stops at the first candidate that exists, so headers.txt is only
				// streamed when packaging_envelope.xml is not found.
				viewRawMessage(response, new File[] {
					new File(msg.getMessageFolder(), "packaging_envelope.xml"),
					new File(msg.getMessageFolder(), "headers.txt") },
					request.getRemoteUser(), msg.getMessageId());
				return null;
			} else if (df.getViewMessage().equals("xml")) {
				viewRawMessage(response, new File[] { msg.getPayloadFile() }, request.getRemoteUser(), msg.getMessageId());
				return null;
			} else if (df.getViewMessage().equals("html")) {
				viewMessage(response, msg, request.getRemoteUser());
				return null;
			} else if (df.getViewMessage().equals("signature")) {
				request.setAttribute(KEY_TITLE,
						getMessage(_applicationResources, "messageMonitor_commandLog.signature.check.of.message", df.getMessageId()));
				// The signature check never writes to the response itself; its results are shown
				// as log lines on the "all" page.
				request.setAttribute(KEY_LOGENTRIES, checkSignature(df, msg));
				return actionMapping.findForward("all");
			}
			return actionMapping.findForward("all");
		} else if (request.getParameter(ACT_MSG_RETRY) != null) {
			request.setAttribute(KEY_TITLE, getMessage(_applicationResources, "messageMonitor_commandLog.retry.message", df.getMessageId()));
			// Each delegate gets the escaped message id, the possibly null record and the remote
			// user, and returns the lines to display.
			request.setAttribute(KEY_LOGENTRIES, _messageRetryAction.retryMessage(ResponseUtils.filter(df.getMessageId()), msg, request.getRemoteUser()));
			return actionMapping.findForward("all");
		} else if (request.getParameter(ACT_MSG_RESEND) != null) {
			request.setAttribute(KEY_TITLE, getMessage(_applicationResources, "messageMonitor_commandLog.resend.message", df.getMessageId()));
			request.setAttribute(KEY_LOGENTRIES, _messageResendAction.resendMessage(ResponseUtils.filter(df.getMessageId()), msg, request.getRemoteUser()));
			return actionMapping.findForward("all");
		} else if (request.getParameter(ACT_MSG_DELETE) != null) {
			request.setAttribute(KEY_TITLE, getMessage(_applicationResources, "messageMonitor_commandLog.delete.message", df.getMessageId()));
			request.setAttribute(KEY_LOGENTRIES, _messageDeleteAction.deleteMessage(ResponseUtils.filter(df.getMessageId()), msg, request.getRemoteUser()));
			return actionMapping.findForward("all");
		} else if (request.getParameter(ACT_CHANGE_ADAPTER) != null) {
			request.setAttribute(KEY_TITLE, getMessage(_applicationResources, "messageMonitor_commandLog.change.adapter.for.message", df.getMessageId()));
			// changeAdapter reads the target adapter from the form and returns the messages
			// collected during the change.
			request.setAttribute(KEY_LOGENTRIES, changeAdapter(df, request));
			return actionMapping.findForward("all");
		} else if (request.getParameter(ACT_VIEW_MESSAGE) != null) {
			// Same rendering as viewMessage "html". viewMessage handles a null record itself by
			// answering 404.
			viewMessage(response, msg, request.getRemoteUser());
			return null;
		} else {
			// no proper command given
			ArrayList<String> log = new ArrayList<>();
			log.add("<font class=\"font\" id=\"errorBold\">"
				+ getMessage(_applicationResources, "messageMonitor_commandLog.no.command.supplied")
				+ "</font>");
			request.setAttribute(KEY_TITLE, getMessage(_applicationResources, "messageMonitor_commandLog.command.error"));
			request.setAttribute(KEY_LOGENTRIES, log);
		}

		return actionMapping.findForward("all");
	}

	/**
	 * Shows the content of the xml file in the web browser. If the xml cannot be
	 * parsed it is treated as non xml and the content is shown as plain text.
	 *
	 * @param response the HTTP response.
	 * @param files    The xml files that should be shown.
	 * @param user     The name of the user that wants to view the raw content of the provided file. Only needed for logging purposes.
	 * @throws IOException If retrieving or sending the file to the client does not work.
	 */
	private void viewRawMessage(HttpServletResponse response, File[] files, String user, String messageId)
		throws IOException {
		// found serves two purposes: it ends the loop after the first file that was streamed, and
		// it decides below whether the "not available" text is printed.
		boolean found = false;
		for (int i = 0; i < files.length && !found; i++) {
			File usedPayloadFile = null;
			try {
				// _messages.findFile resolves the name inside the given folder. A
				// FileNotFoundException just moves on to the next candidate.
				usedPayloadFile = _messages.findFile(files[i].getParentFile(), files[i].getName());
			} catch (FileNotFoundException e) {
				continue;
			}
			if (usedPayloadFile != null && usedPayloadFile.exists()) {
				found = true;

				// The file is read twice. The first pass only parses it with StAX to the end to
				// decide the content type; any XMLStreamException switches the type to text/plain.
				response.setContentType("text/xml");
				/* lets check if the format is really xml, by parsing with stax */
				try (InputStream in = new TFileInputStream(usedPayloadFile)) {
					XMLInputFactory inputFactory = XMLInputFactory.newInstance();
					// DTD support and validation are off, so the trial parse neither processes
					// DTDs nor validates against them.
					inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
					inputFactory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
					XMLStreamReader streamReader = inputFactory.createXMLStreamReader(in);
					while (streamReader.hasNext()) {
						streamReader.next();
					}
				} catch (XMLStreamException e) {
					response.setContentType("text/plain");
				}
				// This second stream does the copy. The header below is set before the first
				// write, while the response is not yet committed.
				OutputStream out = response.getOutputStream();
				InputStream xmlIn = new TFileInputStream(usedPayloadFile);
				try {
				DtdFilterStream dfs = new DtdFilterStream(xmlIn);
				byte[] buffer = new byte[16 * 1024]; //16KB buffer size
				int length = 0;
				String headerKey = "Content-Disposition";
				// The download name is the message id plus an extension that follows the type
				// chosen above, e.g. id "M1" with a failed parse gives attachment "M1.txt".
				String headerValue = String.format("attachment; filename=\"%s\"",
					messageId + (response.getContentType().equals("text/xml") ? ".xml" : ".txt"));
				response.setHeader(headerKey, headerValue);
				// Copies through DtdFilterStream in 16 KB chunks until read returns -1; the
				// finally block closes the underlying file stream even if the copy fails.
				while ((length = dfs.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				dfs.close();
				} finally {
					xmlIn.close();
				}
				// The audit entry names the requested path, not the resolved file that was
				// actually streamed.
				_audit.info("User '" + user + "' viewed raw content of " + files[i].toString());

			} else {
				if (_log.isTraceEnabled()) {
					_log.trace("couldnt view file " + files[i].getParentFile() + File.separator + files[i].getName());
				}
			}
		}
		// getWriter is only reached when no file was streamed, so getOutputStream has not been
		// taken on this path; mixing the two on one response throws IllegalStateException.
		if (!found) {
			PrintWriter out = response.getWriter();
			out.println(getMessage(_applicationResources, "messageMonitor_commandLog.xml.file.is.not.available"));
		}
	}

	/**
	 * views a message that is archived for the given MessageInfo.
	 * @param response the HTTP response
	 * @param msg the message information object
	 * @param user the name of the user
	 * @throws IOException ...
	 */
	private void viewMessage(HttpServletResponse response, MessageInfo msg, String user) throws IOException {
		// A missing record or missing payload path answers with the "not available" text and
		// status 404.
		if (msg == null || msg.getPayloadFile() == null) {
			PrintWriter out = response.getWriter();
			out.println(getMessage(_applicationResources, "messageMonitor_commandLog.xml.file.is.not.available"));
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		// The check ignores case, so "payload.XML" goes on to the HTML transform while
		// "payload.bin" is streamed raw.
		if (!msg.getPayloadFile().getName().toLowerCase().endsWith(".xml")) {
			viewRawMessage(response, new File[] { msg.getPayloadFile() }, user, msg.getMessageId());
			return;
		}

		OutputStream out = response.getOutputStream();
		try {
			// _messages.transform writes the HTML rendering of the message into the response
			// stream; the audit entry is only written after it returns.
			_messages.transform(msg, out);
			_audit.warn("User '" + user + "' viewed HTML form of Message " + msg.getMessageId());

		} catch (FileNotFoundException fnfe) {
			_log.warn("couldnt view message file " + msg.getPayloadFile().getParentFile() + "/" + msg.getPayloadFile().getName());
			out.write(getMessage(_applicationResources, "messageMonitor_commandLog.xml.file.is.not.available").getBytes());
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		} catch (Exception e) {
			out.write(getMessage(_applicationResources, "messageMonitor_commandLog.problem.while.transforming.xml.to.html", e).getBytes());
			e.printStackTrace(new PrintWriter(out));
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		
	}

	/**
	 * changes the adapter of the provided message
	 *
	 * @param df the DetailForm containing information about the message
	 * @return success message entries
	 * @throws IOException ...
	 */
	private List<String> changeAdapter(DetailForm df, HttpServletRequest req) throws IOException {
		// The request-aware resolver collects the messages produced during the adapter change, and
		// those become the returned log lines.
		IResourcesResolver res = new RequestAwareResourceResolver(req);
		_adapterService.changeAdapter(req.getRemoteUser(), df.getMessageDataId(), df.getNewAdapterId(), df.getAdapter(), false, res);
		
		return res.getMessageLogs();
	}

	/**
	 * checks the signature if it matches
	 * 
	 * @param form the DetailForm containing information about the message
	 * @return log entries
	 */
	private ArrayList<String> checkSignature(DetailForm form, MessageInfo info) {
		// Builds HTML log lines in order: a header, then the payload lookup, the signature lookup,
		// the certificate details and the verdict. It returns early at the first missing file.
		// info must not be null here.
		String messageId = info.getMessageId();
		ArrayList<String> logs = new ArrayList<>();
		logs.add("<font class=\"font\" id=\"normal\">"
			+getMessage(_applicationResources, "messageMonitor_commandLog.checking.the.signature.of.the.message", messageId) + "</font>");
		File archiveFolder = info.getMessageFolder();
		File signature = null;
		File certificate = null;
		File payload=null;
		// For inbound messages the check prefers payload_org.xml next to the payload. If that is
		// missing, or the message is outbound, it falls back to the payload file itself.
		if (info.isInbound()) {
			try {
				payload = _messages.findFile(info.getPayloadFile().getParentFile(), "payload_org.xml");
			} catch (FileNotFoundException e) {
			}
		}
		try {
			if (payload == null)
				payload = _messages.findFile(info.getPayloadFile().getParentFile(), info.getPayloadFile().getName());
		} catch (FileNotFoundException fnfe) {
			logs.add("<font class=\"font\" id=\"error\">"
					+ getMessage(_applicationResources, "messageMonitor_commandLog.xml.file.is.not.available")
					+ "</font>");
			return logs;
		}
		// Without an archive folder only the header line is returned, with no signature verdict.
		if (archiveFolder != null) {
			SignatureInfo sigInfo = findSignature(archiveFolder, info);
			signature = sigInfo.reference;
			if (signature != null) {
				// check if we got a signature
				try {
					// The certificate is expected in the archive folder under the sender id plus
					// ".cer".
					certificate = _messages.findFile(archiveFolder, info.getSenderId() + ".cer");
				} catch (FileNotFoundException fnfe) {
					logs.add("<font class=\"font\" id=\"error\">"
							+ getMessage(_applicationResources, "messageMonitor_commandLog.certificate.not.found")
							+ "</font>");
					return logs;
				}
				// The signature must be a regular file. Otherwise "no signature file found" is
				// logged.
				if (signature != null && signature.isFile()) {
					// check the signature if we got something
					String signatureAlgorithm = sigInfo.algorithmId;
					// An unrecognised algorithm is logged as an error and verification is skipped,
					// but the lines collected so far are still returned.
					if (signatureAlgorithm == null || signatureAlgorithm.length() == 0) {
						logs.add("<font class=\"font\" id=\"error\">"
								+ getMessage(_applicationResources, "messageMonitor_commandLog.cannot.identify.the.used.signature.algorithm")
								+ "</font>");
					} else {
						logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.will.use.signature.algorihtm", signatureAlgorithm));
						try {
							// A SecurityException from building the verifier or from any later
							// step adds a "cannot verify" line and keeps the lines already added.
							SignatureVerifier sigVerifier = new SignatureVerifier(_smimeVerifier,payload, signature, certificate, signatureAlgorithm);
							// The pattern gives year, abbreviated month name and day, two spaces,
							// then the time and the zone, used for the validity dates below.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
							logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.checking.signature.using.the.certificate"));
							logs.add("&nbsp;&nbsp;&nbsp;&nbsp;"
									+ getMessage(_applicationResources, "messageMonitor_commandLog.subject",
											sigVerifier.getCertificate().getSubjectX500Principal().toString()));
							logs.add("&nbsp;&nbsp;&nbsp;&nbsp;"
									+ getMessage(_applicationResources, "messageMonitor_commandLog.issuer",
											sigVerifier.getCertificate().getIssuerDN().toString()));
							logs.add("&nbsp;&nbsp;&nbsp;&nbsp;"
									+ getMessage(_applicationResources, "messageMonitor_commandLog.valid.from",
											df.format(sigVerifier.getCertificate().getNotBefore())));
							logs.add("&nbsp;&nbsp;&nbsp;&nbsp;"
									+ getMessage(_applicationResources, "messageMonitor_commandLog.valid.to",
											df.format(sigVerifier.getCertificate().getNotAfter())));
							// The serial number is shown twice: as formatted by the certificate
							// utility, and in decimal.
							BigInteger serial = sigVerifier.getCertificate().getSerialNumber();
							logs.add("&nbsp;&nbsp;&nbsp;&nbsp;"
									+ getMessage(_applicationResources,
											"messageMonitor_commandLog.serialnumber", _certificateUtility.serialNr2String(serial))
									+ " (" + serial + ")");
							if (sigVerifier.verify()) {
								logs.add("<font class=\"font\" id=\"okBold\">"
										+ getMessage(_applicationResources, "messageMonitor_commandLog.signature.is.valid")
										+ "</font>");
							} else {
								logs.add("<font class=\"font\" id=\"errorBold\">"
										+ getMessage(_applicationResources, "messageMonitor_commandLog.signature.is.not.valid")
										+ "</font>");
							}
						} catch (de.seldadex.xmlpipe.security.SecurityException e) {
							logs.add("<font class=\"font\" id=\"error\">"
									+ getMessage(_applicationResources, "messageMonitor_commandLog.cannot.verify.signature", e.getMessage())
									+ "</font>");
						}
					}
				} else {
					logs.add("<font class=\"font\" id=\"error\">"
							+ getMessage(_applicationResources, "messageMonitor_commandLog.no.signature.file.found")
							+ "</font>");
					return logs;
				}
			} else {
				logs.add("<font class=\"font\" id=\"error\">"
						+ getMessage(_applicationResources, "messageMonitor_commandLog.no.signature.file.found")
						+ "</font>");
			}
		}
		return logs;
	}

	/**
	 * used to get a signature partner.
	 * 
	 * @param archiveFolder the folder where the archive files are stored
	 * @param info the message info object
	 * @return the information object as SignatureInfo, which can also be undefined if no signature could be found
	 */
	private SignatureInfo findSignature(File archiveFolder, MessageInfo info) {
		// Searches the archive folder for a signature file that belongs to the payload and returns
		// it with its guessed algorithm. The result fields stay null when nothing matches or the
		// search fails.
		SignatureInfo result = new SignatureInfo();
		File signature = null;
		File payloadFile = info.getPayloadFile();
		final String payloadFileName;
		if (payloadFile != null) {
			payloadFileName = payloadFile.getName();
		} else {
			payloadFileName = null;
		}
		try {
			// For payload "payload.xml" the filter accepts "payload.xml.p7s",
			// "payload.xml.p7smime" and "payload.xml.sha256.rsa", where the part between the name
			// and ".rsa" must be non-empty and have no dot. It rejects "payload.xml.rsa" (begin
			// 12, end 11) and "payload.xml.a.b.rsa". It accepts any ".sig" file whatever its name.
			File[] sigFiles = _messages.findFiles(archiveFolder, new FileFilter() {
				@Override
				public boolean accept(File f) {
					// Without a payload name no file is accepted, so the result stays empty.
					if (payloadFileName == null)
						return false;
					if (f.getName().equals(payloadFileName + ".p7s") || f.getName().equals(payloadFileName + ".p7smime")) {
						return true;
					} else if (f.getName().startsWith(payloadFileName) && f.getName().endsWith(".rsa")) {
						String filename = f.getName();
						int beginIndex = payloadFileName.length() + 1;
						int endIndex = filename.length() - ".rsa".length();
						if (endIndex > beginIndex && filename.substring(beginIndex, endIndex).indexOf('.') == -1)
							return true;
						else
							return false;
					} else if (f.getName().endsWith(".sig")) {
						return true;
					}
					return false;
				}
			});
			// When several files match, the first one in the array returned by findFiles is used.
			if (sigFiles.length > 0) {
				signature = sigFiles[0];
				result.algorithmId = guessAlgorithm(signature.getName());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		result.reference = signature;
		return result;
	}

	/**
	 * used to guess algorithm from name
	 * 
	 * @param name name of signature file
	 * @return algorithm to use
	 */
	private String guessAlgorithm(String name) {
		// Suffix rules: ".p7s" gives pkcs7 and ".p7smime" gives smime. For ".rsa" the
		// second-to-last dot part is used, e.g. "payload.xml.sha256.rsa" gives "sha256", and names
		// with fewer than three parts give null. For ".sig" the part between the previous dot and
		// ".sig" is used, e.g. "payload.xml.dsa.sig" gives "dsa". Any exception leaves null.
		String signatureAlgorithm = null;
		try {
			if (name.endsWith(".p7s")) {
				signatureAlgorithm = "pkcs7";
			} else if (name.endsWith(".p7smime")) {
				signatureAlgorithm = "smime";
			} else if (name.endsWith(".rsa")) {
				String[] fileNameParts = name.split("\\.");
				if (fileNameParts.length > 2) {
					signatureAlgorithm = fileNameParts[fileNameParts.length - 2];
				}
			} else {
				int extensionIndex = name.indexOf(".sig");
				int algoIndex = name.lastIndexOf(".", extensionIndex - 1);
				signatureAlgorithm = name.substring(algoIndex + 1, extensionIndex);
			}
		} catch (Exception e) {
		}
		return signatureAlgorithm;
	}
	
@Override
protected String getMessage(PropertyMessageResources pmr, String key) {
		// The result of the resource lookup is returned unchanged, so null can come back here,
		// unlike the overloads that take arguments.
		return pmr.getMessage(getLocale(), key);
	}

@Override
protected String getMessage(PropertyMessageResources pmr, String key, Object arg1) {
		// The one-, two- and three-argument forms fill the remaining slots with null and end in
		// the four-argument form.
		return getMessage(pmr, key, arg1, null);
	}

@Override
protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2) {
		return getMessage(pmr, key, arg1, arg2, null);
	}

@Override
protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3) {
		return getMessage(pmr, key, arg1, arg2, arg3, null);
	}

@Override
protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		// A null lookup result becomes an empty string, so callers can concatenate it into HTML
		// without a null check.
		String msg = pmr.getMessage(getLocale(), key, arg1, arg2, arg3, arg4);
		msg = msg == null ? "" : msg;
		return msg;
	}

protected String getMessage(PropertyMessageResources pmr, String key, Object[] args) {
		// A null array uses the key-only lookup, which can return null. A non-null array is passed
		// to the resources as it is, and a null result becomes an empty string.
		if (args == null) {
			return getMessage(pmr, key);
		} else {
			String msg = pmr.getMessage(getLocale(), key, args);
			msg = msg == null ? "" : msg;
			return msg;
		}
	}

	/**
	 * sets the inboundMessageQueue param
	 */
	public void setInboundMessageQueue(IInboundMessageQueue inboundMessageQueue) {
		_inboundMessageQueue = inboundMessageQueue;
	}

	/**
	 * sets the messages param
	 */
	public void setMessages(IMessages messages) {
		_messages = messages;
	}

	/**
	 * returns the inboundMessageQueue
	 */
	public IInboundMessageQueue getInboundMessageQueue() {
		return _inboundMessageQueue;
	}

	/**
	 * Required before execute, which uses the DAO to load every message.
	 */
	public void setMessageDAO(IMessageDAO messageDAO) {
		_messageDAO = messageDAO;
	}

	public void setMessageDeleteAction(MessageDeleteAction messageDeleteAction) {
		_messageDeleteAction = messageDeleteAction;
	}

	public void setMessageResendAction(MessageResendAction messageResendAction) {
		_messageResendAction = messageResendAction;
	}

	public void setMessageRetryAction(MessageRetryAction messageRetryAction) {
		_messageRetryAction = messageRetryAction;
	}

	public IAdapterService getAdapterService() {
		return _adapterService;
	}

	public void setAdapterService(IAdapterService adapterService) {
		_adapterService = adapterService;
	}

	public void setCertificateUtility(CertificateUtility certificateUtility) {
		_certificateUtility = certificateUtility;
	}

	/**
	 * @param smimeVerifier the smime verifier used to verify smime signature
	 */
	public void setSmimeVerifier(SMIMEVerifier smimeVerifier) {
		// Passed to each SignatureVerifier built in checkSignature.
		_smimeVerifier = smimeVerifier;
	}
}
