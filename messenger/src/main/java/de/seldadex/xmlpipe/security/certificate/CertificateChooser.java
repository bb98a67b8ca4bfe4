package de.seldadex.xmlpipe.security.certificate;

import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * finds the next certificate of a given list. The search is done by filters and sort criterias relative to the
 * currently used certificate. Different criterias like subject, metadata and validity are ranged by points.
 * For each given certificate the points of the sort criterias are put together and are compared.
 * At the end the highest rated certificate is returned
 */
public class CertificateChooser {

  private static final Logger LOGGER = LogManager.getLogger("Messenger.CertificateChooser");

  /**
   * One year (365 days) defined in milliseconds.
   */
  private static final long ONE_YEAR = 365L * 24 * 60 * 60 * 1000;

  /**
   * helper to save the points for the certificate
   */
  private class CertificateWithPoints implements Comparable<CertificateWithPoints> {

    private final X509Certificate certificate;
    private final int points;

    private CertificateWithPoints(final X509Certificate certificate, final int points) {
      super();
      this.certificate = certificate;
      this.points = points;
    }

    X509Certificate getCertificate() {
      return certificate;
    }

    @Override
    public int compareTo(final CertificateWithPoints anotherCertificateWithPoints) {

      // On equal points, the certificate that expires later ranks higher.
      int compareToResult = this.points - anotherCertificateWithPoints.points;
      if (compareToResult == 0) {
        return this.certificate.getNotAfter().compareTo(anotherCertificateWithPoints.certificate.getNotAfter());
      } else {
        return compareToResult;
      }
    }

  }

  private final CertificateReader certificateInfo;
  private final CertificateUtility certificateUtility;

  /**
   * @param certificateInfo    utility to extract certificate data
   * @param certificateUtility utility for certificates
   */
  public CertificateChooser(final CertificateReader certificateInfo,
      final CertificateUtility certificateUtility) {
    super();
    Objects.requireNonNull(certificateInfo, "CertificateInfo can't be null.");
    Objects.requireNonNull(certificateUtility, "CertificateUtility can't be null.");
    this.certificateInfo = certificateInfo;
    this.certificateUtility = certificateUtility;
  }

  /**
   * finds the next certificate of a given list by the filters, sort criteria and validity.
   *
   * @param certificateFilters the Filters that will filter the certificates
   * @param sortCriteria       criteria, which can be used to compare two certificates
   * @param currentCertificate currently used certificate
   * @param certificates       list of certificates in which the next certificate will be searched
   * @return the next certificate, the currentCertificate if it expires later than the next certificate or if it
   * was contained in certificates and no other certificate matches, otherwise null
   */
  public X509Certificate getNextMatchingCertificate(final List<ICertificateFilter> certificateFilters,
      final List<SortCriteria> sortCriteria, final X509Certificate currentCertificate,
      final Collection<X509Certificate> certificates) {

    List<X509Certificate> someCertificates = new ArrayList<>(certificates);
    // The current certificate is never scored against itself. Whether it was present decides the
    // fallback when no candidate remains. remove uses equals and drops only the first occurrence.
    final boolean removedCurrentCertificate = someCertificates.remove(currentCertificate);

    for (ICertificateFilter certificateFilter : certificateFilters) {
      // Filters run in list order, and each one receives only what the previous filter kept.
      someCertificates = certificateFilter.doFilter(currentCertificate, someCertificates);
    }

    List<CertificateWithPoints> certificateWithPointsList =
        getCertificateWithPointsList(sortCriteria, currentCertificate, someCertificates);

    // The sort is ascending, so getLast below is the highest rated certificate.
    Collections.sort(certificateWithPointsList);

    if (certificateWithPointsList.isEmpty()) {
      // The current certificate is returned only if it was part of the given collection.
      if (removedCurrentCertificate) {
        return currentCertificate;
      } else {
        // no suitable next certificate
        return null;
      }
    } else {
      X509Certificate nextCertificate = certificateWithPointsList.getLast().getCertificate();

      // The current certificate wins only if it expires strictly later. On equal expiry the
      // candidate is chosen. currentCertificate must not be null here.
      if (currentCertificate.getNotAfter().compareTo(nextCertificate.getNotAfter()) > 0) {
        return currentCertificate;
      } else {
        return nextCertificate;
      }
    }
  }

  private List<CertificateWithPoints> getCertificateWithPointsList(final List<SortCriteria> sortCriteria,
      final X509Certificate currentCertificate, final List<X509Certificate> certificates) {

    List<CertificateWithPoints> certificateWithPointsList = new ArrayList<>();
    for (X509Certificate certificate : certificates) {
      certificateWithPointsList.add(new CertificateWithPoints(certificate,
          computePoints(sortCriteria, currentCertificate, certificate)));
    }

    return certificateWithPointsList;
  }

  /**
   * @param sortCriteria         criteria, which can be used to compare two certificates
   * @param currentCertificate   currently used certificate
   * @param anotherCertificate   a certificate of the list of possible next certificates.
   *                             The value will be compared with the currentCertificate
   * @return the computed points for the anotherCertificate
   */
  private int computePoints(final List<SortCriteria> sortCriteria, final X509Certificate currentCertificate,
      final X509Certificate anotherCertificate) {
    int points = 0;

    LOGGER.debug("starting to compute points for certificate{}",
        certificateUtility.toUsingInfoText(anotherCertificate, ""));

    // Each matching criterion adds its weight, and a criterion listed twice counts twice. A match
    // on SUBJECT, CN and ISSUER gives 500 + 100 + 10 = 610.
    for (SortCriteria sortCriteria1 : sortCriteria) {
      switch (sortCriteria1) {
        case SUBJECT:
          if (subjectEqual(currentCertificate, anotherCertificate)) {
            LOGGER.debug("found equal subject for certificate{}",
                certificateUtility.toUsingInfoText(anotherCertificate, ""));
            points += sortCriteria1.getPoints();
          }
          break;

        case CN:
          if (cnEqual(currentCertificate, anotherCertificate)) {
            LOGGER.debug("found equal CN for certificate{}",
                certificateUtility.toUsingInfoText(anotherCertificate, ""));
            points += sortCriteria1.getPoints();
          }
          break;

        case ISSUER:
          if (issuerEqual(currentCertificate, anotherCertificate)) {
            LOGGER.debug("found equal issuer for certificate{}",
                certificateUtility.toUsingInfoText(anotherCertificate, ""));
            points += sortCriteria1.getPoints();
          }
          break;

        case KEY_USAGE:
          if (keyUsageEqual(currentCertificate, anotherCertificate)) {
            LOGGER.debug("found equal key usage for certificate{}",
                certificateUtility.toUsingInfoText(anotherCertificate, ""));
            points += sortCriteria1.getPoints();
          }
          break;

        case EXTENDED_KEY_USAGE:
          if (extendedKeyUsageEqual(currentCertificate, anotherCertificate)) {
            LOGGER.debug("found equal extended key usage for certificate{}",
                certificateUtility.toUsingInfoText(anotherCertificate, ""));
            points += sortCriteria1.getPoints();
          }
          break;

        default:
          break;

      }
    }

    final long difference = anotherCertificate.getNotAfter().getTime() - currentCertificate.getNotAfter().getTime();

    // Gives one point for each year that the certificate will be valid longer than the compared one.
    final int validatyPoints = (int) (difference / ONE_YEAR);

    points += validatyPoints;
    LOGGER.debug("computed {} points for certificate{}",
        points, certificateUtility.toUsingInfoText(anotherCertificate, ""));

    return points;
  }

  private boolean extendedKeyUsageEqual(final X509Certificate currentCertificate,
      final X509Certificate anotherCertificate) {
    try {
      List<String> extendedKeyUsageOfCurrentCertificate = currentCertificate.getExtendedKeyUsage();
      List<String> extendedKeyUsageOfNewCertificate = anotherCertificate.getExtendedKeyUsage();

      // Same reference, including both null, counts as equal. If only one list is null, they are
      // not equal.
      if (extendedKeyUsageOfCurrentCertificate == extendedKeyUsageOfNewCertificate) {
        return true;
      }

      if (extendedKeyUsageOfCurrentCertificate == null || extendedKeyUsageOfNewCertificate == null) {
        return false;
      }

      // List.equals is order-sensitive. If the two Lists are identical but in a different order
      // List.equals will fail or better the hashCode. So sort them before.

      List<String> currentList = new ArrayList<>(extendedKeyUsageOfCurrentCertificate);
      List<String> newList = new ArrayList<>(extendedKeyUsageOfNewCertificate);
      Collections.sort(currentList);
      Collections.sort(newList);
      return currentList.equals(newList);
    } catch (CertificateParsingException e) {
      LOGGER.error("Could not read extended key usage.", e);
      // An unreadable extension counts as a mismatch and adds no points.
      return false;
    }
  }

  private boolean keyUsageEqual(final X509Certificate currentCertificate, final X509Certificate anotherCertificate) {
    // Arrays.equals treats two missing key usage extensions (both null) as equal.
    return Arrays.equals(currentCertificate.getKeyUsage(), anotherCertificate.getKeyUsage());
  }

  private boolean subjectEqual(final X509Certificate currentCertificate, final X509Certificate anotherCertificate) {
    X500Principal subjectPrincipal = currentCertificate.getSubjectX500Principal();
    X500Principal currentSubjectPrincipal = anotherCertificate.getSubjectX500Principal();
    // X500Principal.equals compares the canonical forms of the names.
    return subjectPrincipal.equals(currentSubjectPrincipal);
  }

  private boolean cnEqual(final X509Certificate currentCertificate, final X509Certificate anotherCertificate) {
    try {
      String cn = certificateInfo.retrieveCN(currentCertificate);
      String currentCN = certificateInfo.retrieveCN(anotherCertificate);
      // CNs are compared ignoring case. A CN that cannot be read counts as a mismatch.
      return cn.equalsIgnoreCase(currentCN);
    } catch (CertificateException e) {
      return false;
    }
  }

  private boolean issuerEqual(final X509Certificate currentCertificate, final X509Certificate anotherCrtificate) {
    X500Principal issuerPrincipal = currentCertificate.getIssuerX500Principal();
    X500Principal currentIssuerPrincipal = anotherCrtificate.getIssuerX500Principal();
    return issuerPrincipal.equals(currentIssuerPrincipal);
  }

}
