package de.seldadex.xmlpipe.jaxb.as4;


import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Fault complex type ({http://www.w3.org/2003/05/soap-envelope}, SOAP 1.2 envelope).
 *
 * <p>A SOAP 1.2 fault; wrapped as element by {@link ObjectFactory#createFault(Fault)}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fault", namespace = "http://www.w3.org/2003/05/soap-envelope", propOrder = {"code", "reason"})
public class Fault {

    @XmlElement(name = "Code", namespace = "http://www.w3.org/2003/05/soap-envelope", required = true)
    protected Faultcode code;
    @XmlElement(name = "Reason", namespace = "http://www.w3.org/2003/05/soap-envelope", required = true)
    protected Faultreason reason;

    /**
     * Gets the value of the code property.
     *
     * @return possible object is {@link Faultcode }
     */
    public Faultcode getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     *
     * @param value allowed object is {@link Faultcode }
     */
    public void setCode(Faultcode value) {
        this.code = value;
    }

    /**
     * Gets the value of the reason property.
     *
     * @return possible object is {@link Faultreason }
     */
    public Faultreason getReason() {
        return reason;
    }

    /**
     * Sets the value of the reason property.
     *
     * @param value allowed object is {@link Faultreason }
     */
    public void setReason(Faultreason value) {
        this.reason = value;
    }

}
