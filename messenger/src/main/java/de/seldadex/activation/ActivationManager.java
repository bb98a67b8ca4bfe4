package de.seldadex.activation;

import de.seldadex.activation.security.Extension;
import de.seldadex.activation.security.GenericKeyStore;
import de.seldadex.activation.util.Utils;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * A basic implementation of the {@link IActivationManager}. This class handles the
 * validation of the import components And the creation of the activation request.
 */
public abstract class ActivationManager implements IActivationManager
{
  /**
   * Three stages, each with its own error number: 1026 for the signature and validity against the
   * license CA, 1031 for the dates against getReferenceDate, and 1014 for the CA's own chain. Each
   * copies only the stack trace of the failure.
   */
  @Override
  public void validateLicense(License license) throws ActivationException
  {
    // check signature and validity
    try
    {
      GenericKeyStore.checkCertificate(license.getCertificate(), license.getCA());
    }
    catch (Exception e)
    {
      ActivationException ae = new ActivationException(1026l, "license is not valid");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }

    // check dates
    try
    {
      checkCertDates(new X509Certificate[] { license.getCertificate() }, getReferenceDate());
    }
    catch (Exception e)
    {
      ActivationException ae = new ActivationException(1031l, "license is out of date");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }

    // check license CA
    try
    {
      checkCertificate(license.getCA());
    }
    catch (Exception e)
    {
      ActivationException ae = new ActivationException(1014l, "license CA is not valid");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Validates an activation certificate. The activation validation checks the
   * certificate chain for the reference date.
   * 
   * @param cert
   *        the activation certificate
   * @throws ActivationException
   *         if the certificate is not valid
   */
  private void validateActivationCert(X509Certificate cert) throws ActivationException
  {
    try
    {
      checkCertificate(cert);
    }
    catch (Exception e)
    {
      ActivationException ae = new ActivationException(1024l, "activation is not valid");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Checks a certificate chain for a certificate.
   * 
   * @param cert
   *        the certificate
   * @throws ActivationException
   *         if certificate chain or the signature of the certificate is not valid
   */
  private void checkCertificate(X509Certificate cert) throws ActivationException
  {
    // An ActivationException from getCertificateChain is thrown before the try, so it keeps its
    // own number instead of becoming 1013.
    X509Certificate[] chain = getCertificateChain(cert);
    try
    {
      GenericKeyStore.checkCertificate(chain, getReferenceDate());
    }
    catch (Exception e)
    {
      ActivationException ae = new ActivationException(1013l, "certificate is not valid");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Validates the certificates during the reference Date.
   * 
   * @param certChain
   *        certificate chain
   * @param referenceDate
   *        the reference date
   * @throws CertificateException
   *         if a certificate is not valid at the reference date
   */
  private void checkCertDates(X509Certificate[] certChain, Date referenceDate) throws CertificateException
  {
    for (X509Certificate certificate : certChain)
    {
      GenericKeyStore.checkValidity(certificate, referenceDate);
    }
  }

  @Override
  public void checkProductState() throws ActivationException
  {
    License license = getLicense();

    String activationRuleFlag = license.getActivationRuleFlag();
    // Licenses with rule flag "never" need no activation; only the license is checked. Any other
    // value, including null, requires a valid activation matching the installed license.
    if ("never".equals(activationRuleFlag))
    {
      checkLicense(license);
    }
    else
    {
      Activation activation = getActivation();
      checkActivationAndInstalledLicense(activation);
    }
  }

  /**
   * Checks an activation certificate against the installed license certificate of the
   * product. For a full version activation the installed license is checked with
   * {@link #checkLicense(License)} and must have the activation's license serial number;
   * for a trial activation the installed license must not be a full version.
   * 
   * @param activation
   *        the installed product activation
   * @throws ActivationException
   *         if the activation is not valid
   */
  private void checkActivationAndInstalledLicense(Activation activation) throws ActivationException
  {
    // The activation is checked first, before the installed license is read.
    checkActivation(activation);

    if (activation.isFullVersion())
    {
      BigInteger licenseID = activation.getLicenseSerialNumber();
      License license = getLicense();
      // If this fails, the stored license and activation are both deleted.
      checkLicense(license);
      // The activation must name exactly the installed license's serial number; otherwise error
      // 1018.
      if (licenseID == null || !licenseID.equals(license.getSerialNumber()))
      {
        throw new ActivationException(1018l, "activation for the installed license is wrong");
      }
    }
    else
    {
      // A trial activation is rejected when the installed license is a full version. The license
      // itself is not validated on this path.
      License license = getLicense();
      if (license.isFullVersion())
      {
        throw new ActivationException(1018l, "activation for the installed license is wrong");
      }
    }
  }

  /**
   * Checks an activation certificate, the versions and the public key against the an
   * activation certificate. Each activation certificate has a product specific public
   * key.<br>
   * <br>
   * {@link #doCheckActivation(Activation)} is called first for additional checks.
   * 
   * @param activation
   *        the activation certificate
   * @throws ActivationException
   *         if the certificate is not valid
   */
  private void checkActivation(Activation activation) throws ActivationException
  {
    // Order: subclass hook, then chain validation at the reference date, then name and version
    // match, then key match. Exceptions from the hook propagate unchanged.
    doCheckActivation(activation);
    validateActivationCert(activation.getCertificate());
    checkProductCompatibilityFor(activation);

    PublicKey productPK = getProductIdentificationCert().getPublicKey();
    PublicKey activationPK = activation.getPublicKey();
    // The activation's public key must equal the product identification certificate's public key,
    // which binds the activation to this installation's identity.
    if (!activationPK.equals(productPK))
    {
      throw new ActivationException(1029l, "activation for this product identification is wrong");
    }
  }

  /**
   * Additional checks for the activation.
   *
   * @param activation
   *        the activation certificate
   * @throws ActivationException if the activation is not valid
   */
  protected void doCheckActivation(Activation activation) throws ActivationException
  {
    // nothing or to be override
  }

  /**
   * Checks a license certificate of a product. The method also check the environment (Name and version).
   * If the check fails, the stored license and activation are deleted.
   * 
   * @param license
   *        the license certificate of the product
   * @throws ActivationException if the type is wrong or if the license is not valid for the environment
   */
  private void checkLicense(License license) throws ActivationException
  {
    try
    {
      // Any ActivationException from validation or compatibility deletes both stored license and
      // activation before it is rethrown.
      validateLicense(license);
      checkProductCompatibilityFor(license);
    }
    catch (ActivationException a)
    {
      deleteLicense();
      deleteActivation();
      throw a;
    }
  }

  /**
   * Checks the compatibility of this actual product with the specific activation
   * certificate.
   * 
   * @param activation
   *        the activation certificate
   * @throws ActivationException
   *         if the types of versions are not the same
   */
  private void checkProductCompatibilityFor(Activation activation) throws ActivationException
  {
    try
    {
      checkProductName(activation);
      checkProductVersion(activation);
    }
    catch (ActivationException e)
    {
      // Name (1015) and version (1016) failures are both reported as 1027.
      ActivationException ae = new ActivationException(1027l,
                                                        "activation is not for this product or product version");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Checks the compatibility of this actual product with the specific license certificate.
   * The method check the product name and the CallalorXP version, which is necessary.
   * 
   * @param license
   *        the license certificate
   * @throws ActivationException
   *         if the product names are not the same or if this product use a too high
   *         CallalorXP version
   */
  private void checkProductCompatibilityFor(License license) throws ActivationException
  {
    try
    {
      checkProductName(license);
      checkCallalorXPHighestVersion(license);
    }
    catch (ActivationException e)
    {
      // Name (1015) and highest XP version (1016) failures are both reported as 1028.
      ActivationException ae = new ActivationException(1028l,
                                                        "license is not for this product");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  /**
   * Check if the XP component of this product is not higher as the highest allowed XP
   * version defined in the license certificate.
   * 
   * @param license
   *        the license certificate
   * @throws ActivationException
   *         if this product use a too high CallalorXP version
   */
  private void checkCallalorXPHighestVersion(License license) throws ActivationException
  {
    // The highest XP version limit applies only to licenses with rule flag "never". For other
    // licenses it is not checked here.
    if ("never".equals(license.getActivationRuleFlag()))
    {
      String callalorXPHighestVersion = license.getCallalorXPHighestVersion();
      // An absent extension skips the check. Otherwise compareProductVersions(highest, product)
      // below zero rejects the product.
      if (callalorXPHighestVersion != null &&
          Utils.compareProductVersions(callalorXPHighestVersion, getProductVersion()) < 0)
      {
        throw new ActivationException(1016l, "product with this product version is not supported");
      }
    }
  }

  /**
   * Checks whether this product's name is the same as the certificates one.
   * 
   * @param model
   *        certificate to be checked
   * @throws ActivationException
   *         if the product name is not the same
   */
  private void checkProductName(AbstractModel model) throws ActivationException
  {
    String modelProductName = model.getProductName();
    // A certificate without a product name extension passes. When present, the name must match
    // exactly, case-sensitive.
    if (modelProductName != null && !modelProductName.equals(getProductName()))
    {
      throw new ActivationException(1015l, "product with this product name is not supported");
    }
  }

  /**
   * Checks whether this product's version is the same as the certificates one.
   * 
   * @param model
   *        certificate to be checked
   * @throws ActivationException
   *         if the product version is not the same
   */
  private void checkProductVersion(AbstractModel model) throws ActivationException
  {
    String modelProductVersion = model.getProductVersion();
    // A certificate without a product version extension passes. When present, the version must
    // match exactly.
    if (modelProductVersion != null && !modelProductVersion.equals(getProductVersion()))
    {
      throw new ActivationException(1016l, "product with this product version is not supported");
    }
  }

  @Override
  public void importProductIdentification(ProductIdentification productIdentification)
          throws ActivationException
  {
    storeProductKey(productIdentification.getPrivateKey(), productIdentification.getCertificate());
  }

  @Override
  public void importActivation(IProductStateChecker productStateChecker, Activation activation)
          throws ActivationException
  {
    // Both null checks use error 1020.
    if (productStateChecker == null)
    {
      throw new ActivationException(1020l, "Product state checker reference was null.");
    }
    if (activation == null)
    {
      throw new ActivationException(1020l, "Activation reference was null.");
    }

    // Nothing is stored unless both the installed-license check and the caller's checker pass.
    checkActivationAndInstalledLicense(activation);
    productStateChecker.checkProductState(activation);
    storeActivationCert(activation.getCertificate());
  }

  @Override
  public void importLicense(X509Certificate licenseCert) throws ActivationException
  {
    // The CA always comes from getLicenseCA.
    X509Certificate ca = getLicenseCA();
    importLicense(new License(licenseCert, ca));
  }

  @Override
  public void importLicense(License license) throws ActivationException
  {
    // On failure nothing is stored and nothing is deleted, unlike checkLicense.
    validateLicense(license);
    checkProductCompatibilityFor(license);
    storeLicenseCert(license.getCertificate());
  }

  public Activation getActivation() throws ActivationException
  {
    X509Certificate cert = getActivationCert();
    // Wraps the stored certificate without validating it again.
    return new Activation(cert);
  }

  /**
   * Returns the license of this product, built from {@link #getLicenseCert()} and
   * {@link #getLicenseCA()}. Without a license certificate (trial) no CA is needed.
   * 
   * @return the license
   * @throws ActivationException
   *         if the license could not be loaded
   */
  public License getLicense() throws ActivationException
  {
    X509Certificate cert = getLicenseCert();
    return new License(cert, cert == null ? null : getLicenseCA());
  }

  @Override
  public ProductIdentification getProductIdentification() throws ActivationException
  {
    X509Certificate cert = getProductIdentificationCert();
    PrivateKey pk = getProductIdentificationPK();
    return new ProductIdentification(cert, pk);
  }

  @Override
  public ActivationRequest generateActivationRequest(IRequestExtensionBuilder requestExtensionBuilder)
          throws ActivationException
  {
    // requestExtensionBuilder must not be null, but the extensions it returns may be.
    Extension[] extensions = buildAllRequestExtensions(requestExtensionBuilder.buildRequestExtensions());
    X500Principal subject = getRequestSubject();
    ProductIdentification productIdent = getProductIdentification();
    License license = getLicense();
    return new ActivationRequest(subject, extensions, productIdent, license);
  }

  /**
   * Delete all stored license information
   */
  @Override
  public abstract void deleteLicense();

  /**
   * Delete all stored activation information
   */
  @Override
  public abstract void deleteActivation();

  /**
   * Returns the stored product identification certificate.
   *
   * @return Returns the product identification certificate
   * @throws ActivationException
   *         if the certificate could not be read
   */
  @Override
  public abstract X509Certificate getProductIdentificationCert() throws ActivationException;

  /**
   * Returns the stored product identification private key.
   *
   * @return Returns the product identification private key
   *
   * @throws ActivationException
   *         if the key could not be loaded
   */
  @Override
  public abstract PrivateKey getProductIdentificationPK() throws ActivationException;

  /**
   * Returns the license certificate, saved with {@link #importLicense(License)}.
   * 
   * @return Returns the license certificate
   * @throws ActivationException
   *         if the certificate could not be read
   */
  @Override
  public abstract X509Certificate getLicenseCert() throws ActivationException;

  /**
   * Returns the activation certificate, saved with
   * {@link #importActivation(IProductStateChecker, Activation)}.
   * 
   * @return Returns the activation certificate
   * @throws ActivationException
   *         if the certificate could not be read
   */
  @Override
  public abstract X509Certificate getActivationCert() throws ActivationException;

  /**
   * Returns the license CA certificate. With the CA certificate the license could be
   * validated.
   * 
   * @return The license CA certificate
   * @throws ActivationException
   *         if the CA could not be loaded
   */
  @Override
  public abstract X509Certificate getLicenseCA() throws ActivationException;

  /**
   * Returns the certificate chain for the certificate. The method can use the CA
   * certificate to load the chain.
   * 
   * @param cert
   *        the certificate
   * @return the certificate chain;
   * @throws ActivationException
   *         if any of the certificates are not valid or not found
   */
  @Override
  public abstract X509Certificate[] getCertificateChain(X509Certificate cert)
          throws ActivationException;

  /**
   * Returns the reference date for the validation of all certificates. The validation
   * checks the certificate and the certificate chain for this reference date.
   *
   * @return the reference date
   */
  protected abstract Date getReferenceDate();

  /**
   * Builds all request extensions. Puts the product name and product version extensions
   * first, followed by the given extensions.
   * 
   * @param extensions
   *        the additional request extensions or {@code null}
   * @return the request extensions
   */
  private Extension[] buildAllRequestExtensions(Extension[] extensions)
  {
    // general extensions
    final Extension productName = new Extension("1.3.6.1.4.1.14136.1.1",
                                                new String[] { getProductName() });
    final Extension productVersion = new Extension("1.3.6.1.4.1.14136.1.2",
                                                   new String[] { getProductVersion() });
    // Product name and version always occupy indexes 0 and 1, and the caller's extensions follow
    // from index 2. Three extra extensions give an array of length 5.
    final Extension[] newExtensions;
    if (extensions == null)
    {
      newExtensions = new Extension[2];
    }
    else
    {
      newExtensions = new Extension[extensions.length + 2];
      System.arraycopy(extensions, 0, newExtensions, 2, extensions.length);
    }
    newExtensions[0] = productName;
    newExtensions[1] = productVersion;
    return newExtensions;
  }

}
