// Stand-in for the external secure listener's certificate holder
// (de.callalor.securelistener.administration.certs.Certificate); only the members the messenger uses.
package de.callalor.securelistener.administration.certs;

/**
 * A certificate as exchanged with the listener: the encoded bytes (DER, PEM or, for an exported
 * server certificate, PKCS#12), passed on unchanged.
 */
public class Certificate {

    private final byte[] certificate;

    public Certificate(final byte[] certificate) {
        this.certificate = certificate;
    }

    public byte[] getCertificate() {
        return certificate;
    }
}
