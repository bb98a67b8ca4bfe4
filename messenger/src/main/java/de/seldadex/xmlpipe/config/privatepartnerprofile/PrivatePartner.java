package de.seldadex.xmlpipe.config.privatepartnerprofile;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element PrivatePartner. propOrder fixes the order the child elements are written in. It
 * must name every mapped element field, or creating the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"displayName", "registry", "privateKeyPassword", "maintenancePeriod", "privateKey", "certificateRequest", "certificateStatus"})
@XmlRootElement(name = "PrivatePartner")
public class PrivatePartner {

    // required only shapes the generated schema. Without schema validation, an input lacking
    // DisplayName or Registry still unmarshals and leaves the field null.
    @XmlElement(name = "DisplayName", required = true)
    protected String displayName;
    @XmlElement(name = "Registry", required = true)
    protected Registry registry;
    // Repeated elements are kept in document order. When none are present, the field stays null
    // until its getter creates an empty list.
    @XmlElement(name = "PrivateKeyPassword")
    protected List<PrivateKeyPassword> privateKeyPassword;
    @XmlElement(name = "MaintenancePeriod")
    protected List<MaintenancePeriod> maintenancePeriod;
    @XmlElement(name = "PrivateKey")
    protected List<PrivateKey> privateKey;
    @XmlElement(name = "CertificateRequest")
    protected List<CertificateRequest> certificateRequest;
    @XmlElement(name = "CertificateStatus")
    protected List<CertificateStatus> certificateStatus;
    @XmlAttribute(name = "localId")
    protected String localId;
    @XmlAttribute(name = "internalId")
    protected String internalId;
    // The Boolean attributes stay null when absent. Field access writes the raw field, so a null
    // is marshalled as a missing attribute, never as a default.
    @XmlAttribute(name = "disabled")
    protected Boolean disabled;
    @XmlAttribute(name = "remote")
    protected Boolean remote;
    @XmlAttribute(name = "allowCertificateUpdate")
    protected Boolean allowCertificateUpdate;
    @XmlAttribute(name = "numberOfParallelDeliveries")
    protected Integer numberOfParallelDeliveries;

    /**
     * Gets the display name.
     *
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the display name.
     *
     * @param value the display name to be set
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * Gets the registry.
     *
     * @return the registry
     */
    public Registry getRegistry() {
        return registry;
    }

    /**
     * Sets the registry.
     *
     * @param value the registry to be set
     */
    public void setRegistry(Registry value) {
        this.registry = value;
    }

    /**
     * Gets the value of the privateKeyPassword property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the privateKeyPassword property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getPrivateKeyPassword().add(newItem);
    </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PrivateKeyPassword }
     *
     *
     * @return The value of the privateKeyPassword property.
     */
    public List<PrivateKeyPassword> getPrivateKeyPassword() {
        // Creates the list on first read, so this getter never returns null. A list that stays
        // empty is marshalled as no elements.
        if (privateKeyPassword == null) {
            privateKeyPassword = new ArrayList<PrivateKeyPassword>();
        }
        return this.privateKeyPassword;
    }

    /**
     * Gets the value of the maintenancePeriod property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the maintenancePeriod property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getMaintenancePeriod().add(newItem);
    </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MaintenancePeriod }
     *
     *
     * @return The value of the maintenancePeriod property.
     */
    public List<MaintenancePeriod> getMaintenancePeriod() {
        if (maintenancePeriod == null) {
            maintenancePeriod = new ArrayList<MaintenancePeriod>();
        }
        return this.maintenancePeriod;
    }

    /**
     * Gets the value of the privateKey property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the privateKey property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getPrivateKey().add(newItem);
    </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PrivateKey }
     *
     *
     * @return The value of the privateKey property.
     */
    public List<PrivateKey> getPrivateKey() {
        if (privateKey == null) {
            privateKey = new ArrayList<PrivateKey>();
        }
        return this.privateKey;
    }

    /**
     * Gets the value of the certificateRequest property (live list, created on first access).
     */
    public List<CertificateRequest> getCertificateRequest() {
        if (certificateRequest == null) {
            certificateRequest = new ArrayList<CertificateRequest>();
        }
        return this.certificateRequest;
    }

    /**
     * Gets the value of the certificateStatus property (live list, created on first access).
     */
    public List<CertificateStatus> getCertificateStatus() {
        if (certificateStatus == null) {
            certificateStatus = new ArrayList<CertificateStatus>();
        }
        return this.certificateStatus;
    }

    /**
     * Gets the local id.
     *
     * @return the local id
     */
    public String getLocalId() {
        return localId;
    }

    /**
     * Sets the local id.
     *
     * @param value the local id to be set
     */
    public void setLocalId(String value) {
        this.localId = value;
    }

    /**
     * Gets the internal id.
     *
     * @return the internal id
     */
    public String getInternalId() {
        return internalId;
    }

    /**
     * Sets the internal id.
     *
     * @param value the internal id to be set
     */
    public void setInternalId(String value) {
        this.internalId = value;
    }

    /**
     * Gets the disabled.
     *
     * @return the disabled
     */
    public Boolean isDisabled() {
        // Returns null when the attribute is absent. Unboxing that result in a condition throws
        // NullPointerException.
        return disabled;
    }

    /**
     * Sets the disabled.
     *
     * @param value the disabled to be set
     */
    public void setDisabled(Boolean value) {
        this.disabled = value;
    }

    /**
     * Gets the remote.
     *
     * @return the remote
     */
    public Boolean isRemote() {
        // Returns null when the attribute is absent, as isDisabled does.
        return remote;
    }

    /**
     * Sets the remote.
     *
     * @param value the remote to be set
     */
    public void setRemote(Boolean value) {
        this.remote = value;
    }

    /**
     * Gets the allow certificate update.
     *
     * @return the allow certificate update
     */
    public boolean isAllowCertificateUpdate() {
        // An absent attribute counts as false. The field stays null, so this default is not
        // written when marshalling.
        if (allowCertificateUpdate == null) {
            return false;
        } else {
            return allowCertificateUpdate;
        }
    }

    /**
     * Sets the allow certificate update.
     *
     * @param value the allow certificate update to be set
     */
    public void setAllowCertificateUpdate(Boolean value) {
        this.allowCertificateUpdate = value;
    }

    /**
     * Gets the value of the numberOfParallelDeliveries property. An absent attribute reads as 1.
     */
    public int getNumberOfParallelDeliveries() {
        if (numberOfParallelDeliveries == null) {
            return 1;
        } else {
            return numberOfParallelDeliveries;
        }
    }

    /**
     * Sets the value of the numberOfParallelDeliveries property.
     */
    public void setNumberOfParallelDeliveries(Integer value) {
        this.numberOfParallelDeliveries = value;
    }

}
