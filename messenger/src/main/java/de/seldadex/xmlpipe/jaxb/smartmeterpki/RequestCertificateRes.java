package de.seldadex.xmlpipe.jaxb.smartmeterpki;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}certificateSeq" minOccurs="0"/&gt;
 *         &lt;element name="returnCode"/&gt;
 *         &lt;element ref="{uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3}returnCodeMessage" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "certificateSeq",
    "returnCode",
    "returnCodeMessage"
})
@XmlRootElement(name = "RequestCertificate_Res")
public class RequestCertificateRes {

    // This element is optional and null when the response carries no certificates, so check it
    // before reading the list. The element name certificateSeq comes from the field name, unlike
    // certificateSequence in GetCertificateChainRes. Renaming the field would change it.
    protected CertificateSequenceType certificateSeq;
    // This is the only response whose code is limited to a fixed set,
    // RequestCertificateResReturnCode. The other responses keep returnCode as free text. The
    // setter still accepts null although the element is required.
    @XmlElement(required = true)
    protected RequestCertificateResReturnCode returnCode;
    // This element is optional and written last, and null omits it.
    protected String returnCodeMessage;

    /**
     * Gets the value of the certificateSeq property.
     *
     * @return possible object is {@link CertificateSequenceType }
     */
    public CertificateSequenceType getCertificateSeq() {
        return certificateSeq;
    }

    /**
     * Sets the value of the certificateSeq property.
     *
     * @param value allowed object is {@link CertificateSequenceType }
     */
    public void setCertificateSeq(CertificateSequenceType value) {
        this.certificateSeq = value;
    }

    /**
     * Gets the value of the returnCode property.
     *
     * @return possible object is {@link RequestCertificateResReturnCode }
     */
    public RequestCertificateResReturnCode getReturnCode() {
        return returnCode;
    }

    /**
     * Sets the value of the returnCode property.
     *
     * @param value allowed object is {@link RequestCertificateResReturnCode }
     */
    public void setReturnCode(RequestCertificateResReturnCode value) {
        this.returnCode = value;
    }

    /**
     * Gets the value of the returnCodeMessage property.
     *
     * @return possible object is {@link String }
     */
    public String getReturnCodeMessage() {
        return returnCodeMessage;
    }

    /**
     * Sets the value of the returnCodeMessage property.
     *
     * @param value allowed object is {@link String }
     */
    public void setReturnCodeMessage(String value) {
        this.returnCodeMessage = value;
    }

    /**
     * <p>Java class for anonymous simple type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <pre>
     * &lt;simpleType&gt;
     *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
     *     &lt;enumeration value="ok_syntax"/&gt;
     *     &lt;enumeration value="ok_cert_available"/&gt;
     *     &lt;enumeration value="failure_syntax"/&gt;
     *     &lt;enumeration value="failure_incorrect_request"/&gt;
     *     &lt;enumeration value="failure_synchronous_processing_not_possible"/&gt;
     *     &lt;enumeration value="failure_request_not_accepted"/&gt;
     *     &lt;enumeration value="failure_unauthorized_request"/&gt;
     *     &lt;enumeration value="failure_other_error"/&gt;
     *     &lt;enumeration value="failure_internal_error"/&gt;
     *     &lt;enumeration value="failure_inner_signature"/&gt;
     *     &lt;enumeration value="failure_outer_signature"/&gt;
     *     &lt;enumeration value="failure_authorization_signature"/&gt;
     *     &lt;enumeration value="failure_domain_parameters"/&gt;
     *   &lt;/restriction&gt;
     * &lt;/simpleType&gt;
     * </pre>
     */
    @XmlType(name = "")
    @XmlEnum
    public enum RequestCertificateResReturnCode {

        @XmlEnumValue("ok_syntax")
        OK_SYNTAX("ok_syntax"),
        @XmlEnumValue("ok_cert_available")
        OK_CERT_AVAILABLE("ok_cert_available"),
        @XmlEnumValue("failure_syntax")
        FAILURE_SYNTAX("failure_syntax"),
        @XmlEnumValue("failure_incorrect_request")
        FAILURE_INCORRECT_REQUEST("failure_incorrect_request"),
        @XmlEnumValue("failure_synchronous_processing_not_possible")
        FAILURE_SYNCHRONOUS_PROCESSING_NOT_POSSIBLE("failure_synchronous_processing_not_possible"),
        @XmlEnumValue("failure_request_not_accepted")
        FAILURE_REQUEST_NOT_ACCEPTED("failure_request_not_accepted"),
        @XmlEnumValue("failure_unauthorized_request")
        FAILURE_UNAUTHORIZED_REQUEST("failure_unauthorized_request"),
        @XmlEnumValue("failure_other_error")
        FAILURE_OTHER_ERROR("failure_other_error"),
        @XmlEnumValue("failure_internal_error")
        FAILURE_INTERNAL_ERROR("failure_internal_error"),
        @XmlEnumValue("failure_inner_signature")
        FAILURE_INNER_SIGNATURE("failure_inner_signature"),
        @XmlEnumValue("failure_outer_signature")
        FAILURE_OUTER_SIGNATURE("failure_outer_signature"),
        @XmlEnumValue("failure_authorization_signature")
        FAILURE_AUTHORIZATION_SIGNATURE("failure_authorization_signature"),
        @XmlEnumValue("failure_domain_parameters")
        FAILURE_DOMAIN_PARAMETERS("failure_domain_parameters");
        private final String value;

        RequestCertificateResReturnCode(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * The match is exact and case-sensitive. For example, "ok_syntax" gives OK_SYNTAX, but
         * "OK_SYNTAX" or null throws IllegalArgumentException, so callers converting text from
         * elsewhere must handle that.
         */
        public static RequestCertificateResReturnCode fromValue(String v) {
            for (RequestCertificateResReturnCode c : RequestCertificateResReturnCode.values()) {
                if (c.value.equals(v)) {
                    return c;
                }
            }
            throw new IllegalArgumentException(v);
        }

    }

}
