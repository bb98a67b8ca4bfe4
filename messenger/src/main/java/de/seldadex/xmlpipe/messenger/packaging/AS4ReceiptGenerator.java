/*
 * Builds the receipt reply for an incoming AS4 user message. generateReceipt reads the incoming
 * envelope through the XPath helper and picks a receipt body. It wraps that body in a fresh SOAP
 * envelope carrying a new message id, the reference date and a pointer back to the original
 * message id, then hands it to the JAXB-to-SOAP converter. When the incoming message carries
 * XML-signature references, the receipt lists them as non-repudiation information; otherwise it
 * echoes the whole UserMessage.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.jaxb.as4.Body;
import de.seldadex.xmlpipe.jaxb.as4.Envelope;
import de.seldadex.xmlpipe.jaxb.as4.Header;
import de.seldadex.xmlpipe.jaxb.as4.MessageInfo;
import de.seldadex.xmlpipe.jaxb.as4.MessagePartNRInformation;
import de.seldadex.xmlpipe.jaxb.as4.Messaging;
import de.seldadex.xmlpipe.jaxb.as4.NonRepudiationInformation;
import de.seldadex.xmlpipe.jaxb.as4.ObjectFactory;
import de.seldadex.xmlpipe.jaxb.as4.Receipt;
import de.seldadex.xmlpipe.jaxb.as4.Reference;
import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;
import de.seldadex.xmlpipe.jaxb.as4.UserMessage;
import de.seldadex.xmlpipe.listener.AS4ProcessorHelper;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.util.Date;

import jakarta.xml.soap.SOAPMessage;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible to create the AS4 receipt for different type of AS4 messages
 */
public class AS4ReceiptGenerator
{
	private final IdGenerator _idGenerator;
	private final ReferenceDateTask referenceDateTask;
	private final AS4ProcessorHelper _as4ProcessorHelper;
	private final ObjectFactory _as4ObjectFactory;
	private final JAXBContext _as4JAXBContext;
	private final JAXBToSOAPConverter _jaxbToSOAPConverter;

	public AS4ReceiptGenerator(IdGenerator idGenerator, ReferenceDateTask referenceDateTask, AS4ProcessorHelper as4ProcessorHelper, ObjectFactory as4ObjectFactory, JAXBContext as4JAXBContext, JAXBToSOAPConverter jaxbToSOAPConverter)
	{

		_idGenerator = idGenerator;
		this.referenceDateTask = referenceDateTask;
		_as4ProcessorHelper = as4ProcessorHelper;
		_as4ObjectFactory = as4ObjectFactory;
		_as4JAXBContext = as4JAXBContext;
		_jaxbToSOAPConverter = jaxbToSOAPConverter;
	}

	public SOAPMessage generateReceipt(final Node refMessageEnvelope)
			throws JAXBException, PackagingException, XPathExpressionException
	{
		// Collected first because their presence decides the receipt type below; a null or empty
		// result selects the UserMessage branch.
		NodeList signatureDsigReferences = _as4ProcessorHelper
				.evalXPathToNodeList(refMessageEnvelope, AS4ProcessorHelper.SIGNATURE_DSIG_REFERENCE);
		Receipt receipt = null;
		String refMessageId = _as4ProcessorHelper.evalXPath(refMessageEnvelope, AS4ProcessorHelper.USER_MESSAGE_MSGID);
		// The receipt gets its own new id, while refMessageId links it to the message being
		// acknowledged.
		String receiptMessageId = _idGenerator.generateMessageId();
		Date timestamp = referenceDateTask.getReferenceDate();

		if (signatureDsigReferences != null && signatureDsigReferences.getLength() > 0)
		{
			// For example, a signed message with three ds:Reference elements yields one
			// NonRepudiationInformation holding three MessagePartNRInformation entries, in the
			// order the XPath returned them.
			receipt = createNRReceipt(signatureDsigReferences);
		} else
		{
			// Whatever this XPath returns is passed straight to the unmarshal in
			// createUserMessageReceipt, so it must be the UserMessage element.
			Node userMessageNode = _as4ProcessorHelper.evalXPathToNode(refMessageEnvelope, AS4ProcessorHelper.USER_MESSAGE);
			receipt = createUserMessageReceipt(userMessageNode);
		}

		Envelope receiptEnvelope = createReceiptEnvelope(receipt, refMessageId, receiptMessageId, timestamp);
		return _jaxbToSOAPConverter.convertEnvelope(receiptEnvelope, false);

	}

	private Envelope createReceiptEnvelope(final Receipt receipt, final String refMessageId, final String receiptMessageId, final Date timestamp)
			throws PackagingException
	{
		// Build the AS4 message handler structure
		MessageInfo messageInfo = _as4ObjectFactory.createMessageInfo();
		messageInfo.setMessageId(receiptMessageId);
		messageInfo.setTimestamp(timestamp);
		messageInfo.setRefToMessageId(refMessageId);

		SignalMessage signalMessage = _as4ObjectFactory.createSignalMessage();
		signalMessage.setMessageInfo(messageInfo);
		signalMessage.setReceipt(receipt);

		Messaging messaging = _as4ObjectFactory.createMessaging();
		messaging.setMustUnderstand(true);
		// The id comes from getSoapId rather than generateMessageId, so it is separate from the
		// receipt's message id.
		messaging.setId(_idGenerator.getSoapId());
		// The signal is added through the generic any list of Messaging.
		messaging.getAny().add(signalMessage);

		Header header = _as4ObjectFactory.createHeader();
		header.getAny().add(messaging);
		// The body stays empty, because the receipt carries all its content in the header.
		Body body = _as4ObjectFactory.createBody();
		Envelope envelope = _as4ObjectFactory.createEnvelope();
		envelope.setHeader(header);
		envelope.setBody(body);
		return envelope;
	}

	private Receipt createNRReceipt(final NodeList signatureDsigReferences) throws JAXBException
	{
		NonRepudiationInformation nonRepudiationInformation = _as4ObjectFactory.createNonRepudiationInformation();
		for (int i = 0; i < signatureDsigReferences.getLength(); i++)
		{
			Node referenceNode = signatureDsigReferences.item(i);
			// The cast assumes each node unmarshals to a Reference; anything else raises
			// ClassCastException. A fresh unmarshaller is created for each node.
			Reference reference = (Reference) getUnmarshaller().unmarshal(referenceNode);
			MessagePartNRInformation messagePartNRInformation = _as4ObjectFactory.createMessagePartNRInformation();
			messagePartNRInformation.setReference(reference);
			nonRepudiationInformation.getMessagePartNRInformation().add(messagePartNRInformation);

		}
		Receipt receipt = _as4ObjectFactory.createReceipt();
		receipt.getAny().add(nonRepudiationInformation);
		return receipt;
	}

	private Receipt createUserMessageReceipt(final Node userMessageNode) throws JAXBException
	{
		// The same cast assumption applies here: the node must bind to UserMessage.
		UserMessage userMessage = (UserMessage) getUnmarshaller()
				.unmarshal(userMessageNode);
		Receipt receipt = _as4ObjectFactory.createReceipt();
		receipt.getAny().add(userMessage);
		return receipt;
	}

	/**
	 * Builds a new Unmarshaller on every call. JAXBContext is thread-safe but Unmarshaller is not,
	 * so no unmarshaller state is shared between calls.
	 */
	private Unmarshaller getUnmarshaller() throws JAXBException
	{
		return _as4JAXBContext.createUnmarshaller();
	}
}
