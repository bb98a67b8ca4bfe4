package de.seldadex.activation;

import de.seldadex.activation.security.ASN1Security;
import de.seldadex.activation.security.CertificateCreator;
import de.seldadex.activation.util.CommonFormat;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * This class represents a product activation. The class contains methods to read and parse
 * activation data (Base64 encoded and parsed to ASN1 objects).<br>
 * <br>
 * The activation encoding uses the header "-----BEGIN ACTIVATION-----" and the footer
 * "-----END ACTIVATION-----".
 */
public class Activation extends AbstractModel
{
  /**
   * The activation certificate header
   */
  public static final String ACTIVATION_HEADER = "-----BEGIN ACTIVATION-----\n";
  /**
   * The activation certificate footer
   */
  public static final String ACTIVATION_FOOTER = "\n-----END ACTIVATION-----\n";

  /**
   * Constructor for an activation certificate
   *
   * @param certificate
   *        the activation certificate
   */
  public Activation(X509Certificate certificate)
  {
    super(certificate);
  }

  /**
   * @param encodedSignedActivation
   *        the encrypted activation certificate
   * @param productIdentificationPrivateKey
   *        the private key to decrypt the activation certificate
   * @throws ActivationException
   *         if the activation certificate has a wrong format
   */
  public Activation(String encodedSignedActivation, PrivateKey productIdentificationPrivateKey)
          throws ActivationException
  {
    // Decodes the Base64 text, decrypts it with the product identification private key, and parses
    // the resulting DER certificate.
    super(encodeCertificate(encodedSignedActivation, productIdentificationPrivateKey));
  }

  /**
   * Reads and parses the activation certificate data
   *
   * @param encodedSignedActivation
   *        the encoded activation certificate
   * @param productIdentificationPrivateKey
   *        the product identification private key
   * @return the parsed activation certificate
   * @throws ActivationException
   *         if the format is wrong
   */
  private static X509Certificate encodeCertificate(String encodedSignedActivation,
                                                   PrivateKey productIdentificationPrivateKey)
          throws ActivationException
  {
    try
    {
      byte[] encodedDER = CommonFormat.decodeBase64(ACTIVATION_HEADER,
                                                    encodedSignedActivation,
                                                    ACTIVATION_FOOTER);
      // Decryption comes after Base64 decoding and before parsing. Only the decrypted bytes are
      // DER.
      byte[] der = ASN1Security.decrypt(encodedDER, productIdentificationPrivateKey);
      return buildCertificate(der);
    }
    catch (Exception e)
    {
      // Any failure in the three steps becomes error 1000. Only the original stack trace is
      // copied, not the original exception as cause.
      ActivationException ae = new ActivationException(1000l, "could not read activation");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Constructor for the activation certificate as ASN1 data
   * 
   * @param signedDER
   *        the activation certificate as ASN1 data
   * @throws ActivationException
   *         if the certificate could not read
   */
  public Activation(byte[] signedDER) throws ActivationException
  {
    // This path takes DER bytes that are not encrypted and skips Base64 decoding and decryption.
    super(buildCertificate(signedDER));
  }

  /**
   * Build the certificate object from the ASN1 data
   * 
   * @param der
   *        the ASN1 data
   * @return the certificate object from the ASN1 data
   * @throws ActivationException
   *         if the certificate object could not created
   */
  private static X509Certificate buildCertificate(byte[] der) throws ActivationException
  {
    try
    {
      return CertificateCreator.getCertificate(der);
    }
    catch (GeneralSecurityException e)
    {
      // Parse failures become error 1001; the stack trace is copied the same way as above.
      ActivationException ae = new ActivationException(1001l,
                                                        "could not build activation certificate");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * An activation without license serial number is a trial activation.
   *
   * @return {@code true} if this certificate is for the trail version. False otherwise
   * @see de.seldadex.activation.AbstractModel#isTrialVersion()
   */
  @Override
  public boolean isTrialVersion()
  {
    // An absent or non-numeric license serial number makes the activation a trial.
    return getLicenseSerialNumber() == null;
  }

  /**
   * Returns the license serial number. This is the license certificate serial number for
   * which this activation was created
   *
   * @return the license serial number
   */
  public BigInteger getLicenseSerialNumber()
  {
    // Expected to be a decimal number, e.g. "12345" gives 12345. A non-decimal value is treated as
    // no serial number.
    String licenseID = getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.3");

    if (licenseID != null)
    {
      try
      {
        return new BigInteger(licenseID);
      }
      catch (NumberFormatException e)
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
}
