package de.seldadex.xmlpipe.config.privatepartneragreement;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Output settings for one sender and receiver pair, all held as attributes. Getters of the
 * optional ones substitute NO_CHANGE or false for null. The fields themselves stay null, so the
 * attribute is omitted on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XmlModificationType")
public class XmlModificationType {

    /**
     * Primitive boolean, so an absent Enabled attribute unmarshals as false. The attribute is
     * always written on marshalling.
     */
    @XmlAttribute(name = "Enabled", required = true)
    protected boolean enabled;
    @XmlAttribute(name = "SenderRefId", required = true)
    protected String senderRefId;
    @XmlAttribute(name = "ReceiverRefId", required = true)
    protected String receiverRefId;
    @XmlAttribute(name = "XmlEncoding")
    protected XmlEncodingType xmlEncoding;
    @XmlAttribute(name = "LineEnding")
    protected LineEndingType lineEnding;
    @XmlAttribute(name = "PrettyPrint")
    protected Boolean prettyPrint;
    /**
     * Null and false read the same through isUpdatePapinet1Envelope, but only an explicit false is
     * written out.
     */
    @XmlAttribute(name = "UpdatePapinet1Envelope")
    protected Boolean updatePapinet1Envelope;
    @XmlAttribute(name = "DoctypeAction")
    protected DoctypeActionType doctypeAction;

    /**
     * Gets the value of the enabled property.
     *
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     *
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the senderRefId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSenderRefId() {
        return senderRefId;
    }

    /**
     * Sets the value of the senderRefId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSenderRefId(String value) {
        this.senderRefId = value;
    }

    /**
     * Gets the value of the receiverRefId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getReceiverRefId() {
        return receiverRefId;
    }

    /**
     * Sets the value of the receiverRefId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setReceiverRefId(String value) {
        this.receiverRefId = value;
    }

    /**
     * Gets the value of the xmlEncoding property.
     *
     * @return
     *     possible object is
     *     {@link XmlEncodingType }
     *
     */
    public XmlEncodingType getXmlEncoding() {
        // Absent reads as NO_CHANGE. Setting NO_CHANGE explicitly writes the attribute, whereas
        // null omits it, though both read the same.
        if (xmlEncoding == null) {
            return XmlEncodingType.NO_CHANGE;
        } else {
            return xmlEncoding;
        }
    }

    /**
     * Sets the value of the xmlEncoding property.
     *
     * @param value
     *     allowed object is
     *     {@link XmlEncodingType }
     *
     */
    public void setXmlEncoding(XmlEncodingType value) {
        this.xmlEncoding = value;
    }

    /**
     * Gets the value of the lineEnding property.
     *
     * @return
     *     possible object is
     *     {@link LineEndingType }
     *
     */
    public LineEndingType getLineEnding() {
        // Absent reads as NO_CHANGE, so callers never see null from this getter.
        if (lineEnding == null) {
            return LineEndingType.NO_CHANGE;
        } else {
            return lineEnding;
        }
    }

    /**
     * Sets the value of the lineEnding property.
     *
     * @param value
     *     allowed object is
     *     {@link LineEndingType }
     *
     */
    public void setLineEnding(LineEndingType value) {
        this.lineEnding = value;
    }

    /**
     * Gets the value of the prettyPrint property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isPrettyPrint() {
        // Absent reads as false, so pretty printing is off unless set to true.
        if (prettyPrint == null) {
            return false;
        } else {
            return prettyPrint;
        }
    }

    /**
     * Sets the value of the prettyPrint property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setPrettyPrint(Boolean value) {
        this.prettyPrint = value;
    }

    /**
     * Gets the value of the updatePapinet1Envelope property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public boolean isUpdatePapinet1Envelope() {
        if (updatePapinet1Envelope == null) {
            return false;
        } else {
            return updatePapinet1Envelope;
        }
    }

    /**
     * Sets the value of the updatePapinet1Envelope property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setUpdatePapinet1Envelope(Boolean value) {
        this.updatePapinet1Envelope = value;
    }

    /**
     * Gets the value of the doctypeAction property.
     *
     * @return
     *     possible object is
     *     {@link DoctypeActionType }
     *
     */
    public DoctypeActionType getDoctypeAction() {
        // Absent reads as NO_CHANGE. Only an explicit value is written back on marshalling.
        if (doctypeAction == null) {
            return DoctypeActionType.NO_CHANGE;
        } else {
            return doctypeAction;
        }
    }

    /**
     * Sets the value of the doctypeAction property.
     *
     * @param value
     *     allowed object is
     *     {@link DoctypeActionType }
     *
     */
    public void setDoctypeAction(DoctypeActionType value) {
        this.doctypeAction = value;
    }

}
