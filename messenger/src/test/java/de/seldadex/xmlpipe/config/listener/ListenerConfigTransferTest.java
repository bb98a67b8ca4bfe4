/*
 * Checks two round trips without any network: the headers and content built by UpdateConfiguration
 * and UpdateFtpExchangeUserProperties from one ListenerConfig are wrapped in a ListenerResponse
 * and handed to LoadConfiguration and LoadFtpExchangeUserConfiguration, which fill a second, empty
 * ListenerConfig. The sender and receiver share no state except these headers and bytes. A third
 * call replays the same content with a forged digest header.
 */
package de.seldadex.xmlpipe.config.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.callalor.securelistener.config.ListenerProperties;
import de.callalor.securelistener.ftp.FtpExchangeUser;
import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.seldadex.xmlpipe.config.ListenerConfig;

import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The configuration and FTP users sent to the listener are read back unchanged; a body that does
 * not match its digest header is refused.
 */
class ListenerConfigTransferTest {

    @BeforeAll
    static void registerProvider() {
        // Security.addProvider leaves the list unchanged when a provider of that name is already
        // installed, so running this again does no harm.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    void configurationRoundTripAndDigestMismatch() throws Exception {
        final ListenerConfig sent = new ListenerConfig(null, null);
        final ListenerProperties properties = new ListenerProperties();
        properties.setSecureListenerHttpsPort(8443);
        properties.addPrivateKeyInfo(new ListenerProperties.PrivateKeyInfo("server-1", "pässwort"));
        sent.setProperties(properties);
        // The update object turns the sent configuration into the header map and the byte content
        // that are passed on below.
        final UpdateConfiguration update = new UpdateConfiguration(sent);

        final ListenerConfig received = new ListenerConfig(null, null);
        // The loader sees only the headers and bytes, so a value that is not carried by them would
        // differ in the equality check on the next line.
        new LoadConfiguration(received).handleResponse(response(update.getHeaders(), update.getContent()));
        assertEquals(properties, received.getProperties(false));

        final Map<String, String> forged = new HashMap<>(update.getHeaders());
        // Only the digest header is replaced and the content stays as sent, so a refusal can only
        // come from the digest not matching.
        forged.put("X-Callalor-SecureListener-CfgDigest", "AAAA");
        final ListenerConfigException e = assertThrows(ListenerConfigException.class,
                () -> new LoadConfiguration(received).handleResponse(response(forged, update.getContent())));
        // 47002 is the error number the test expects the loader to report for this mismatch.
        assertEquals(47002, e.getErrorNumber());
    }

    @Test
    void ftpUsersRoundTripKeepTheEncryptedPassword() throws Exception {
        final FtpExchangeUser user = new FtpExchangeUser();
        user.setUserName("partner1");
        user.setPassword("secret");
        user.setPartnerLocalId("P1");
        final ListenerConfig sent = new ListenerConfig(null, null);
        sent.setFtpExchangeUserProperties(new FtpExchangeUserProperties(List.of(user)));
        final UpdateFtpExchangeUserProperties update = new UpdateFtpExchangeUserProperties(sent);

        final ListenerConfig received = new ListenerConfig(null, null);
        new LoadFtpExchangeUserConfiguration(received).handleResponse(response(update.getHeaders(), update.getContent()));
        final FtpExchangeUser loaded = received.getFtpExchangeUserProperties(false).getFtpExchangeUsers().get(0);
        assertEquals("partner1", loaded.getUserName());
        assertEquals("P1", loaded.getPartnerLocalId());
        // The plain password "secret" was set on the sent user, so the encrypted form is compared
        // to show it is carried through as it was.
        assertEquals(user.getEncryptedPassword(), loaded.getEncryptedPassword());
    }

    /**
     * Always a 200 "OK" response, and the header map is copied so that each response has its own
     * map.
     */
    private static ListenerResponse response(final Map<String, String> headers, final byte[] content) {
        return new ListenerResponse(200, "OK", new HashMap<>(headers), content);
    }
}
