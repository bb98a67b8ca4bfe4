/*
 * Holds the input for creating a certificate request in this variant. Jackson binds it from JSON
 * through the setters, and Bean Validation checks it against the field constraints. Compared with
 * CreateCertificateRequestDto it has no cn, o, fax, phone, extensions or keyPair, and it adds org,
 * suffix, url, street and postalCode. Each setter returns the instance, so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.PasswordStrengthConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "A Certificate Signing Request (CSR) or Certification Request is a digital request to create a " +
        "digital certificate from a public key using a digital signature. " +
        "For more information see explanation on Wikipedia: https://en.wikipedia.org/wiki/Certificate_signing_request")
public class CreateBDEWCertificateRequestDto {

    /**
     * Required. The pattern must match the whole value, so only letters, digits and hyphens are
     * allowed, 1 to 48 of them: "Nord-Energie" passes, while "Nord Energie" fails on the space.
     */
    @NotBlank
    @Schema(description = "The name of the organization, ")
    @TrimmedField
    @Pattern(regexp = "[0-9a-zA-Z\\-]{1,48}")
    private String org;

    /**
     * Optional. Null passes, and so does the empty string, because the pattern allows zero
     * characters; any other value may have at most 10 letters, digits or hyphens.
     */
    @Schema(description = "The CN extension, ")
    @TrimmedField
    @Pattern(regexp = "[0-9a-zA-Z\\-]{0,10}")
    private String suffix;

    @NotNull
    @Schema(description = "The AS4 communication URL")
    @Pattern(regexp = "https://[a-zA-Z0-9\\-.]+(:\\d{1,5})?([/\\w.\\-%#?]*)")
    private String url;

    /**
     * Optional with no format check, and the same holds for street, postalCode, l and st below.
     */
    @Schema(description = "Market Partner ID")
    @TrimmedField
    private String ou;

    @Schema(description = "Street")
    @TrimmedField
    private String street;

    @Schema(description = "Postal Code")
    @TrimmedField
    private String postalCode;

    @Schema(description = "The locality. Town, city, village, etc. name.")
    @TrimmedField
    private String l;

    @Schema(description = "Province, region, county or state. This should not be abbreviated (e.g. West Sussex, Normandy, New Jersey).")
    @TrimmedField
    private String st;

    /**
     * Required, and exactly two ASCII letters in either case: "de" and "DE" pass, "DEU" fails.
     */
    @NotBlank
    @Schema(description = "The country. The two-letter ISO code for the country where your organization is located")
    @Pattern(regexp = "[a-zA-Z]{2}")
    @TrimmedField
    private String c;

    @NotBlank
    @Email
    @Schema(description = "The organization contact, usually of the certificate administrator or IT department")
    @TrimmedField
    private String email;

    /**
     * Required and subject to the password-strength constraint; no pattern limits which characters
     * it may use.
     */
    @Schema(description = "The common name of the certificate")
    @NotBlank
    @ObfuscatedField
    @PasswordStrengthConstraint
    private String password;

    public String getOu() {
        return ou;
    }

    public CreateBDEWCertificateRequestDto setOu(String ou) {
        this.ou = ou;
        return this;
    }

    public String getL() {
        return l;
    }

    public CreateBDEWCertificateRequestDto setL(String l) {
        this.l = l;
        return this;
    }

    public String getSt() {
        return st;
    }

    public CreateBDEWCertificateRequestDto setSt(String st) {
        this.st = st;
        return this;
    }

    public String getC() {
        return c;
    }

    public CreateBDEWCertificateRequestDto setC(String c) {
        this.c = c;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public CreateBDEWCertificateRequestDto setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public CreateBDEWCertificateRequestDto setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getOrg() {
        return org;
    }

    public CreateBDEWCertificateRequestDto setOrg(String org) {
        this.org = org;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CreateBDEWCertificateRequestDto setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getSuffix() {
        return suffix;
    }

    public CreateBDEWCertificateRequestDto setSuffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public String getStreet() {
        return street;
    }

    public CreateBDEWCertificateRequestDto setStreet(String street) {
        this.street = street;
        return this;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public CreateBDEWCertificateRequestDto setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }
}
