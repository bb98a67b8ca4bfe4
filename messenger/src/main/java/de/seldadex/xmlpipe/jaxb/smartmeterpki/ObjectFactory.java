package de.seldadex.xmlpipe.jaxb.smartmeterpki;

import javax.xml.namespace.QName;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the de.seldadex.xmlpipe.jaxb.smartmeterpki package: the Smart-Meter-PKI protocol
 * messages and the SOAP 1.1 envelope that carries them.
 * <p>
 * A JAXBContext made with the package name finds every class of the package through this
 * registry.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _CertType_QNAME = new QName("uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3", "certType");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived
     * classes for package: de.seldadex.xmlpipe.jaxb.smartmeterpki
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Envelope }
     */
    public Envelope createEnvelope() {
        return new Envelope();
    }

    /**
     * Create an instance of {@link Header }
     */
    public Header createHeader() {
        return new Header();
    }

    /**
     * Create an instance of {@link Body }
     */
    public Body createBody() {
        return new Body();
    }

    /**
     * Create an instance of {@link CertificateRevocationRequestReq }
     */
    public CertificateRevocationRequestReq createCertificateRevocationRequestReq() {
        return new CertificateRevocationRequestReq();
    }

    /**
     * Create an instance of {@link CertificateRevocationRequestRes }
     */
    public CertificateRevocationRequestRes createCertificateRevocationRequestRes() {
        return new CertificateRevocationRequestRes();
    }

    /**
     * Create an instance of {@link GeneralMessageReq }
     */
    public GeneralMessageReq createGeneralMessageReq() {
        return new GeneralMessageReq();
    }

    /**
     * Create an instance of {@link GeneralMessageRes }
     */
    public GeneralMessageRes createGeneralMessageRes() {
        return new GeneralMessageRes();
    }

    /**
     * Create an instance of {@link GetCertificateChainReq }
     */
    public GetCertificateChainReq createGetCertificateChainReq() {
        return new GetCertificateChainReq();
    }

    /**
     * Create an instance of {@link GetCertificateChainRes }
     */
    public GetCertificateChainRes createGetCertificateChainRes() {
        return new GetCertificateChainRes();
    }

    /**
     * Create an instance of {@link GetServiceStatusReq }
     */
    public GetServiceStatusReq createGetServiceStatusReq() {
        return new GetServiceStatusReq();
    }

    /**
     * Create an instance of {@link GetServiceStatusRes }
     */
    public GetServiceStatusRes createGetServiceStatusRes() {
        return new GetServiceStatusRes();
    }

    /**
     * Create an instance of {@link RequestCertificateReq }
     */
    public RequestCertificateReq createRequestCertificateReq() {
        return new RequestCertificateReq();
    }

    /**
     * Create an instance of {@link RequestCertificateRes }
     */
    public RequestCertificateRes createRequestCertificateRes() {
        return new RequestCertificateRes();
    }

    /**
     * Create an instance of {@link SendCertificatesReq }
     */
    public SendCertificatesReq createSendCertificatesReq() {
        return new SendCertificatesReq();
    }

    /**
     * Create an instance of {@link SendCertificatesRes }
     */
    public SendCertificatesRes createSendCertificatesRes() {
        return new SendCertificatesRes();
    }

    /**
     * Create an instance of {@link UpdateDeviceAdminReq }
     */
    public UpdateDeviceAdminReq createUpdateDeviceAdminReq() {
        return new UpdateDeviceAdminReq();
    }

    /**
     * Create an instance of {@link UpdateDeviceAdminRes }
     */
    public UpdateDeviceAdminRes createUpdateDeviceAdminRes() {
        return new UpdateDeviceAdminRes();
    }

    /**
     * Create an instance of {@link CertificateSequenceType }
     */
    public CertificateSequenceType createCertificateSequenceType() {
        return new CertificateSequenceType();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CertType }{@code >}, the certType
     * SOAP header entry naming the kind of certificate a request is about.
     */
    @XmlElementDecl(namespace = "uri://bsi.bund.de/Smart-Meter-PKI-Protocol/1.3", name = "certType")
    public JAXBElement<CertType> createCertType(CertType value) {
        return new JAXBElement<CertType>(_CertType_QNAME, CertType.class, null, value);
    }

}
