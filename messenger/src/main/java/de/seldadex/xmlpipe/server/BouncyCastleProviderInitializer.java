/*
 * Replaces any existing BC and BCJSSE registrations with fresh instances: BC goes to position 1,
 * and the JSSE provider built on it goes to the end of the list. It then unregisters SunEC and
 * checks that an unnamed AES/GCM lookup lands on BC. initialize must run before code that asks for
 * a provider by the name BC, such as ApplicationUpdater.getRootCAs.
 */
package de.seldadex.xmlpipe.server;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

/**
 * Installs Bouncy Castle as the highest priority JCE provider.
 *
 * <p>Fails fast if AES/GCM/NoPadding cannot be resolved from Bouncy Castle.
 */
final class BouncyCastleProviderInitializer {

  private static final Logger LOG = LogManager.getLogger(BouncyCastleProviderInitializer.class);

  private BouncyCastleProviderInitializer() {}

  static void initialize() {
    LOG.info("adding BC Security Provider");
    // Removal comes first because insertProviderAt returns -1 without moving a provider that is
    // already installed, which the position check below would reject.
    Security.removeProvider("BC");
    Security.removeProvider("BCJSSE");
    BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
    int bouncyCastlePosition = Security.insertProviderAt(bouncyCastleProvider, 1);
    if (bouncyCastlePosition != 1) {
      throw new IllegalStateException(
          "Could not register BC as the preferred security provider. Current position: "
              + bouncyCastlePosition);
    }

    Security.addProvider(new BouncyCastleJsseProvider(bouncyCastleProvider));

    // Done after BC is in place, so elliptic-curve algorithms requested without a provider name
    // are served by BC or another remaining provider.
    Security.removeProvider("SunEC");

    verifyAesGcmProvider();
  }

  static void verifyAesGcmProvider() {
    try {
      // Looked up without a provider name, so this tests the actual preference order rather than
      // asking BC directly.
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      Provider provider = cipher.getProvider();
      if (!"BC".equals(provider.getName())) {
        throw new IllegalStateException(
            "AES/GCM/NoPadding must use BC, but resolved to " + provider.getName());
      }
      LOG.info("AES/GCM/NoPadding provider: {}", provider.getName());
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Could not initialize AES/GCM/NoPadding with BC", e);
    }
  }
}
