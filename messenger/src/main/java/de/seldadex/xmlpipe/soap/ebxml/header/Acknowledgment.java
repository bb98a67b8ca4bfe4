/*
 * Models the ebXML Acknowledgment SOAP header block, both read from an incoming header element and
 * written back into an outgoing one. The parsing constructor reads the soap actor attribute, then
 * walks the child elements and fills in Timestamp, RefToMessageId and From when the inherited
 * compare matches them; other children are ignored. generateSOAP writes the inherited
 * mustUnderstand, id and version, the actor if set, the Timestamp and RefToMessageId children, an
 * optional From, and any raw signature reference elements given to the first constructor. validate
 * checks the timestamp, reference and actor separately from generation.
 */
package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.soap.ebxml.DateTime;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeaderElement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Acknowledgment extends HeaderExtension {
    private Date _timestamp; // Date when the message was received.
    public static final String EBXML_TIMESTAMP = "Timestamp";

    private String _refToMessageId; // The MessageId of the message being acknowledged
    public static final String EBXML_REFTO_MESSAGE_ID = "RefToMessageId";

    private String _actor; // reflects automatically the values of the soap:actor attributes
    public static final String EBXML_ACTOR = "actor";
    public static final String EBXML_ACTOR_NEXT_MSH = "urn:oasis:names:tc:ebxml-msg:actor:nextMSH";
    public static final String EBXML_ACTOR_TO_PARTY_MSH = "urn:oasis:names:tc:ebxml-msg:actor:toPartyMSH";

    private Party _from; // Party who sent the acknowledged message (can be anonymous)
    public static final String EBXML_FROM = "From";

    // enveloped signature reference list
    private final Collection<DigitalSignatureReference> _digitalSignatureReference = new ArrayList<DigitalSignatureReference>();
    // unverified signature reference list
    private List<SOAPElement> _signatureReferences;

    /**
     * The timestamp is mandatory for an Acknowledgement
     */
    public Acknowledgment(Date timestamp, String refToMessageId, List<SOAPElement> signatureReferences) {
        // The timestamp is not checked here; only validate reports a null one.
        _timestamp = timestamp;
        _refToMessageId = refToMessageId;
        // The list is stored by reference, and its elements are appended as they are after From in
        // generateSOAP; parsed instances leave this field null.
        _signatureReferences = signatureReferences;
    }

    public Acknowledgment(SOAPElement elem, SOAPEnvelope env) throws SOAPException {
        super(elem, env);
        Name name = env.createName(EBXML_ACTOR, EbXmlMessage.soapEnvPrefix(env),
                "http://schemas.xmlsoap.org/soap/envelope/");
        // A missing actor attribute leaves _actor null, which getActor reports as the toPartyMSH
        // default while generateSOAP omits the attribute.
        _actor = elem.getAttributeValue(name);

        SOAPElement elChild = null;
        Iterator<?> it = elem.getChildElements();
        while (it.hasNext()) {
            Object subElement = it.next();
            // Only element children are examined, so text or comment nodes between them are
            // skipped.
            if (subElement instanceof SOAPElement) {
                elChild = (SOAPElement) subElement;

                name = elChild.getElementName();
                if (compare(name, EBXML_TIMESTAMP)) {
                    try {
                        // A parse failure is rethrown as SOAPException, so the whole header is
                        // rejected instead of keeping a null timestamp.
                        _timestamp = DateTime.parseDate(elChild.getValue());
                    } catch (ParseException e) {
                        throw new SOAPException("Timestamp Element in Acknowledgement has an invalid format:" + e);
                    }
                } else {
                    // If a child repeats, the last Timestamp, RefToMessageId or From seen
                    // overwrites the earlier value.
                    if (compare(name, EBXML_REFTO_MESSAGE_ID)) {
                        _refToMessageId = elChild.getValue();
                    } else {
                        if (compare(name, EBXML_FROM)) {
                            _from = new Party(elChild, env);
                        }
                    }
                }
            }
        }
    }

    public Date getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(Date timestamp) {
        _timestamp = timestamp;
    }

    public String getRefToMessageId() {
        return _refToMessageId;
    }

    public void setRefToMessageId(String refToMessageId) {
        _refToMessageId = refToMessageId;
    }

    public String getActor() {
        // Callers of getActor never get null, but the field itself stays null, which keeps the
        // actor attribute out of the generated header and lets validate accept it.
        if (_actor == null) {
            return EBXML_ACTOR_TO_PARTY_MSH;
        } else {
            return _actor;
        }
    }

    public void setActor(String actor) {
        _actor = actor;
    }

    public Party getFrom() {
        return _from;
    }

    public void setFrom(Party from) {
        _from = from;
    }

    public void addFromPartyId(String partyId, String partyIdType) {
        // The Party is created lazily, so adding the first id also makes generateSOAP emit a From
        // block.
        if (_from == null) {
            _from = new Party();
        }
        _from.addPartyId(partyId, partyIdType);
    }

    public Collection<DigitalSignatureReference> getDigitalSignatureReferences() {
        return _digitalSignatureReference;
    }

    public void addDigitalSignatureReference(DigitalSignatureReference digitalSignatureReference) {
        // Duplicates, as judged by the references' equals, are skipped; the same collection is
        // returned by getDigitalSignatureReferences, not a copy.
        if (!_digitalSignatureReference.contains(digitalSignatureReference)) {
            _digitalSignatureReference.add(digitalSignatureReference);
        }
    }

    public void removeDigitalSignatureReference(DigitalSignatureReference digitalSignatureReference) {
        _digitalSignatureReference.remove(digitalSignatureReference);
    }

    public void generateSOAP(SOAPHeaderElement ebHeader, SOAPEnvelope envelope)
            throws SOAPException {
        Name name = null;

        // The inherited header state supplies mustUnderstand, id and version before the
        // Acknowledgment-specific content.
        generateMustUnderstand(ebHeader, envelope);


        if (getId() != null) {
            name = envelope.createName("id", "eb",
                    "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
            ebHeader.addAttribute(name, getId());
        }

        name = envelope.createName("version", "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
        ebHeader.addAttribute(name, getVersion());

        if (_actor != null) {
            name = envelope.createName(EBXML_ACTOR, EbXmlMessage.soapEnvPrefix(envelope),
                    "http://schemas.xmlsoap.org/soap/envelope/");
            ebHeader.addAttribute(name, _actor);
        }

        // Children are added in the order Timestamp, RefToMessageId, From, then signature
        // references, matching the example at the end of the class.
        name = envelope.createName(EBXML_TIMESTAMP, "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
        SOAPElement ebTimestamp = ebHeader.addChildElement(name);
        ebTimestamp.addTextNode(DateTime.formatDate(_timestamp));

        name = envelope.createName(EBXML_REFTO_MESSAGE_ID, "eb",
                "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
        SOAPElement ebRefTo = ebHeader.addChildElement(name);
        ebRefTo.addTextNode(_refToMessageId);

        if (_from != null) {
            name = envelope.createName(EBXML_FROM, "eb",
                    "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd");
            SOAPElement ebFrom = ebHeader.addChildElement(name);
            _from.generateSOAP(ebFrom, envelope);
        }

        // A null list, as on every parsed instance, appends no references.
        if (_signatureReferences != null) {
            for (SOAPElement reference : _signatureReferences) {
                ebHeader.addChildElement(reference);
            }
        }
    }

    /**
     * generateSOAP does not check these fields itself, so validate is the only place where a
     * missing timestamp, missing reference or unknown actor is reported, each with its own error
     * code.
     */
    public void validate() throws EbXmlException {
        if (_timestamp == null)
            throw new EbXmlException(30026, "Error",
                    "OtherXml", "Timestamp missing in Acknowledgement");

        if (_refToMessageId == null)
            throw new EbXmlException(30027, "Error",
                    "OtherXml", "RefToMessageId missing in Acknowledgement");

        // A null actor passes because it stands for the toPartyMSH default; any other value must
        // equal one of the two actor URNs exactly, so for example a differently cased URN is
        // rejected with 30028.
        if (_actor != null && !_actor.equals(EBXML_ACTOR_NEXT_MSH) && !_actor.equals(EBXML_ACTOR_TO_PARTY_MSH)) {
            throw new EbXmlException(30028, "Error",
                    "OtherXml", "Unknown Actor in Acknowledgement");
        }
    }

    /*
  Example:

	  <Acknowledgment soap:actor="urn:oasis:names:tc:ebxml-msg:actor:toPartyMSH"
                eb:version="2.0"
                se:mustUnderstand="1"
                eb:id="..."  >
		<eb:Timestamp>2004-02-24T15:14:24Z</eb:Timestamp>
		<eb:RefToMessageId>ack500@thisone.example.org</eb:RefToMessageId>
		<eb:From>
			<eb:PartyId>urn:oasis:names:tc:ebxml-cppa:party-id:sender</eb:PartyId>
		</eb:From>
	</Acknowledgment>
   */
}
