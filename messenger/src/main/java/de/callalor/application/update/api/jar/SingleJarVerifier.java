/*
 * Checks that each non-directory jar entry, apart from its signature and manifest files, is signed
 * by a signer whose certificate chain reaches one of the given trusted certificates. Each entry is
 * read to its end before its signers are inspected, because the JDK attaches signer data only
 * after full reading. Any check failure is raised as an unchecked SecurityException, and read
 * problems come as IOException.
 */
package de.callalor.application.update.api.jar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class SingleJarVerifier {

  /**
   * A JarFile opened this way verifies signatures by default, so reading an entry whose data
   * doesn't match its signed digest throws SecurityException.
   */
  public static void verify(final File jarFile, final List<X509Certificate> trustedRootCAs) throws IOException {
    Objects.requireNonNull(jarFile, "Jar file is required.");

    try (final JarFile javaJarFile = new JarFile(jarFile)) {
      final Manifest manifest = javaJarFile.getManifest();

      if (Objects.isNull(manifest)) {
        throw new SecurityException("The jar does not contain a manifest.");
      }

      // One buffer is reused for all entries, and the data read into it is discarded.
      final byte[] buffer = new byte[8192];
      Enumeration<JarEntry> jarEntries = javaJarFile.entries();

      while (jarEntries.hasMoreElements()) {
        final JarEntry jarEntry = jarEntries.nextElement();
        if (jarEntry.isDirectory() || hasToBeIgnored(jarEntry.getName())) {
          // Jar file entries are signed, but directory entries have no data,
          // so there's nothing to be verified and we can skip the directory.
          // Also ignore META-INF files.
          continue;
        }

        try (final InputStream jarEntryInputStream = javaJarFile.getInputStream(jarEntry)) {
          // Read the entry data to verify it and if the entry has been read completely,
          // then its associated certificates are retrieved.
          while (jarEntryInputStream.read(buffer) != -1);
        }

        checkCertificateFor(jarEntry, trustedRootCAs);
      }
    }
  }

  /**
   * Skips only META-INF files ending in .RSA, .SF or MANIFEST.MF. META-INF/CERT.SF is skipped,
   * while META-INF/maven/pom.xml or a .DSA file is still checked.
   */
  private static boolean hasToBeIgnored(final String path) {
    return path.startsWith("META-INF/") && (path.endsWith(".RSA") || path.endsWith(".SF") || path.endsWith("MANIFEST.MF"));
  }

  /**
   * Fails on entries without certificates. Otherwise it accepts the entry as soon as any one code
   * signer's chain is trusted, and throws if none is.
   */
  private static void checkCertificateFor(final JarEntry jarEntry, final List<X509Certificate> trustedRootCAs) {
    final Certificate[] usedCertificates = jarEntry.getCertificates();

    if ((usedCertificates == null) || (usedCertificates.length == 0)) {
      throw new SecurityException("The jar contains unsinged file: " + jarEntry.getName());
    }

    final CodeSigner[] codeSigners = jarEntry.getCodeSigners();

    if (codeSigners != null) {
      for (final CodeSigner codeSigner : codeSigners) {
        final List<X509Certificate> chain = new ArrayList<>();
        // The signer's certificate path runs from the signer's own certificate toward its issuers.
        for (final Certificate certificate : codeSigner.getSignerCertPath().getCertificates()) {
          chain.add((X509Certificate) certificate);
        }
        if (isChainTrusted(chain, trustedRootCAs)) {
          return;
        }
      }
    }

    throw new SecurityException("The jar is signed by an untrusted signer.");
  }

  /**
   * Walks the chain from its first certificate, checking that each previous certificate was signed
   * by the current one's key, and succeeds at the first certificate found in the trusted list. For
   * [leaf, intermediate, root] with only root trusted, leaf is verified with the intermediate's
   * key and the intermediate with root's key, and then root matches. A leaf that is itself trusted
   * succeeds without any signature check, and a broken link returns false.
   */
  private static boolean isChainTrusted(final List<X509Certificate> chain, final List<X509Certificate> trustedRootCAs) {
    for (int i = 0; i < chain.size(); i++) {
      final X509Certificate certificate = chain.get(i);
      if (i > 0) {
        try {
          chain.get(i - 1).verify(certificate.getPublicKey());
        } catch (final GeneralSecurityException e) {
          return false;
        }
      }
      if (trustedRootCAs.contains(certificate)) {
        return true;
      }
    }
    return false;
  }

  private static boolean containsTrustedCA(final List<X509Certificate> rootCAs, final List<X509Certificate> trustedRootCAs) {
    for (X509Certificate rootCA : rootCAs) {
      if (trustedRootCAs.contains(rootCA)) {
        return true;
      }
    }
    return false;
  }

  private static List<X509Certificate> determineRootCAs(final Certificate[] usedCertificates) {
    final List<X509Certificate> result = new ArrayList<>();

    for (Certificate certificate : usedCertificates) {
      final X509Certificate x509Certificate = (X509Certificate) certificate;

      // A root CA certificate is self signed, so its subject must be equal to its issuer.
      if (x509Certificate.getSubjectX500Principal().equals(x509Certificate.getIssuerX500Principal())) {
        result.add(x509Certificate);
      }
    }
    return result;
  }

}
