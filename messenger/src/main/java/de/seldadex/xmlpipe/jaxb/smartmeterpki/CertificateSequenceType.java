package de.seldadex.xmlpipe.jaxb.smartmeterpki;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for CertificateSequenceType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="CertificateSequenceType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence maxOccurs="unbounded"&gt;
 *         &lt;element name="certificate" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateSequenceType", propOrder = {
    "certificate"
})
public class CertificateSequenceType {

    // Each entry is written as its own base64-encoded certificate element, in list order. The
    // schema asks for at least one, so an empty list gives a sequence that does not satisfy it.
    @XmlElement(required = true)
    protected List<byte[]> certificate;

    /**
     * Gets the value of the certificate property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the certificate property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getCertificate().add(newItem);
     * </pre>
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link byte[]}
     */
    public List<byte[]> getCertificate() {
        // The list is created on first access, so callers never get null. There is no setter, so
        // filling this live list is the only way to set certificates.
        if (certificate == null) {
            certificate = new ArrayList<>();
        }
        return this.certificate;
    }

}
