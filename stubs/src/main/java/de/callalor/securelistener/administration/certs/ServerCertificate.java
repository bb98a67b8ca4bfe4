// Stand-in for the external secure listener's server certificate holder
// (de.callalor.securelistener.administration.certs.ServerCertificate); only the members the
// messenger uses.
package de.callalor.securelistener.administration.certs;

/**
 * A server certificate to install on the listener: the certificate bytes, the optional private
 * key bytes and the password that protects the key on the listener.
 */
public class ServerCertificate {

    private final byte[] certificate;
    private final byte[] privateKey;
    private final String password;

    /**
     * A certificate without private key.
     */
    public ServerCertificate(final byte[] certificate, final String password) {
        this(certificate, null, password);
    }

    public ServerCertificate(final byte[] certificate, final byte[] privateKey, final String password) {
        this.certificate = certificate;
        this.privateKey = privateKey;
        this.password = password;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    /**
     * Null when the certificate is installed without private key.
     */
    public byte[] getPrivateKey() {
        return privateKey;
    }

    public String getPassword() {
        return password;
    }
}
