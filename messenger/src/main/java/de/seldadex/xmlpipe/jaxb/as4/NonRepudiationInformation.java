package de.seldadex.xmlpipe.jaxb.as4;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type ({http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0}, ebBP signals 2.0).
 *
 * <p>The ebBP non-repudiation information of a receipt: one entry per signed message part.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", namespace = "http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0", propOrder = {"messagePartNRInformation"})
@XmlRootElement(name = "NonRepudiationInformation", namespace = "http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0")
public class NonRepudiationInformation {

    @XmlElement(name = "MessagePartNRInformation", namespace = "http://docs.oasis-open.org/ebxml-bp/ebbp-signals-2.0", required = true)
    protected List<MessagePartNRInformation> messagePartNRInformation;

    /**
     * Gets the value of the messagePartNRInformation property: a live list, created on first access, that holds
     * {@link MessagePartNRInformation}.
     */
    public List<MessagePartNRInformation> getMessagePartNRInformation() {
        if (messagePartNRInformation == null) {
            messagePartNRInformation = new ArrayList<MessagePartNRInformation>();
        }
        return this.messagePartNRInformation;
    }

}
