package de.seldadex.xmlpipe.config.messenger;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReceiverType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ReceiverType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="LogCode" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReceiverType", propOrder = {
    "logCode"
})
public class ReceiverType {

    // unsignedInt reaches 4294967295, which is past the range of Java int, so each code is held as
    // a Long.
    @XmlElement(name = "LogCode", type = Long.class)
    @XmlSchemaType(name = "unsignedInt")
    protected List<Long> logCode;

    /**
     * Gets the value of the logCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the logCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLogCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Long }
     * 
     * 
     */
    public List<Long> getLogCode() {
        // The list is created on first access, so this never returns null, and an element with no
        // LogCode entries reads as an empty list. The live list is returned, so adding to it
        // changes this object.
        if (logCode == null) {
            logCode = new ArrayList<Long>();
        }
        return this.logCode;
    }

}
