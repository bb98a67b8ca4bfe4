/*
 * Request body for creating a server certificate, made up of subject fields, a keystore password,
 * SAN entries, an extensions flag and a key pair algorithm. Bean Validation requires cn, o, c,
 * email and password to be non-blank, checks the email format and the password strength, and lets
 * ou, l, st, fax and phone stay null. Every subject field is marked @TrimmedField for the
 * project's Jackson handling, while the password and SAN entries are not. When omitted, the
 * algorithm defaults to RSA_2048 and the SAN list to an empty list. Setters return this so calls
 * can be chained.
 */
package de.callalor.xmlpipe.rest.server.certificate;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.PasswordStrengthConstraint;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.List;

public class CreateServerCertificateRequestDto {

  @NotBlank
  @Schema(
      description =
          "The common name. This is the fully qualified domain name that you wish to secure.")
  @TrimmedField
  private String cn;

  @Schema(
      description = "The organzational unit. Internal organization department/division name.")
  @TrimmedField
  private String ou;

  /**
   * Required, like cn and c.
   */
  @NotBlank
  @Schema(
      description =
          "The organization name. Usually the legal name of a company or entity and should include any suffixes such as Ltd., Inc., or Corp.")
  @TrimmedField
  private String o;

  @Schema(description = "The locality. Town, city, village, etc. name.")
  @TrimmedField
  private String l;

  @Schema(
      description =
          "Province, region, county or state. This should not be abbreviated (e.g. West Sussex, Normandy, New Jersey).")
  @TrimmedField
  private String st;

  /**
   * Only non-blankness is checked, so a value such as "USA" passes validation despite the
   * two-letter wording.
   */
  @NotBlank
  @Schema(
      description =
          "The country. The two-letter ISO code for the country where your organization is located")
  @TrimmedField
  private String c;

  @NotBlank
  @Email
  @Schema(
      description =
          "The organization contact, usually of the certificate administrator or IT department")
  @TrimmedField
  private String email;

  @Schema(description = "The fax number of the organization.")
  @TrimmedField
  private String fax;

  @Schema(description = "The phone number of the organization.")
  @TrimmedField
  private String phone;

  @Schema(description = "The keystore password")
  @NotBlank
  @PasswordStrengthConstraint
  private String password;

  /**
   * Optional: the default is an empty list, and an omitted san passes validation, as does an
   * explicit null. Every entry must be non-blank.
   */
  @Schema(description = "SAN (Subject Alternative Name)")
  private List<@NotBlank String> san = new ArrayList<>();

  /**
   * A primitive boolean, so it is false when the request omits it.
   */
  @Schema(
      description =
          "This flag defines if non-standard data is included "
              + "in the certificate request. Should only be activated when the CSR will be signed "
              + "by CALLALOR CA")
  private boolean extensions;

  @Schema(description = "The KeyPairAlgorithm for the certificate")
  private KeyPairAlgorithm algorithm = KeyPairAlgorithm.RSA_2048;

  public String getCn() {
    return cn;
  }

  public CreateServerCertificateRequestDto setCn(String cn) {
    this.cn = cn;
    return this;
  }

  public String getOu() {
    return ou;
  }

  public CreateServerCertificateRequestDto setOu(String ou) {
    this.ou = ou;
    return this;
  }

  public String getO() {
    return o;
  }

  public CreateServerCertificateRequestDto setO(String o) {
    this.o = o;
    return this;
  }

  public String getL() {
    return l;
  }

  public CreateServerCertificateRequestDto setL(String l) {
    this.l = l;
    return this;
  }

  public String getSt() {
    return st;
  }

  public CreateServerCertificateRequestDto setSt(String st) {
    this.st = st;
    return this;
  }

  public String getC() {
    return c;
  }

  public CreateServerCertificateRequestDto setC(String c) {
    this.c = c;
    return this;
  }

  public String getEmail() {
    return email;
  }

  public CreateServerCertificateRequestDto setEmail(String email) {
    this.email = email;
    return this;
  }

  public String getFax() {
    return fax;
  }

  public CreateServerCertificateRequestDto setFax(String fax) {
    this.fax = fax;
    return this;
  }

  public String getPhone() {
    return phone;
  }

  public CreateServerCertificateRequestDto setPhone(String phone) {
    this.phone = phone;
    return this;
  }

  public String getPassword() {
    return password;
  }

  public CreateServerCertificateRequestDto setPassword(String password) {
    this.password = password;
    return this;
  }

  public boolean isExtensions() {
    return extensions;
  }

  public CreateServerCertificateRequestDto setExtensions(boolean extensions) {
    this.extensions = extensions;
    return this;
  }

  public KeyPairAlgorithm getAlgorithm() {
    return algorithm;
  }

  public CreateServerCertificateRequestDto setAlgorithm(KeyPairAlgorithm algorithm) {
    this.algorithm = algorithm;
    return this;
  }

  /**
   * Returns the stored list itself, not a copy.
   */
  public List<String> getSan() {
    return san;
  }

  /**
   * Stores the given list as it is. Passing null replaces the default empty list with null.
   */
  public CreateServerCertificateRequestDto setSan(List<String> san) {
    this.san = san;
    return this;
  }
}
