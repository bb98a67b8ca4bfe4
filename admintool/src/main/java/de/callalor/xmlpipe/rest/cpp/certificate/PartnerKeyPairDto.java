/*
 * Holds one partner key pair as four plain strings (id, password, certificate and private key),
 * with setters that return the same instance so the object can be filled by chaining, e.g. new
 * PartnerKeyPairDto().setId(id).setPassword(pw).
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

public class PartnerKeyPairDto {


    private String id;

    private String password;

    private String certificate;

    private String privateKey;


    public String getId() {
        return id;
    }

    /**
     * No setter checks its argument, so null or empty strings are stored unchanged and returned as
     * they are by the getters.
     */
    public PartnerKeyPairDto setId(String id) {
        this.id = id;
        return this;
    }

    public String getCertificate() {
        return certificate;
    }

    public PartnerKeyPairDto setCertificate(String certificate) {
        this.certificate = certificate;
        return this;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public PartnerKeyPairDto setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public PartnerKeyPairDto setPassword(String password) {
        this.password = password;
        return this;
    }

}
