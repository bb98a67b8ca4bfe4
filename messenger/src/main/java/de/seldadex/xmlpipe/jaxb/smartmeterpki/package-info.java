/**
 * Puts every JAXB element in this package into the Smart Meter PKI protocol namespace, qualifies
 * local elements too, and declares the smp and soapenv prefixes for marshalled XML.
 */
@XmlSchema(namespace = "uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {@XmlNs(namespaceURI = "uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3", prefix = "smp"),
        @XmlNs(namespaceURI = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soapenv")})
package de.seldadex.xmlpipe.jaxb.smartmeterpki;

import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
