package de.seldadex.xmlpipe.config.privatepartnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "CertificateStatus")
public class CertificateStatus {

    /**
     * Each field maps to an XML attribute. An attribute absent on unmarshal leaves its field null,
     * and a null field is left out when marshalling.
     */
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "lastSuccessfulQuery")
    protected Long lastSuccessfulQuery;
    @XmlAttribute(name = "revoked")
    protected Boolean revoked;

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the lastSuccessfulQuery property.
     *
     * @return possible object is {@link Long }
     */
    public long getLastSuccessfulQuery() {
        // A missing attribute reads as 0, so callers cannot tell "never recorded" from an explicit
        // 0. The field itself keeps the null, and the null round-trips.
        if (lastSuccessfulQuery == null) {
            return 0L;
        } else {
            return lastSuccessfulQuery;
        }
    }

    /**
     * Sets the value of the lastSuccessfulQuery property.
     *
     * @param value allowed object is {@link Long }
     */
    public void setLastSuccessfulQuery(Long value) {
        this.lastSuccessfulQuery = value;
    }

    /**
     * Gets the value of the revoked property.
     *
     * @return possible object is {@link Boolean }
     */
    public boolean isRevoked() {
        // A missing attribute reads as not revoked. Passing null to the setter drops the attribute
        // on output, and the getter still answers false.
        if (revoked == null) {
            return false;
        } else {
            return revoked;
        }
    }

    /**
     * Sets the value of the revoked property.
     *
     * @param value allowed object is {@link Boolean }
     */
    public void setRevoked(Boolean value) {
        this.revoked = value;
    }

}
