/*
 * Builds an AS4 receipt signal for a received message envelope and returns it as a SOAP message.
 * generateReceipt reads the signature references and the original message id from the incoming
 * envelope through XPath. It builds a non-repudiation receipt when signature references are
 * present and otherwise a receipt that embeds the unmarshalled UserMessage. It then wraps the
 * receipt in a signal envelope and converts it with JAXBToSOAPConverter. The receipt gets a
 * freshly generated message id, takes the reference date as its timestamp and points back to the
 * original message id.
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
import de.seldadex.xmlpipe.listener.IAS4ProcessorHelper;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;

import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AS4ReceiptGenerator {
	private final IIdGenerator _idGenerator;
	private final IReferenceDateTask referenceDateTask;
	private final IAS4ProcessorHelper	_as4ProcessorHelper;
	private final ObjectFactory	_as4ObjectFactory;
	private final JAXBContext	_as4JAXBContext;
	private final JAXBToSOAPConverter	_jaxbToSOAPConverter;

	public AS4ReceiptGenerator(IIdGenerator idGenerator, IReferenceDateTask referenceDateTask, IAS4ProcessorHelper as4ProcessorHelper, ObjectFactory as4ObjectFactory, JAXBContext as4JAXBContext, JAXBToSOAPConverter jaxbToSOAPConverter) {
		_idGenerator = idGenerator;
        this.referenceDateTask = referenceDateTask;
		_as4ProcessorHelper = as4ProcessorHelper;
		_as4ObjectFactory = as4ObjectFactory;
		_as4JAXBContext = as4JAXBContext;
		_jaxbToSOAPConverter = jaxbToSOAPConverter;
	}

	/**
	 * Every XPath here uses the S12, wsse, ds and eb3 prefixes, which the helper must resolve. The
	 * receipt id and timestamp are taken before the branch, so both receipt kinds carry them the
	 * same way.
	 */
	public SOAPMessage generateReceipt(Source refMessageEnvelope) throws JAXBException, PackagingException, XPathExpressionException {
		NodeList signatureDsigReferences = _as4ProcessorHelper.evalXPathToNodeList(refMessageEnvelope, "/S12:Envelope/S12:Header/wsse:Security/ds:Signature/ds:SignedInfo/ds:Reference");
		Receipt receipt = null;
		String refMessageId = _as4ProcessorHelper.evalXPath(refMessageEnvelope, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:MessageInfo/eb3:MessageId");
		String receiptMessageId = _idGenerator.generateMessageId();
		Date timestamp = referenceDateTask.getReferenceDate();		
		// A null list and an empty list both fall back to the UserMessage receipt. For example, a
		// message with no ds:Reference elements gets its own UserMessage echoed back.
		if (signatureDsigReferences != null && signatureDsigReferences.getLength() > 0) {
			receipt = createNRReceipt(signatureDsigReferences);
		} else {
			Node userMessageNode = _as4ProcessorHelper.evalXPathToNode(refMessageEnvelope, "/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage");
			receipt = createUserMessageReceipt(userMessageNode); 
		}
		Envelope receiptEnvelope = createReceiptEnvelope(receipt, refMessageId, receiptMessageId, timestamp);
		SOAPMessage soapMessage = _jaxbToSOAPConverter.convertEnvelope(receiptEnvelope, false);
		return soapMessage;
	}
	
	/**
	 * The receipt sits in a SignalMessage inside a Messaging header block marked mustUnderstand.
	 * RefToMessageId lets the sender match the receipt to its message. The SOAP body stays empty
	 * because the signal lives only in the header.
	 */
	private Envelope createReceiptEnvelope(final Receipt receipt, final String refMessageId, final String receiptMessageId, final Date timestamp) throws PackagingException {
		MessageInfo messageInfo = _as4ObjectFactory.createMessageInfo();
		messageInfo.setMessageId(receiptMessageId);
		messageInfo.setTimestamp(timestamp);
		messageInfo.setRefToMessageId(refMessageId);
		SignalMessage signalMessage = _as4ObjectFactory.createSignalMessage();
		signalMessage.setMessageInfo(messageInfo);
		signalMessage.setReceipt(receipt);
		Messaging messaging = _as4ObjectFactory.createMessaging();
		messaging.setMustUnderstand(true);
		messaging.setId(_idGenerator.getSoapId());
		messaging.getAny().add(signalMessage);
        
        Header header = _as4ObjectFactory.createHeader();
        header.getAny().add(messaging);
        Body body = _as4ObjectFactory.createBody();
        Envelope envelope = _as4ObjectFactory.createEnvelope();
        envelope.setHeader(header);
        envelope.setBody(body);
        return envelope;
	}

	/**
	 * Adds one MessagePartNRInformation per ds:Reference, in document order, so three signed parts
	 * yield three entries. Each node is unmarshalled into the JAXB Reference type; if the context
	 * maps the node to another type, the cast throws ClassCastException.
	 */
	private Receipt createNRReceipt(NodeList signatureDsigReferences) throws JAXBException {
		NonRepudiationInformation nonRepudiationInformation = _as4ObjectFactory.createNonRepudiationInformation();
		for (int i=0;i<signatureDsigReferences.getLength();i++) {
			Node referenceNode = signatureDsigReferences.item(i);
			Reference reference = (Reference) getUnmarshaller().unmarshal(referenceNode);
			MessagePartNRInformation messagePartNRInformation = _as4ObjectFactory.createMessagePartNRInformation();
			messagePartNRInformation.setReference(reference);
			nonRepudiationInformation.getMessagePartNRInformation().add(messagePartNRInformation);
		}
        Receipt receipt = _as4ObjectFactory.createReceipt();
        receipt.getAny().add(nonRepudiationInformation);
        return receipt;

	}

	/**
	 * Echoes the whole unmarshalled UserMessage into the receipt; this path is taken when the
	 * incoming envelope carried no signature references.
	 */
	private Receipt createUserMessageReceipt(Node userMessageNode) throws JAXBException {
		UserMessage userMessage = (UserMessage) getUnmarshaller().unmarshal(userMessageNode);
        Receipt receipt = _as4ObjectFactory.createReceipt();
        receipt.getAny().add(userMessage);
        return receipt;
	}

	/**
	 * Creates a new Unmarshaller on every call. JAXBContext is thread-safe but Unmarshaller
	 * instances are not, so none is kept in a field.
	 */
	private Unmarshaller getUnmarshaller() throws JAXBException {
		return _as4JAXBContext.createUnmarshaller();
	}

}
