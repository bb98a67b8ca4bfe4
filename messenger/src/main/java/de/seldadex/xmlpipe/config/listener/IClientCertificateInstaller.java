package de.seldadex.xmlpipe.config.listener;

/**
 * Implementations push partner certificates to every place that uses them.
 */
public interface IClientCertificateInstaller {

  /**
   * Installs the certificate of the given partner in all places where it is used
   *
   * @param partnerId The partner whose certificate is installed
   */
  void updatePartnerCertificate(String partnerId);

  /**
   * Installs all partner certificates
   */
  void installAllPartnerCertificate();
}
