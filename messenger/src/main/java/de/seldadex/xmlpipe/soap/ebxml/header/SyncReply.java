/*
 * Models an ebXML SyncReply SOAP header extension that carries a SOAP actor attribute next to the
 * inherited id and version. It can be created empty with the standard next-actor value, or read
 * from an existing header element. generateSOAP writes it out, and validate rejects any actor
 * other than that value.
 */
package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeaderElement;

public class SyncReply extends HeaderExtension {

    private String _actor;

    public static final String EBXML_ACTOR = "actor";

    public static final String EBXML_ACTOR_VALUE = "http://schemas.xmlsoap.org/soap/actor/next";

    public SyncReply() {
        super();

        _actor = EBXML_ACTOR_VALUE;
    }

    /**
     * @param elem
     * @param env
     * @throws SOAPException
     */
    public SyncReply(final SOAPElement elem, final SOAPEnvelope env)
            throws SOAPException {
        super(elem, env);

        Name name = env.createName(EBXML_ACTOR, "soapenv",
                "http://schemas.xmlsoap.org/soap/envelope/");
        // If the element has no soapenv:actor attribute, this stores null, which validate later
        // rejects.
        _actor = elem.getAttributeValue(name);
    }

    /**
     * @return value of actor
     */
    public String getActor() {
        return _actor;
    }

    /**
     * @param actor
     *            the actor to set
     */
    public void setActor(final String actor) {
        _actor = actor;
    }

    public void generateSOAP(final SOAPHeaderElement ebHeader,
            final SOAPEnvelope envelope) throws SOAPException {

        Name name = null;

        // The mustUnderstand attribute is added first, then id, version and actor.
        generateMustUnderstand(ebHeader, envelope);

        // The id attribute is written only when set, while version and actor are always added.
        if (getId() != null) {
            name = envelope.createName("id", "eb",
                    "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
            ebHeader.addAttribute(name, getId());
        }

        // version
        name = envelope.createName("version", "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
        ebHeader.addAttribute(name, getVersion());

        // actor
        name = envelope.createName(EBXML_ACTOR, "soapenv",
                "http://schemas.xmlsoap.org/soap/envelope/");
        ebHeader.addAttribute(name, _actor);
    }

    public void validate() throws EbXmlException {
        // Calling equals on the constant lets a null actor fail validation instead of throwing
        // NullPointerException.
        if (!EBXML_ACTOR_VALUE.equals(_actor)) {
            throw new EbXmlException(30043, "Error",
                    "OtherXml", "Invalid Value in SyncReply/@actor");
        }
    }
}
