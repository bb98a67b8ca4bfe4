package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeaderElement;

/**
 * Indicates that an Acknowledgment message is expected in response to the message bearing the element.
 * The Acknowledgment message MUST be communicated via the equivalent transport mechanism (e.g. HTTP
 * POST).
 * An Error message to the AckRequested element MUST be sent using the error reporting mechanism and
 * MUST NOT be sent using a Reliable Messaging mechanism. The information include:
 * - SOAP actor/role value
 * - signed whether the Acknowledgement must be signed.
 */
public class AckRequested extends HeaderExtension {
    private String _actor; // reflects automatically the values of the soap:Actor attributes
    public static final String EBXML_ACTOR = "actor";
    private boolean _signed; // If true, indicates that the acknowledgement messages MUST be digitally signed.
    public static final String EBXML_SIGNED = "signed";
    public static final String EBXML_SIGNED_TRUE = "true";
    public static final String EBXML_SIGNED_FALSE = "false";

    public AckRequested(boolean signed, String actor) {
        _signed = signed;
        _actor = actor;
    }

    public AckRequested(SOAPElement elem, SOAPEnvelope env) throws SOAPException {
        super(elem, env);
        Name name = env.createName(EBXML_ACTOR, EbXmlMessage.soapEnvPrefix(env),
                "http://schemas.xmlsoap.org/soap/envelope/");
        _actor = elem.getAttributeValue(name);
        name = env.createName(EBXML_SIGNED, "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
        String signed = elem.getAttributeValue(name);

        _signed = EBXML_SIGNED_TRUE.equals(signed);
    }

    public String getActor() {
        return _actor;
    }

    public void setActor(String actor) {
        _actor = actor;
    }

    public boolean isSigned() {
        return _signed;
    }

    public void setSigned(boolean signed) {
        _signed = signed;
    }

    public void generateSOAP(SOAPHeaderElement ebHeader, SOAPEnvelope envelope)
            throws SOAPException {
        Name name = null;

        generateMustUnderstand(ebHeader, envelope);


        if (getId() != null) {
            name = envelope.createName("id", "eb",
                    "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
            ebHeader.addAttribute(name, getId());
        }

        name = envelope.createName("version", "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
        ebHeader.addAttribute(name, getVersion());

        // print default actor as TO-PARTY if no actor is set
        if (_actor != null) {
            name = envelope.createName(EBXML_ACTOR, EbXmlMessage.soapEnvPrefix(envelope),
                    "http://schemas.xmlsoap.org/soap/envelope/");
            ebHeader.addAttribute(name, _actor);
        } else {
            name = envelope.createName(EBXML_ACTOR, EbXmlMessage.soapEnvPrefix(envelope),
                    "http://schemas.xmlsoap.org/soap/envelope/");
            ebHeader.addAttribute(name, "urn:oasis:names:tc:ebxml-msg:actor:toPartyMSH");
        }

        name = envelope.createName(EBXML_SIGNED, "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
        if (_signed) {
            ebHeader.addAttribute(name, EBXML_SIGNED_TRUE);
        } else {
            ebHeader.addAttribute(name, EBXML_SIGNED_FALSE);
        }
    }
}
