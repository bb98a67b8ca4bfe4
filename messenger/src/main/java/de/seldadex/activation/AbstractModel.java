package de.seldadex.activation;

import de.seldadex.activation.security.CertificateCreator;
import de.seldadex.activation.security.Extension;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Superclass for the other activation components.
 * 
 */
public abstract class AbstractModel
{
  /**
   * May be null; every accessor then returns null, or its default for an absent value.
   */
  private final X509Certificate _certificate;

  protected AbstractModel(X509Certificate certificate)
  {
    _certificate = certificate;
  }

  protected PublicKey getPublicKey()
  {
    return _certificate != null ? _certificate.getPublicKey() : null;
  }

  /**
   * Returns the end date of this certificate's validity.
   * 
   * @return The end date of this certificate's validity.
   */
  public Date getEndDate()
  {
    return _certificate != null ? _certificate.getNotAfter() : null;
  }

  /**
   * Returns the serial number of this certificate.
   * 
   * @return The serial number of this certificate.
   */
  public BigInteger getSerialNumber()
  {
    return _certificate != null ? _certificate.getSerialNumber() : null;
  }

  /**
   * Gets the inner certificate.
   * @return the inner certificate.
   */
  public X509Certificate getCertificate()
  {
    return _certificate;
  }

  /**
   * Every certificate must give the product name, for which it is valid. <br>
   * <br>
   * Returns the product name, for which the certificate is valid
   * 
   * @return The product name, for which the certificate is valid
   */
  public String getProductName()
  {
    // The extension OIDs here share the arc 1.3.6.1.4.1.14136.1. Product name (.1) and version
    // (.2) are also what ActivationManager writes into activation requests.
    return getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.1");
  }

  /**
   * Every certificate must give the product version, for which it is valid. <br>
   * <br>
   * Returns the product version, for which the certificate is valid.
   * 
   * @return The product version, for which the certificate is valid.
   */
  public String getProductVersion()
  {
    return getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.2");
  }

  /**
   * Certificates will have an extension with the oid. Returns the string representation of
   * the certificate extension for this oid
   * 
   * @param oid
   *        the extensions oid.
   * @return The string representation of the certificate extension for this oid, the raw
   *         extension bytes as string if the content is not a UTF8 string, or {@code null}
   *         if the extension with the oid does not exist or could not be parsed.
   */
  private String getCertExtension(String oid)
  {
    // getExtensionValue returns the value still wrapped in its DER OCTET STRING;
    // parseExtensionValue below unwraps it.
    byte[] extensionValue = getCertExtensionBytes(oid);

    if (extensionValue != null)
    {
      try
      {
        ASN1Primitive result = JcaX509ExtensionUtils.parseExtensionValue(extensionValue);
        // A UTF8String yields its text. Any other type yields the whole wrapped byte array decoded
        // with the platform default charset.
        return result instanceof DERUTF8String
               ? ((DERUTF8String) result).getString()
               : new String(extensionValue);
      }
      catch (IOException e)
      {
        // Unparsable extension content is treated the same as an absent extension.
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
   * Certificates will have an extension with the oid. Retrieves the values of this
   * extension and returns a list of string representations of this values.
   * 
   * @param oid
   *        the extensions oid.
   * @return the string representation of the extensions value or {@code null} if no
   *         extension for this oid was found in the certificate.
   */
  public String[] getCertExtensionValues(String oid)
  {
    Extension extension = new Extension(oid, getCertExtension(oid));
    return extension.getValueAsStrings();
  }

  /**
   * Certificates will have an extension with the oid. Retrieves the values of this
   * extension return the value as string.
   * 
   * @param oid
   *        the extensions oid.
   * @return the string representation of the extensions value or {@code null} if no
   *         extension for this oid was found in the certificate.
   */
  public String getCertExtensionFirstValue(String oid)
  {
    String[] values = getCertExtensionValues(oid);
    // Both a null and an empty value array give null.
    return values != null && values.length > 0 ? values[0] : null;
  }

  /**
   * Certificates will have an extension with the oid. Returns the content of the
   * extension as byte array.
   * 
   * @param oid
   *        the extensions oid.
   * @return the bytes of the extensions value or {@code null} if no extension with this
   *         oid was found in the certificate.
   */
  private byte[] getCertExtensionBytes(String oid)
  {
    return _certificate != null ? _certificate.getExtensionValue(oid) : null;
  }

  /**
   * Returns the CN of the subject name
   * 
   * @return the subject CN
   */
  public String getSubjectCN()
  {
    // With no certificate, CertificateCreator is never called.
    return getCertificate() == null
           ? null
           : CertificateCreator.retrieveNameAttribute("cn",
                                                      getCertificate().getSubjectX500Principal());
    
  }

  /**
   * Every component can be a trial component or a full version component.<br>
   * 
   * @return {@code true} if this certificate is for the trail version of the product.
   *         {@code false} if this certificate is for the full version of the product.
   */
  public abstract boolean isTrialVersion();

  /**
   * Returns if this certificate is not for the trial version of the product
   * 
   * @return <code>true</code> if this certificate is for the full version the product.
   *         False otherwise
   */
  public boolean isFullVersion()
  {
    return !isTrialVersion();
  }

  /**
   * Returns if this certificate has enabled ASx messaging.
   * 
   * @return <code>true</code> if this certificate has enabled ASx messaging. False otherwise
   */
  public boolean isASxMessagingEnabled()
  {
    // True only when the value is "true", ignoring case; an absent extension or any other text
    // gives false.
    return falseIfnotDefined(getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.9"));
  }

  /**
   * Returns if this certificate has enabled ebXML2 messaging.
   * 
   * @return <code>true</code> if this certificate has enabled ebXML2 messaging. False
   *         otherwise
   */
  public boolean isEbXML2MessagingEnabled()
  {
    return falseIfnotDefined(getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.8"));
  }

  /**
   * Returns if this certificate has enabled AS4 messaging.
   * 
   * @return <code>true</code> if this certificate has enabled AS4 messaging. False
   *         otherwise
   */
  public boolean isAS4MessagingEnabled()
  {
    return falseIfnotDefined(getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.15"));
  }

  /**
   * Returns if this certificate has enabled AS4 Elliptic Curves Signatures.
   * 
   * @return <code>true</code> if this certificate has enabled AS4 Elliptic Curves
   *         Signatures. False otherwise
   */
  public boolean isAS4EllipticCurveEnabled()
  {
    return falseIfnotDefined(getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.17"));
  }

  /**
   * Returns if this certificate has enabled plain XML messaging.
   * 
   * @return <code>true</code> if this certificate has enabled plain XML messaging. False
   *         otherwise
   */
  public boolean isPlainMessagingEnabled()
  {
    return falseIfnotDefined(getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.11"));
  }

  /**
   * Returns if this certificate has enabled the cluster mode.
   * 
   * @return <code>true</code> if this certificate has enabled the cluster mode. False
   *         otherwise
   */
  public boolean isClusterModeEnabled()
  {
    return falseIfnotDefined(getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.7"));
  }

  /**
   * Returns the max. number of remote partners modeled and managed by CallalorXP
   * 
   * @return the max. number of remote partners modeled and managed by CallalorXP, or
   *         {@link Integer#MAX_VALUE} if not defined
   */
  public int getCallalorXPMaxNumberOfRemotePartners()
  {
    // An absent extension means no limit (Integer.MAX_VALUE). A value that is present but not a
    // decimal int throws NumberFormatException.
    return maxIntegerIfNotDefined(getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.14"));
  }

  /**
   * Returns the max. number of local partners modeled and managed by CallalorXP
   * 
   * @return the max. number of local partners modeled and managed by CallalorXP, or
   *         {@link Integer#MAX_VALUE} if not defined
   */
  public int getCallalorXPMaxNumberOfLocalPartners()
  {
    return maxIntegerIfNotDefined(getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.13"));
  }

  /**
   * Returns the highest supported CallalorXP version
   * 
   * @return the highest supported CallalorXP version
   */
  public String getCallalorXPHighestVersion()
  {
    return getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.12");
  }

  /**
   * Returns the maxNumber converted to an Integer or {@link Integer#MAX_VALUE},
   * if isn't defined
   * 
   * @param maxNumber the max number as string
   */
  private int maxIntegerIfNotDefined(final String maxNumber)
  {
    // Only null maps to Integer.MAX_VALUE; other strings must parse as an int.
    return maxNumber != null ? Integer.parseInt(maxNumber) : Integer.MAX_VALUE;
  }

  /**
   * Returns the result of Boolean.parseBoolean(feature), or false if the feature isn't
   * defined.
   * 
   * @param feature the feature
   */
  private boolean falseIfnotDefined(final String feature)
  {
    // Boolean.parseBoolean(null) is false, which gives the "not defined" case for free.
    return Boolean.parseBoolean(feature);
  }

  /**
   * @return The defined reactivation interval or zero if not defined.
   */
  public int getReactivationInterval()
  {
    // An absent value makes parseInt throw NumberFormatException. That and any other parse failure
    // give 0.
    String stringValue = getCertExtensionFirstValue("1.3.6.1.4.1.14136.1.16");
    try
    {
      return Integer.parseInt(stringValue);
    }
    catch (RuntimeException e)
    {
      return 0;
    }
  }
}
