// Stand-in for the external secure listener's certificate request holder
// (de.callalor.securelistener.administration.certs.CertRequest); only the members the messenger uses.
package de.callalor.securelistener.administration.certs;

/**
 * The subject fields, key parameters and key password of a server certificate request the
 * listener generates, and the request it returns.
 */
public class CertRequest {

    private final String cn;
    private final String ou;
    private final String o;
    private final String l;
    private final String st;
    private final String c;
    private final String email;
    private final String phone;
    private final String fax;
    private final String password;
    private final String keyPair;
    private final String keyLength;
    private String san;
    private byte[] request;

    public CertRequest(final String cn, final String ou, final String o, final String l, final String st,
                       final String c, final String email, final String phone, final String fax,
                       final String password, final String keyPair, final String keyLength) {
        this.cn = cn;
        this.ou = ou;
        this.o = o;
        this.l = l;
        this.st = st;
        this.c = c;
        this.email = email;
        this.phone = phone;
        this.fax = fax;
        this.password = password;
        this.keyPair = keyPair;
        this.keyLength = keyLength;
    }

    public String getCn() {
        return cn;
    }

    public String getOu() {
        return ou;
    }

    public String getO() {
        return o;
    }

    public String getL() {
        return l;
    }

    public String getSt() {
        return st;
    }

    public String getC() {
        return c;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getPassword() {
        return password;
    }

    public String getKeyPair() {
        return keyPair;
    }

    public String getKeyLength() {
        return keyLength;
    }

    /**
     * Subject alternative names, as one text; null when none are requested.
     */
    public String getSan() {
        return san;
    }

    public void setSan(final String san) {
        this.san = san;
    }

    /**
     * The request the listener generated; null until it answered.
     */
    public byte[] getRequest() {
        return request;
    }

    public void setRequest(final byte[] request) {
        this.request = request;
    }
}
