package de.seldadex.xmlpipe.config.privatepartnerprofile;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root element Registry. Only RemoteFile is required. The attributes stay null when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"remoteFile", "lastModified"})
@XmlRootElement(name = "Registry")
public class Registry {

    @XmlElement(name = "RemoteFile", required = true)
    protected String remoteFile;
    // A primitive long, so it reads 0 when the element is absent and is always written when
    // marshalling.
    @XmlElement(name = "LastModified")
    protected long lastModified;
    @XmlAttribute(name = "autoupdate")
    protected Boolean autoupdate;
    @XmlAttribute(name = "agreementAutoupdate")
    protected Boolean agreementAutoupdate;

    /**
     * Gets the remote file.
     *
     * @return the remote file
     */
    public String getRemoteFile() {
        return remoteFile;
    }

    /**
     * Sets the remote file.
     *
     * @param value the remote file to be set
     */
    public void setRemoteFile(String value) {
        this.remoteFile = value;
    }

    /**
     * Gets the last modified.
     *
     * @return the last modified
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * Sets the last modified.
     *
     * @param value the last modified to be set
     */
    public void setLastModified(long value) {
        this.lastModified = value;
    }

    /**
     * Gets the autoupdate.
     *
     * @return the autoupdate
     */
    public Boolean isAutoupdate() {
        // Returns null when the attribute is absent. Unlike isAgreementAutoupdate, it substitutes
        // no default.
        return autoupdate;
    }

    /**
     * Sets the autoupdate.
     *
     * @param value the autoupdate to be set
     */
    public void setAutoupdate(Boolean value) {
        this.autoupdate = value;
    }

    /**
     * Gets the agreement autoupdate.
     *
     * @return the agreement autoupdate
     */
    public boolean isAgreementAutoupdate() {
        // An absent attribute counts as true. This is the opposite of the false defaults used
        // elsewhere, and the field stays null, so true is not written back.
        if (agreementAutoupdate == null) {
            return true;
        } else {
            return agreementAutoupdate;
        }
    }

    /**
     * Sets the agreement autoupdate.
     *
     * @param value the agreement autoupdate to be set
     */
    public void setAgreementAutoupdate(Boolean value) {
        this.agreementAutoupdate = value;
    }

}
