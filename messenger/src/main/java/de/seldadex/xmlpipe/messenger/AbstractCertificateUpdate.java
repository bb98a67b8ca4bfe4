/*
 * Base for certificate updates that keeps a logger and an X.509 CertificateFactory from the "BC"
 * provider. updateCertificate installs a certificate on a CppPartner and assigns it to the
 * partner's pipelines, unless a certificate with the same serial number is already installed. A
 * one-element array passed in by the caller counts the installations.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;

import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract class to CertificateManager.
 *
 */
public abstract class AbstractCertificateUpdate {

    protected Logger _log;

    protected CertificateFactory _cf;

    /**
     * getInstance throws NoSuchProviderException when no security provider named "BC" is
     * registered, so that provider must be installed before subclasses are constructed.
     */
    public AbstractCertificateUpdate(final String logName) throws CertificateException, NoSuchProviderException {
        if (_log == null) {
            _log = LogManager.getLogger(logName);
        }
        if (_cf == null) {
            _cf = CertificateFactory.getInstance("X.509", "BC"); //$NON-NLS-1$
        }
    }

    /**
     * updateCount is a one-element array used as a mutable counter. It is increased once per
     * pipeline that gets the certificate; for example, two pipelines and no matching certificate
     * raise it by 2.
     */
    protected void updateCertificate(final CppPartner partner, final X509Certificate cert, final int[] updateCount) throws PipelineIdNotFoundException, CertificateIdNotFoundException, ProfileStoreAccessException,
            GeneralSecurityException {
        // Alle Pipelines durchlaufen
        String[] pipelines = partner.getPipelineIds();
        for (String pipelineId : pipelines) {
            boolean addCert;

            // Zertifikate des Partners durchlaufen
            String[] certRefIds = partner.getCertificateIds();
            // Certificate ids are read again for each pipeline, so a certificate added for an
            // earlier pipeline is seen in later iterations.
            if ((certRefIds == null) || (certRefIds.length == 0)) {
                addCert = true;
            } else {
                for (String certRefId : certRefIds) {
                    X509Certificate tempCert = partner.getX509Certificate(certRefId);
                    // Ids that yield no certificate are skipped. Only serial numbers are compared,
                    // not issuers.
                    if (tempCert != null) {
                        // Zertifikate über die Seriennummer auf Gleichheit prüfen
                        if (tempCert.getSerialNumber().equals(cert.getSerialNumber())) {
                            _log.debug("Certificate for " + partner.getDisplayName() + "[" + partner.getInternalId() + "] is up to date.");
                            // A match returns from the whole method, not just this pipeline, so
                            // remaining pipelines are left unchanged.
                            return;
                        }
                    }
                }

                // Reached whenever no serial number matched, so addCert is true in both branches.
                addCert = true;
            }

            if (addCert) {
                String certId = partner.addPartnerCertificate(cert);

                _log.debug("Certificate for " + partner.getDisplayName() + "[" + partner.getInternalId() + "] installed.");

                updateCount[0]++;

                partner.setPipelineCertificate(pipelineId, certId);

                _log.debug("Certificate '" + cert.getSubjectDN() + "' for " + partner.getDisplayName() + "[" + partner.getInternalId() + "] set as default.");

                // Saved after each pipeline, so a failure on a later pipeline leaves earlier ones
                // stored.
                partner.save();
            }
        }
    }

}
