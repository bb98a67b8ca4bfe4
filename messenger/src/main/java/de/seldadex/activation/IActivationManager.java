package de.seldadex.activation;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * Provides the means to manage all of the activation resources for an
 * application.
 */
public interface IActivationManager {

    /**
     * Validates the given {@link License}.
     *
     * @param cert
     * @throws ActivationException
     */
    public void validateLicense(License cert) throws ActivationException;

    /**
     * Checks the product state of the {@link IActivationManager}.
     *
     * @throws ActivationException
     */
    public void checkProductState() throws ActivationException;

    /**
     * Imports or updates the given {@link ProductIdentification} for the
     * {@link IActivationManager}.
     *
     * @param identification
     * @throws ActivationException
     */
    public void importProductIdentification(ProductIdentification identification) throws ActivationException;

    /**
     * Imports the given {@link Activation}, checked with the given
     * {@link IProductStateChecker}.
     *
     * @param stateChecker
     * @param newActivation
     * @throws ActivationException
     * @see IProductStateChecker
     */
    public void importActivation(IProductStateChecker stateChecker, Activation newActivation) throws ActivationException;

    /**
     * @param licenseCert
     * @throws ActivationException
     */
    public void importLicense(X509Certificate licenseCert) throws ActivationException;

    /**
     * @param license
     * @throws ActivationException
     */
    public void importLicense(License license) throws ActivationException;

    /**
     * Deletes the current {@link License}.
     */
    public void deleteLicense();

    /**
     * Deletes the current {@link Activation}.
     */
    public void deleteActivation();

    /**
     * Returns the {@link ProductIdentification}.
     */
    public ProductIdentification getProductIdentification() throws ActivationException;

    /**
     * Generates an {@link ActivationRequest}.
     *
     * @param customBuilder
     * @return {@link ActivationRequest}
     * @throws ActivationException
     */
    public ActivationRequest generateActivationRequest(IRequestExtensionBuilder customBuilder) throws ActivationException;

    public String getProductName();

    public String getProductVersion();

    public X509Certificate getProductIdentificationCert() throws ActivationException;

    public X509Certificate getActivationCert() throws ActivationException;

    public X509Certificate getLicenseCert() throws ActivationException;

    public X509Certificate getLicenseCA() throws ActivationException;

    public X509Certificate[] getCertificateChain(X509Certificate certificate) throws ActivationException;

    public PrivateKey getProductIdentificationPK() throws ActivationException;

    public X500Principal getRequestSubject();

    /**
     * Stores a given {@link X509Certificate} which will not be checked for validity.
     * Use with care!
     *
     * @param certificate
     * @throws ActivationException
     */
    public void storeActivationCert(X509Certificate certificate) throws ActivationException;

    /**
     * Stores a given {@link X509Certificate} which will not be checked for validity.
     * Use with care!
     *
     * @param certificate
     * @throws ActivationException
     */
    public void storeLicenseCert(X509Certificate certificate) throws ActivationException;

    /**
     * Stores a given {@link PrivateKey} which will not be checked for validity.
     * Use with care!
     *
     * @param privateKey
     * @param certificate
     * @throws ActivationException
     */
    public void storeProductKey(PrivateKey privateKey, X509Certificate certificate) throws ActivationException;

}
