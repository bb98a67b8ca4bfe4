package de.seldadex.xmlpipe.jaxb.as4;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.xml.bind.JAXBContext;

import java.util.Date;

import javax.xml.transform.dom.DOMResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes an AS4 user message, built as AS4ToSOAPConverter builds it, through the as4 JAXB context
 * (made by package name, as the application context does) and checks the element names and
 * namespaces the SOAP 1.2 and ebMS 3 standards give.
 */
class AS4UserMessageTest {

    private static final String S12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String EB = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";

    @Test
    void writesUserMessageWithStandardNamespaces() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        UserMessage userMessage = factory.createUserMessage();
        MessageInfo messageInfo = factory.createMessageInfo();
        messageInfo.setTimestamp(new Date(0));
        messageInfo.setMessageId("msg-1@example.org");
        userMessage.setMessageInfo(messageInfo);
        PartyInfo partyInfo = factory.createPartyInfo();
        From from = factory.createFrom();
        PartyId partyId = factory.createPartyId();
        partyId.setType("urn:oasis:names:tc:ebcore:partyid-type:iso6523:0088");
        partyId.setValue("4012345000009");
        from.getPartyId().add(partyId);
        from.setRole("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/initiator");
        partyInfo.setFrom(from);
        partyInfo.setTo(factory.createTo());
        userMessage.setPartyInfo(partyInfo);
        CollaborationInfo collaborationInfo = factory.createCollaborationInfo();
        Service service = factory.createService();
        service.setValue("urn:example:service");
        collaborationInfo.setService(service);
        collaborationInfo.setAction("Deliver");
        collaborationInfo.setConversationId("conv-1");
        userMessage.setCollaborationInfo(collaborationInfo);
        Messaging messaging = factory.createMessaging();
        messaging.setMustUnderstand(true);
        messaging.getUserMessage().add(userMessage);
        Header header = factory.createHeader();
        header.getAny().add(messaging);
        Envelope envelope = factory.createEnvelope();
        envelope.setHeader(header);
        envelope.setBody(factory.createBody());

        DOMResult result = new DOMResult();
        JAXBContext.newInstance("de.seldadex.xmlpipe.jaxb.as4").createMarshaller().marshal(envelope, result);

        Element envelopeElement = ((Document) result.getNode()).getDocumentElement();
        assertEquals(S12, envelopeElement.getNamespaceURI());
        assertEquals(S12, envelopeElement.getFirstChild().getNamespaceURI());
        Element messagingElement = (Element) envelopeElement.getFirstChild().getFirstChild();
        assertEquals(EB, messagingElement.getNamespaceURI());
        assertEquals("Messaging", messagingElement.getLocalName());
        assertEquals("true", messagingElement.getAttributeNS(S12, "mustUnderstand"));
        Element fromPartyId = (Element) messagingElement.getElementsByTagNameNS(EB, "PartyId").item(0);
        assertEquals("4012345000009", fromPartyId.getTextContent());
        assertEquals("From", fromPartyId.getParentNode().getLocalName());
        assertEquals("1970-01-01T00:00:00Z",
                messagingElement.getElementsByTagNameNS(EB, "Timestamp").item(0).getTextContent());
        assertEquals("Deliver", messagingElement.getElementsByTagNameNS(EB, "Action").item(0).getTextContent());
    }
}
