/*
 * Acts as the JAXB registry for this package, where each method builds a new instance of one bound
 * type with its no-argument constructor so a JAXB context can create these types while
 * unmarshalling.
 */
package de.seldadex.xmlpipe.config.privatepartnerprofile;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * Each call returns a new object, and nothing is cached or shared between callers.
     */
    public PrivatePartner createPrivatePartner() {
        return new PrivatePartner();
    }

    public Registry createRegistry() {
        return new Registry();
    }

    public PrivateKeyPassword createPrivateKeyPassword() {
        return new PrivateKeyPassword();
    }

    public MaintenancePeriod createMaintenancePeriod() {
        return new MaintenancePeriod();
    }

    public PrivateKey createPrivateKey() {
        return new PrivateKey();
    }

    /**
     * Create an instance of {@link CertificateRequest }
     */
    public CertificateRequest createCertificateRequest() {
        return new CertificateRequest();
    }

    /**
     * Create an instance of {@link CertificateStatus }
     */
    public CertificateStatus createCertificateStatus() {
        return new CertificateStatus();
    }

}
