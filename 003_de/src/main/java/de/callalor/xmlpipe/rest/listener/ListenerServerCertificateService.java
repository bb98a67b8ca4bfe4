package de.callalor.xmlpipe.rest.listener;

import de.callalor.securelistener.administration.certs.CertRequest;
import de.callalor.securelistener.administration.certs.ServerCertificate;
import de.callalor.xmlpipe.rest.server.certificate.CreateServerCertificateRequestDto;
import de.callalor.xmlpipe.rest.server.certificate.ServerCertificateRequestDto;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.SecurityFileReader;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.ByteArrayInputStream;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.springframework.stereotype.Component;

@Component
public class ListenerServerCertificateService {

    private final ListenerConfig     listenerConfig;
    private final SecurityFileReader securityFileReader;
    private final CertificateUtility certificateUtility;

    public ListenerServerCertificateService(ListenerConfig listenerConfig, SecurityFileReader securityFileReader, CertificateUtility certificateUtility) {
        this.listenerConfig = listenerConfig;
        this.securityFileReader = securityFileReader;
        this.certificateUtility = certificateUtility;
    }

    /**
     * Empty when the stored certificate cannot be turned into an X509Certificate, which the
     * controller reports as 404.
     */
    public Optional<X509Certificate> showServerCertificate()
            throws KeyStoreException, ListenerConfigException, InstallCertException, CertificateException,
            NoSuchProviderException {
        return Optional.ofNullable(certificateUtility.getX509Certificate(listenerConfig.getServerCertificate().getCertificate()));
    }


    /**
     * The keystore argument is Base64. The same password opens the keystore and is stored with the
     * installed server certificate.
     */
    public void installKeystore(String keystore, String password) throws Exception {
        final SignCertInfo signCertInfo = securityFileReader.getSignCertInfo(
                new ByteArrayInputStream(Base64.getDecoder().decode(keystore)), password);
        installCertificate(signCertInfo.getCertificateChain(), signCertInfo.getPrivateKey(), password);
    }

    /**
     * Parses the text form and installs the certificate alone, without a private key or chain.
     */
    public void installCertificate(String certificate, String password) throws Exception {
        installCertificate(certificateUtility.getX509Certificate(certificate), password);
    }

    public byte[] exportKeystore(String password) throws ListenerConfigException {
        return listenerConfig.exportServerCertificate(password);
    }

    /**
     * The subject built here is only returned for display. The request itself is created from the
     * CertRequest below.
     */
    public ServerCertificateRequestDto createListenerCertRequest(CreateServerCertificateRequestDto form)
            throws ListenerConfigException {
        KeyPairAlgorithm keyPairAlgorithm = form.getAlgorithm();


        // RDN order is CN, OU, O, L, ST, C, email, phone. CN, O, C and email are always added,
        // while OU, L, ST and phone are left out when blank. Fax never appears in this subject.
        X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
        nameBuilder.addRDN(BCStyle.CN, form.getCn());
        if (StringUtils.isNotBlank(form.getOu())) {
            nameBuilder.addRDN(BCStyle.OU, form.getOu());
        }
        nameBuilder.addRDN(BCStyle.O, form.getO());
        if (StringUtils.isNotBlank(form.getL())) {
            nameBuilder.addRDN(BCStyle.L, form.getL());
        }
        if (StringUtils.isNotBlank(form.getSt())) {
            nameBuilder.addRDN(BCStyle.ST, form.getSt());
        }
        nameBuilder.addRDN(BCStyle.C, form.getC());
        nameBuilder.addRDN(BCStyle.EmailAddress, form.getEmail());
        if (StringUtils.isNotBlank(form.getPhone())) {
            nameBuilder.addRDN(BCStyle.TELEPHONE_NUMBER, form.getPhone());
        }

        final X500Name subject = nameBuilder.build();

        // SAN entries are joined with commas, e.g. ["host1", "host2"] becomes "host1,host2". The
        // key length is passed as its decimal string, e.g. 2048 becomes "2048".
        final CertRequest cr = new CertRequest(form.getCn(), form.getOu(), form.getO(), form.getL(),
                form.getSt(), form.getC(), form.getEmail(), form.getPhone(), form.getFax(), form.getPassword(),
                keyPairAlgorithm.getAlgorithm(), keyPairAlgorithm.getLength().toString(),
                String.join(",", form.getSan()));
        return new ServerCertificateRequestDto()
                .setCertificateRequest(new String(listenerConfig.createCertRequest(cr).getRequest()))
                .setSubject(subject.toString())
                .setKeyPairAlgo(keyPairAlgorithm);
    }


    /**
     * Stores the DER encoding of the certificate as-is, then restarts so the change takes effect
     * with the other services.
     */
    private void installCertificate(Certificate certificate, String password)
            throws ListenerConfigException, CertificateEncodingException {
        listenerConfig.installServerCertificate(
                new ServerCertificate(certificate.getEncoded(), password));
        listenerConfig.restartServices();
    }

    /**
     * certificates[0] must be the server certificate, and the rest are its CAs. The loop installs
     * the CAs from the last element down to index 1. For example, length 3 installs [2] then [1]
     * before the leaf. With length 1 no CA is installed, and an empty array throws
     * ArrayIndexOutOfBoundsException at [0].
     */
    private void installCertificate(Certificate[] certificates, PrivateKey privateKey, String password)
            throws ListenerConfigException, CertificateEncodingException {
        for (int i = certificates.length; i > 1; i--) {
            listenerConfig.installServerCACertificate(
                    new de.callalor.securelistener.administration.certs.Certificate(certificates[i - 1].getEncoded()));
        }

        Certificate cert = certificates[0];
        // Unlike the single-certificate overload, the certificate and key are handed over
        // Base64-encoded rather than as raw DER.
        listenerConfig.installServerCertificate(
                new ServerCertificate(
                        org.bouncycastle.util.encoders.Base64.encode(cert.getEncoded()),
                        org.bouncycastle.util.encoders.Base64.encode(privateKey.getEncoded()),
                        password
                )
        );
        // The restart runs only after all CAs and the server certificate have been installed.
        listenerConfig.restartServices();
    }

}
