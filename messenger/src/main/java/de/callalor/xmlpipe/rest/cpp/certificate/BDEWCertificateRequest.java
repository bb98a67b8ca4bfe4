/*
 * Holds a list of CertificateRequest objects together with a byte array that has already been
 * encoded. The constructor stores both exactly as given, and the getters return those same
 * instances, so any caller that changes them changes the shared data.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.seldadex.xmlpipe.security.CertificateRequest;

import java.util.List;

public class BDEWCertificateRequest {
    private final List<CertificateRequest> certificateRequests;
    private final byte[] bdewFormatedData;

    public BDEWCertificateRequest(final List<CertificateRequest> certificateRequests, final byte[] bdewFormatedData) {
        this.certificateRequests = certificateRequests;
        this.bdewFormatedData = bdewFormatedData;
    }

    public List<CertificateRequest> getCertificateRequests() {
        return certificateRequests;
    }

    public byte[] getBDEWFormatedData() {
        return bdewFormatedData;
    }
}
