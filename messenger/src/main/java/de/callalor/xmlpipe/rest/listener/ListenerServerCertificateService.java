/*
 * Manages the listener's server certificates through ListenerConfig, and a sign request that
 * ServerCertificateService keeps under the fixed alias REQUEST_ALIAS. The expected order is to
 * create a sign request, then pass the signed certificate as text to installCertificate. That call
 * looks up the request's private key, installs the certificate with it, and then deletes the
 * request. A Base64 keystore upload brings its own chain and key instead. Every successful install
 * ends by restarting the listener services.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.securelistener.administration.certs.ServerCertificate;
import de.callalor.xmlpipe.rest.server.certificate.CreateServerCertificateRequestDto;
import de.callalor.xmlpipe.rest.server.certificate.ServerCertificateRequestDto;
import de.callalor.xmlpipe.rest.server.certificate.ServerCertificateRequestStatusDto;
import de.callalor.xmlpipe.rest.server.certificate.ServerCertificateService;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.SecurityFileReader;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Optional;

import org.bouncycastle.operator.OperatorCreationException;
import org.springframework.stereotype.Component;

@Component
public class ListenerServerCertificateService {

    /**
     * Alias of the temporary key entry that holds the private key of a pending sign request.
     */
    private static final String REQUEST_ALIAS = "listener";

    private final ListenerConfig     listenerConfig;
    private final SecurityFileReader securityFileReader;
    private final CertificateUtility certificateUtility;
    private final ServerCertificateService serverCertificateService;

    public ListenerServerCertificateService(ListenerConfig listenerConfig, SecurityFileReader securityFileReader, CertificateUtility certificateUtility,
                                            ServerCertificateService serverCertificateService) {
        this.listenerConfig = listenerConfig;
        this.securityFileReader = securityFileReader;
        this.certificateUtility = certificateUtility;
        this.serverCertificateService = serverCertificateService;
    }

    public Optional<X509Certificate> showServerCertificate(String id)
            throws KeyStoreException, ListenerConfigException, InstallCertException, CertificateException,
            NoSuchProviderException {
        // A null result from getX509Certificate becomes an empty Optional, so callers need no null
        // check.
        return Optional.ofNullable(certificateUtility.getX509Certificate(listenerConfig.getServerCertificate(id).getCertificate()));
    }


    /**
     * The keystore arrives as Base64 text. The decoded bytes and the password go to
     * securityFileReader, and the same password then protects the installed entry together with
     * the whole chain.
     */
    public String installKeystore(String keystore, String password) throws Exception {
        final SignCertInfo signCertInfo = securityFileReader.getSignCertInfo(
                new ByteArrayInputStream(Base64.getDecoder().decode(keystore)), password);
        return installCertificate(signCertInfo.getCertificateChain(), signCertInfo.getPrivateKey(), password);
    }

    /**
     * Parses the text form. A certificate issued for the pending sign request is installed with
     * that request's private key, which is then discarded; any other certificate is installed
     * alone, without a private key or chain.
     */
    public String installCertificate(String certificate, String password)
            throws ListenerConfigException, InstallCertException, CertificateException, NoSuchProviderException {
        // The certificate is parsed before the pending check, so text that cannot be parsed fails
        // without touching the sign request.
        final X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
        try {
            // The status lookup uses the same alias as createListenerCertRequest, so only that
            // request's key can be paired with the certificate here.
            if (serverCertificateService.getCertificateRequestStatus(REQUEST_ALIAS).isPending()) {
                final PrivateKey privateKey = serverCertificateService.getRequestPrivateKey(REQUEST_ALIAS, x509Certificate, password);
                final String id = installCertificate(new Certificate[]{x509Certificate}, privateKey, password);
                // The request is deleted only after the install returns. If key lookup or install
                // throws, the request and its key stay in place for another attempt.
                serverCertificateService.deleteCertificateRequest(REQUEST_ALIAS);
                return id;
            }
        } catch (GeneralSecurityException e) {
            // Any GeneralSecurityException from the status lookup, the key retrieval or
            // certificate encoding is rethrown as InstallCertException. The original message is
            // passed both as the parameter and as the text.
            throw new InstallCertException(32003, new String[]{e.getMessage()}, e.getMessage());
        }
        // With no pending request, the certificate goes in without a private key.
        return installCertificate(x509Certificate, password);
    }

    public void deleteCertificate(String id) throws ListenerConfigException {
        listenerConfig.deleteServerCertificate(id);
    }

    public byte[] exportKeystore(String id, String password) throws ListenerConfigException {
        return listenerConfig.exportServerCertificate(id, password);
    }

    public ServerCertificateRequestStatusDto getCertificateRequestStatus() throws KeyStoreException {
        return serverCertificateService.getCertificateRequestStatus(REQUEST_ALIAS);
    }

    public void deleteCertificateRequest() throws KeyStoreException {
        // Removes the pending request and its temporary private key. A certificate signed for that
        // request can afterwards only be installed without a key.
        serverCertificateService.deleteCertificateRequest(REQUEST_ALIAS);
    }

    /**
     * The sign request is made here; its private key waits as temporary entry until the signed
     * certificate is installed with installCertificate.
     */
    public ServerCertificateRequestDto createListenerCertRequest(CreateServerCertificateRequestDto form)
            throws GeneralSecurityException, IOException, OperatorCreationException {
        // The request is stored under REQUEST_ALIAS, which is the alias that installCertificate,
        // getCertificateRequestStatus and deleteCertificateRequest all read.
        return serverCertificateService.createCertificateRequest(REQUEST_ALIAS, form, "ssl");
    }


    private String installCertificate(Certificate certificate, String password)
            throws ListenerConfigException, CertificateEncodingException {
        final String id = listenerConfig.installServerCertificate(
                new ServerCertificate(certificate.getEncoded(), password));
        // The restart follows the install, so a failed install leaves the services running
        // unchanged.
        listenerConfig.restartServices();
        return id;
    }

    private String installCertificate(Certificate[] certificates, PrivateKey privateKey, String password)
            throws ListenerConfigException, CertificateEncodingException {
        // Index 0 is taken as the leaf certificate, and the remaining entries are installed as CA
        // certificates from the end of the array backwards. For example, a chain of length 3
        // installs [2], then [1], and the loop stops before [0]. A single certificate skips the
        // loop entirely.
        for (int i = certificates.length; i > 1; i--) {
            listenerConfig.installServerCACertificate(
                    new de.callalor.securelistener.administration.certs.Certificate(certificates[i - 1].getEncoded()));
        }

        Certificate cert = certificates[0];
        // Both the certificate and the private key are passed as Base64-encoded bytes of their
        // encoded forms.
        final String id = listenerConfig.installServerCertificate(
                new ServerCertificate(
                        org.bouncycastle.util.encoders.Base64.encode(cert.getEncoded()),
                        org.bouncycastle.util.encoders.Base64.encode(privateKey.getEncoded()),
                        password
                )
        );
        // There is one restart for the whole chain, after every CA certificate and the leaf are
        // installed.
        listenerConfig.restartServices();
        return id;
    }

}
