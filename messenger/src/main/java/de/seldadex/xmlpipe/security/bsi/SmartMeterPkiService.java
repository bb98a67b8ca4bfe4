/*
 * Requests certificates from configured Smart Meter PKI Sub-CA servers over SOAP. At construction,
 * numbered server entries are read from the messenger configuration into a name-sorted map, which
 * the lookup methods then serve. A certificate request is wrapped into a JAXB envelope,
 * marshalled, and turned into a SOAP message with its MIME headers. It is then written to a
 * temporary file and posted through the HTTP provider with client-certificate authentication. The
 * reply is unmarshalled back into an envelope, and its first body element decides between
 * returning the issued certificates and throwing SmartMeterPkiException.
 */
package de.seldadex.xmlpipe.security.bsi;

import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.Body;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.CallbackIndicatorType;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.CertType;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.CertificateSequenceType;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.Envelope;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.Header;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.ObjectFactory;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.RequestCertificateReq;
import de.seldadex.xmlpipe.jaxb.smartmeterpki.RequestCertificateRes;
import de.seldadex.xmlpipe.messenger.transport.HttpProvider;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.messenger.transport.TransportException;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.output.XmlStreamWriter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmartMeterPkiService {
	private static final Logger LOG = LogManager.getLogger("Messenger.SmartMeterPkiService");
	private static final String CONFIG_PREFIX = "de.bund.bsi.smartmeterpki.subca.";

	private final MessengerConfig messengerConfig;
	private final JAXBContext jaxbContext;
	private final ObjectFactory objectFactory;
	private final MessageFactory messageFactory;
	private final HttpProvider httpProvider;
	private final TempFileCreator tempFileCreator;
	/**
	 * Server entries keyed by name; filled once in the constructor and only read by this class
	 * afterwards.
	 */
	private final SortedMap<String, SmartMeterPkiServer> smartMeterPkiServers;

	public SmartMeterPkiService(final MessengerConfig messengerConfig, final JAXBContext jaxbContext,
			final ObjectFactory objectFactory, final MessageFactory messageFactory,
			final HttpProvider httpProvider, final TempFileCreator tempFileCreator) {
		this.messengerConfig = messengerConfig;
		this.jaxbContext = jaxbContext;
		this.objectFactory = objectFactory;
		this.messageFactory = messageFactory;
		this.httpProvider = httpProvider;
		this.tempFileCreator = tempFileCreator;

		// Must come after messengerConfig is assigned, because the scan reads its properties
		// through that field.
		this.smartMeterPkiServers = readAllServerConfigurations();
	}

	/**
	 * Get the names of all SMART Meter PKI servers.
	 *
	 * @return Sorted set of server names.
	 */
	public SortedSet<String> getAllServerNames() {
		// Returns a fresh copy, so callers cannot change the server map through the returned set.
		return new TreeSet<>(smartMeterPkiServers.keySet());
	}

	/**
	 * Get {@link SmartMeterPkiServer} by its name.
	 *
	 * @param name
	 *            Name of the Server
	 * @return SmartMeterPkiServer or {@link Optional#empty()}, if no server is found.
	 */
	public Optional<SmartMeterPkiServer> getSmartMeterPkiServer(final String name) {
		// An unknown name yields Optional.empty() instead of null.
		return Optional.ofNullable(smartMeterPkiServers.get(name));
	}

	/**
	 * Probes entries 1, 2, 3 and so on, and stops at the first index that adds no new server. That
	 * happens on a missing name or url, an invalid URI, or a name already taken, because put then
	 * replaces the entry without growing the map. Example: entries 1 and 2 are valid and entry 3
	 * is absent; after index 3 the map holds 2 servers, 2 != 3, so the loop ends and a valid entry
	 * 4 is never read.
	 */
	private SortedMap<String, SmartMeterPkiServer> readAllServerConfigurations() {
		SortedMap<String, SmartMeterPkiServer> servers = new TreeMap<>();
		int index = 0;
		do {
			index++;
			fetchServerConfiguration(index).ifPresent(server -> servers.put(server.getName(), server));
		} while (servers.size() == index);
		return servers;
	}

	/**
	 * Reads the '<prefix><index>.name' and '.url' properties. Both must be present; a URL that
	 * does not parse as a URI is logged and treated like a missing entry.
	 */
	private Optional<SmartMeterPkiServer> fetchServerConfiguration(int index) {
		String name = messengerConfig.getProperty(CONFIG_PREFIX + index + ".name");
		String url = messengerConfig.getProperty(CONFIG_PREFIX + index + ".url");

		if (name != null && url != null) {
			try {
				SmartMeterPkiServer server = new SmartMeterPkiServer(name, new URI(url));
				LOG.trace("SmartMeterPkiServer {} added", name);
				return Optional.of(server);
			} catch (URISyntaxException e) {
				LOG.warn("SmartMeterPkiServer {} entry has invalid URI. {}", name, e.getMessage());
			}
		}
		return Optional.empty();
	}

	/**
	 * Send a certificate request to a Sub-CA.
	 *
	 * @param smartMeterPkiServer
	 *            {@link SmartMeterPkiServer} information to send request to.
	 * @param bdewCertificateRequest
	 *            BDEW certificate request
	 * @param certificateChain
	 *            Own/home certificate chain for the client authentication
	 * @param privateKey
	 *            Own/home private key for client authentication
	 * @throws SmartMeterPkiException
	 *             If an error occurred on certificate request
	 * @return The certificates returned by the Sub-CA.
	 */
	public List<byte[]> requestCertificate(final SmartMeterPkiServer smartMeterPkiServer,
			final byte[] bdewCertificateRequest, final X509Certificate[] certificateChain,
			final PrivateKey privateKey) throws SmartMeterPkiException {
		// The body holds the BDEW request bytes unchanged, with callbacks marked as not possible;
		// the header carries the EMT certificate type.
		RequestCertificateReq requestCertificateReq = objectFactory.createRequestCertificateReq();
		requestCertificateReq.setCallbackIndicator(CallbackIndicatorType.CALLBACK_NOT_POSSIBLE);
		requestCertificateReq.setCertReq(bdewCertificateRequest);
		Header header = objectFactory.createHeader();
		header.getAny().add(objectFactory.createCertType(CertType.EMT));
		Body body = objectFactory.createBody();
		body.getAny().add(requestCertificateReq);
		Envelope envelope = objectFactory.createEnvelope();
		envelope.setHeader(header);
		envelope.setBody(body);

		try {
			SOAPMessage soapMessage = convertToSOAP(envelope, "RequestCertificate");
			// These properties affect the output of writeTo below, so they must be set before the
			// message is written to the file.
			soapMessage.setProperty("jakarta.xml.soap.character-set-encoding", "UTF-8");
			// Write `<?xml version="1.0" ?>` at the beginning of the document
			soapMessage.setProperty("jakarta.xml.soap.write-xml-declaration", "true");
			// Copies the message's MIME headers, including the Content-Type and SOAPAction set in
			// convertToSOAP, so the HTTP provider sends them with the request.
			HashMap<String, String> headers = convertHeaders(soapMessage.getMimeHeaders());

			// sendData takes a file and its length, so the message is staged in a temporary file;
			// the inner finally deletes it on every path once it exists.
			File content = tempFileCreator.createTempFile("smart-meter-pki", ".soap");
			try {
				try (OutputStream outputStream = Files.newOutputStream(content.toPath())) {
					soapMessage.writeTo(outputStream);
				}

				// Posts the file to the server's URI, authenticating with the given certificate
				// chain and private key.
				ProviderResponse providerResponse = this.httpProvider.sendData(content, Files.size(content.toPath()),
						"text/xml; charset=\"utf-8\"", headers, smartMeterPkiServer.getUri(), certificateChain,
						privateKey, null, null, 60);
				byte[] responseMessage = providerResponse.getResponseMessage();
				// On a failed transport result, the raw response body is decoded as UTF-8 and
				// becomes the exception message.
				if (providerResponse.isFailed()) {
					throw new SmartMeterPkiException(
							"Error occurred while sending certificate request: " + new String(responseMessage, StandardCharsets.UTF_8));
				} else {
					JAXBElement<Envelope> envelopeJAXBElement = unmarshal(responseMessage);
					Envelope responseEnvelope = envelopeJAXBElement.getValue();
					List<Object> bodyElements = responseEnvelope.getBody().getAny();
					// Only the first body element is inspected. Unless it is a
					// RequestCertificateRes, control falls through to the parse error below.
					if (!bodyElements.isEmpty()) {
						Optional<Object> fistElement = bodyElements.stream().findFirst();
						if (fistElement.isPresent() && fistElement.get() instanceof RequestCertificateRes requestCertificateRes) {
							RequestCertificateRes.RequestCertificateResReturnCode returnCode = requestCertificateRes.getReturnCode();
							switch (returnCode) {
							case OK_CERT_AVAILABLE:
								CertificateSequenceType certificateSeq = requestCertificateRes.getCertificateSeq();
								// Returns an unmodifiable copy of the issued certificates, each as
								// a byte array.
								return List.copyOf(certificateSeq.getCertificate());
							default:
								// Any other return code counts as a refusal; both the code and the
								// Sub-CA's message go into the exception.
								String returnCodeMessage = requestCertificateRes.getReturnCodeMessage();
								throw new SmartMeterPkiException(
										"SubCA refuses certificate request with return code '%s' and message '%s'.".formatted(returnCode,
												returnCodeMessage));
							}
						}
					}
					// Reached for an empty body or for a first element of another type.
					throw new SmartMeterPkiException(
							"Could not parse the response: " + new String(responseMessage, StandardCharsets.UTF_8));
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag before converting the exception, so callers further
				// up can still see the interruption.
				Thread.currentThread().interrupt();
				throw new SmartMeterPkiException("Could not send certificate request to Sub-CA.", e);
			} finally {
				try {
					// A failed delete is only logged, so it never replaces the request's result or
					// exception.
					this.tempFileCreator.deleteFile(content);
				} catch (IOException e) {
					LOG.warn("Could not delete temporary file {}", content.getAbsolutePath(), e);
				}
			}
		} catch (TransportException | SOAPException | IOException | JAXBException e) {
			// Folds transport, SOAP, I/O and JAXB failures into the single checked exception the
			// method declares. This includes stream errors rethrown by unmarshal.
			throw new SmartMeterPkiException("Could not send certificate request to Sub-CA.", e);
		}
	}

	/**
	 * If a header name occurs more than once, the last value read wins, because put overwrites.
	 */
	private HashMap<String, String> convertHeaders(final MimeHeaders headers) {
		HashMap<String, String> hashMap = new HashMap<>();
		headers.getAllHeaders()
				.forEachRemaining(mimeHeader -> hashMap.put(mimeHeader.getName(), mimeHeader.getValue()));
		return hashMap;
	}

	/**
	 * Marshals the envelope to bytes and parses them back through the MessageFactory, so the
	 * resulting SOAPMessage carries the given MIME headers.
	 */
	private SOAPMessage convertToSOAP(final Envelope envelope, final String soapAction)
			throws SOAPException, IOException, JAXBException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		marshal(envelope, byteStream);
		byte[] contentArray = byteStream.toByteArray();

		InputStream inputStream = new ByteArrayInputStream(contentArray);
		MimeHeaders mimeHeaders = new MimeHeaders();
		mimeHeaders.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
		// SOAPAction is the required field in HTTP Header. This is mandatory for the SOAP messages.
		mimeHeaders.setHeader("SOAPAction", soapAction);
		return messageFactory.createMessage(mimeHeaders, inputStream);
	}

	private void marshal(final Envelope envelope, final OutputStream outputStream) throws JAXBException, IOException {
		Marshaller marshaller = jaxbContext.createMarshaller();
		// The commons-io XmlStreamWriter chooses the byte encoding from the XML declaration the
		// marshaller writes.
		marshaller.marshal(envelope, XmlStreamWriter.builder().setOutputStream(outputStream).get());
	}

	private JAXBElement<Envelope> unmarshal(final byte[] message) throws JAXBException {
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// Responses are parsed without DTDs and external entities
		XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(new ByteArrayInputStream(message));
			// Unmarshalling against Envelope.class yields a JAXBElement whatever the root
			// element's name is.
			return unmarshaller.unmarshal(xmlStreamReader, Envelope.class);
		} catch (XMLStreamException e) {
			// Wrapped so that requestCertificate handles stream errors together with the other
			// JAXB failures.
			throw new JAXBException(e);
		}
	}
}
