package de.seldadex.xmlpipe.config.partnerprofile;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}PartyId" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "partyId" })
@XmlRootElement(name = "PartyIds")
public class PartyIds {

	// The schema asks for at least one PartyId, but the list can be empty. It starts null, the
	// getter turns that into an empty list, and nothing here rejects writing zero entries.
	@XmlElement(name = "PartyId", required = true)
	protected List<PartyId> partyId;

	/**
	 * Gets the value of the partyId property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the partyId property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPartyId().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PartyId }
	 * 
	 * 
	 */
	public List<PartyId> getPartyId() {
		// Lazy creation keeps callers free of null checks. The returned list is the live field, so
		// additions go straight into the object.
		if (partyId == null) {
			partyId = new ArrayList<PartyId>();
		}
		return this.partyId;
	}

}
