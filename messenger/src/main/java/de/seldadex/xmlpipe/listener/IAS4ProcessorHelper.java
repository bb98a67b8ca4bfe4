/*
 * Holds XPath locations in an AS4 SOAP 1.2 envelope, together with the operations that read and
 * complete one. The eval methods take a Source and an XPath string, such as these constants, and
 * return text, a node, a node list or a date. Other methods collect party ids and message
 * properties into maps, detect user messages and signals, and build an XpMessage. Further methods
 * store attachments, the envelope and acknowledgments, and apply security headers, signing and
 * encryption. Communication settings decide synchronous responses, duplicate elimination and
 * receipts.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.jaxb.as4.SignalMessage;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface IAS4ProcessorHelper {
    String AS4_PACKAGE = "AS4";

    String PARTINFO_PROPERTY_COMPRESSION_TYPE = "CompressionType";
    String PARTINFO_PROPERTY_MIME_TYPE = "MimeType";
    String PARTINFO_PROPERTY_EDIGAS_DOCUMENT_TYPE = "EDIGASDocumentType";

    /**
     * The prefixes S12, eb3, wsse and ds must be bound by the namespace context that evaluates
     * these paths; otherwise every expression built here fails to resolve.
     */
    String MESSAGE = "/S12:Envelope/S12:Header/eb3:Messaging";
    String USER_MESSAGE = MESSAGE + "/eb3:UserMessage";
    String USER_MESSAGE_MSGID = USER_MESSAGE + "/eb3:MessageInfo/eb3:MessageId";
    String USER_MESSAGE_REFERENCE_ID = USER_MESSAGE + "/eb3:MessageInfo/eb3:RefToMessageId";
    String USER_MESSAGE_CONVERSATION_ID = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:ConversationId";
    String USER_MESSAGE_SERVICETYPE = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:Service/@type";
    String USER_MESSAGE_SERVICE = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:Service";
    String USER_MESSAGE_ACTION = USER_MESSAGE + "/eb3:CollaborationInfo/eb3:Action";
    String USER_MESSAGE_AGREEMENT_REF = USER_MESSAGE+"/eb3:CollaborationInfo/eb3:AgreementRef";
    String USER_MESSAGE_AGREEMENT_REF_TYPE = USER_MESSAGE+"/eb3:CollaborationInfo/eb3:AgreementRef/@type";
    /**
     * Selects the type attributes themselves rather than the ids, so a caller can list the types
     * and then fill one into USER_MESSAGE_FROM_VALUE.
     */
    String USER_MESSAGE_FROM_TYPES = USER_MESSAGE + "/eb3:PartyInfo/eb3:From/eb3:PartyId/@type";
    /**
     * Matches a PartyId whose type is "uri" or "URI", or whose type is empty or absent, because
     * string-length of a missing attribute is 0.
     */
    String USER_MESSAGE_FROM_URI = USER_MESSAGE + "/eb3:PartyInfo/eb3:From/eb3:PartyId[@type='uri' or @type='URI' or string-length(@type) = 0]";
    String USER_MESSAGE_FROM_VALUE = USER_MESSAGE + "/eb3:PartyInfo/eb3:From/eb3:PartyId[@type='%s']";
    /**
     * Written out in full instead of being built from USER_MESSAGE, and ending in text(), so it
     * yields the text of every To PartyId whatever its type.
     */
    String USER_MESSAGE_TO="/S12:Envelope/S12:Header/eb3:Messaging/eb3:UserMessage/eb3:PartyInfo/eb3:To/eb3:PartyId/text()";
    String USER_MESSAGE_TO_URI = USER_MESSAGE + "/eb3:PartyInfo/eb3:To/eb3:PartyId[@type='uri' or @type='URI' or string-length(@type) = 0]";
    String PARTY_FROM_NODE = USER_MESSAGE + "/eb3:PartyInfo/eb3:From";
    String PARTY_TO_NODE = USER_MESSAGE + "/eb3:PartyInfo/eb3:To";
    String MESSAGE_PROPERTIES = USER_MESSAGE + "/eb3:MessageProperties";
    String USER_MESSAGE_TIMESTAMP = USER_MESSAGE + "/eb3:MessageInfo/eb3:Timestamp";
    String USER_MESSAGE_PAYLOAD = USER_MESSAGE+"/eb3:PayloadInfo";
    String SIGNAL_MESSAGE = MESSAGE+"/eb3:SignalMessage";
    /**
     * The signature sits under wsse:Security in the header, beside eb3:Messaging rather than
     * inside it, so it is not built from MESSAGE.
     */
    String SIGNATURE_DSIG = "/S12:Envelope/S12:Header/wsse:Security/ds:Signature";
    String SIGNATURE_DSIG_REFERENCE = SIGNATURE_DSIG + "/ds:SignedInfo/ds:Reference";
    
    String evalXPath(Source message, String xpath);
    Node evalXPathToNode(Source message, String xpath);
    Map<String,String> getFromPartyIds(Source envelope) throws AS4Exception;
    Map<String,String> getToPartyIds(Source envelope) throws AS4Exception;
    Map<String, String> getMessageProperties(Source envelope) throws AS4Exception;
    Date evalXPathDate(Source env, String str);
    boolean isSyncResponse(ICommunication comm);
    boolean isDuplicateElimination(ICommunication comm);
    boolean isSendReceipt(ICommunication comm);
    boolean containsUserMessages(Source env);
    boolean containsSignals(Source env);
    public XpMessage createUserMessage(Source envelope) throws AS4Exception;
    public void storeAttachments(SOAPMessage soap, XpMessage msg) throws SOAPException, JAXBException, IOException, AS4Exception, DbException;
    public void storeEnvelope(SOAPMessage soap, XpMessage msg);
    public List<SignalMessage> getSignals(Source envelope);
    /**
     * Unlike evalXPath and evalXPathToNode, this one declares the checked
     * XPathExpressionException, so callers must handle a bad expression.
     */
    public NodeList evalXPathToNodeList(Source msg, String xpath) throws XPathExpressionException;
    public void saveAckToDiskAndUpdateMessage(XpAcknowledgment ack, XpMessage msg);
    /**
     * This method and the sign and encrypt methods each return a SOAPMessage, so callers continue
     * with the returned message rather than assuming the argument was changed.
     */
    public SOAPMessage processSecurityHeaders(SOAPMessage as4, XpMessage xp) throws AS4Exception;
    public SOAPMessage signMessage(SOAPMessage as4, XpMessage xp) throws GeneralSecurityException;
    public SOAPMessage encryptMessage(SOAPMessage as4, XpMessage xp) throws GeneralSecurityException;
    public boolean checkMessageTypeIsAS4Ping(XpMessage xp);
}
