/*
 * Holds the input for a certificate request: subject name parts, contact data, a key password, an
 * extensions flag and the key algorithm. CertificateRequestService reads it to build the X.500
 * subject, pick the key pair and protect the temporary private key; setters return the instance
 * for chaining.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;

import javax.validation.constraints.Email;
import javax.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
public class CertificateRequestDto {

    /**
     * cn, ou, o, l and c must hold non-whitespace text when validated; they become the CN, OU, O,
     * L and C parts of the subject.
     */
    @NotBlank
    private String cn;

    @NotBlank
    private String ou;

    @NotBlank
    private String o;

    @NotBlank
    private String l;

    /**
     * Optional; it is added to the subject as ST only when not blank.
     */
    private String st;

    @NotBlank
    private String c;

    /**
     * Must be non-blank and a well-formed address; it becomes the subject's email address part.
     */
    @NotBlank
    @Email
    private String email;

    private String fax;

    /**
     * Optional; it is added as a telephone number part only when not blank.
     */
    private String phone;

    /**
     * Passed with the new private key to addTemporaryPrivateKey when the request is stored.
     */
    private String password;

    /**
     * When true, the service adds its three fixed extensions to the request; otherwise none are
     * sent.
     */
    private boolean extensions;

    /**
     * Defaults to RSA_2048, so a request without a key choice still gets a key pair.
     */
    private KeyPairAlgorithm keyPair = KeyPairAlgorithm.RSA_2048;

    public boolean getExtensions() {
        return extensions;
    }

    public CertificateRequestDto setExtensions(boolean extensions) {
        this.extensions = extensions;
        return this;
    }

    public KeyPairAlgorithm getKeyPair() {
        return keyPair;
    }

    public CertificateRequestDto setKeyPair(KeyPairAlgorithm keyPair) {
        this.keyPair = keyPair;
        return this;
    }

    public String getCn() {
        return cn;
    }

    public CertificateRequestDto setCn(String cn) {
        this.cn = cn;
        return this;
    }

    public String getOu() {
        return ou;
    }

    public CertificateRequestDto setOu(String ou) {
        this.ou = ou;
        return this;
    }

    public String getO() {
        return o;
    }

    public CertificateRequestDto setO(String o) {
        this.o = o;
        return this;
    }

    public String getL() {
        return l;
    }

    public CertificateRequestDto setL(String l) {
        this.l = l;
        return this;
    }

    public String getSt() {
        return st;
    }

    public CertificateRequestDto setSt(String st) {
        this.st = st;
        return this;
    }

    public String getC() {
        return c;
    }

    public CertificateRequestDto setC(String c) {
        this.c = c;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public CertificateRequestDto setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getFax() {
        return fax;
    }

    public CertificateRequestDto setFax(String fax) {
        this.fax = fax;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public CertificateRequestDto setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public CertificateRequestDto setPassword(String password) {
        this.password = password;
        return this;
    }

}
