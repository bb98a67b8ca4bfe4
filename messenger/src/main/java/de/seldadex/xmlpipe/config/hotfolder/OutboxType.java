package de.seldadex.xmlpipe.config.hotfolder;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Models the Outbox element. Its text content goes into value, and FileProcessing is an optional
 * attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OutboxType", propOrder = {
        "value"
})
public class OutboxType
{


    // XmlValue binds the element's text. A class using it may add only attributes, never child
    // elements.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "FileProcessing")
    protected FileProcessing fileProcessing;

    /**
     * Ruft den Wert der value-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValue() {
        return value;
    }

    /**
     * Legt den Wert der value-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Ruft den Wert der fileProcessing-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link FileProcessing }
     *     
     */
    public FileProcessing getFileProcessing() {
        // An absent attribute reads as AUTODETECT, matching the schema default. The field stays
        // null, so marshalling omits the attribute.
        if (fileProcessing == null) {
            return FileProcessing.AUTODETECT;
        } else {
            return fileProcessing;
        }
    }

    /**
     * Legt den Wert der fileProcessing-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link FileProcessing }
     *     
     */
    public void setFileProcessing(FileProcessing value) {
        this.fileProcessing = value;
    }

}
