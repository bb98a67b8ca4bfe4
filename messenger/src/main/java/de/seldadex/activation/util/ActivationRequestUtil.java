/*
 * Encrypts an activation request's DER bytes for the license certificate, or for the license CA
 * when the license has no certificate, and wraps the resulting bytes as Base64 text between
 * ACTIVATION REQUEST begin and end lines.
 */
package de.seldadex.activation.util;

import de.seldadex.activation.ActivationException;
import de.seldadex.activation.ActivationRequest;
import de.seldadex.activation.License;
import de.seldadex.activation.security.ASN1Security;

import java.security.cert.X509Certificate;

public class ActivationRequestUtil {

  public static byte[] encryptActivationRequest(ActivationRequest request) throws ActivationException {

    License license = request.getLicense();

    // get the certificate to encrypt the activation request
    X509Certificate certificate = license.getCertificate();
    // A null license certificate makes the request get encrypted for the CA certificate instead.
    if (certificate == null) {
      certificate = license.getCA();
    }

    // encrypt the activation request
    try {
      return ASN1Security.encrypt(request.getDecodedDER(), certificate);
    } catch (Exception ex) {
      // Any failure during encryption becomes error code 1008; the original exception's stack
      // trace is copied onto the new one.
      ActivationException ae = new ActivationException(1008L, "could not encode activation request");
      ae.setStackTrace(ex.getStackTrace());
      throw ae;
    }
  }

  public static String encodeBase64(byte[] encodedRequest) {

    String requestBegin = "-----BEGIN ACTIVATION REQUEST-----\r\n";
    String requestEnd = "\r\n-----END ACTIVATION REQUEST-----\r\n";

    // The lines are 64 characters long, and the CRLF endings on both markers put the Base64 body
    // on lines of its own.
    return CommonFormat.encodeBase64(requestBegin, encodedRequest, requestEnd);
  }

}
