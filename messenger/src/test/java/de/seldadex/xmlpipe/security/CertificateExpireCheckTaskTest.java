/*
 * Uploads two self-signed RSA certificates to a new remote partner through the REST API, one
 * expiring in twelve hours and one in five years. It then runs the expiry task once by hand and
 * polls the event log for a warning whose id is a prefix, the partner id, a semicolon and the
 * certificate id that the upload returned. The finally block deletes the partner and clears the
 * warnings under that prefix, so repeated runs start from an empty log for this partner.
 */
package de.seldadex.xmlpipe.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.messenger.database.EventLogEntry;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.server.TestMessenger;

/** The daily certificate expiry check warns about a partner certificate that expires within a day, not about one valid for years. */
public class CertificateExpireCheckTaskTest
{
    @Test
    void expiringPartnerCertificateIsReported() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        EventLog eventLog = messenger.getContext().getBean(EventLog.class);
        String partner = PartnerRestTest.createPartner(messenger, true, "ce-remote");
        // Each event id checked below is this prefix followed by the certificate id, so the same
        // prefix serves deleteForLikeId before the run and after it.
        String prefix = CertificateExpireCheckTask.CERTEXPIRECKECK_WILLEXPIRED_PREFIX + partner + ";";
        try
        {
            // 12 × 3_600_000 ms is twelve hours, inside the one-day window. 5 × 365 × 86_400_000
            // ms is 157,680,000,000, which is beyond int range, so the L suffix keeps the
            // arithmetic in long.
            String soon = upload(messenger, partner, 12 * 3_600_000L);
            String years = upload(messenger, partner, 5 * 365 * 86_400_000L);
            // The log is cleared after both uploads, so any warning found afterwards was written
            // after this point.
            eventLog.deleteForLikeId(prefix);

            messenger.getContext().getBean(GlobalTaskManager.class).scheduleManualExecution(GlobalTaskType.CERTIFICATE_EXPIRY_CHECK);
            // Polls at most 100 times with 100 ms pauses, about ten seconds, then falls through,
            // so orElseThrow below fails the test if the warning never appeared.
            for (int i = 0; i < 100 && !eventLog.contains(prefix + soon); i++)
            {
                Thread.sleep(100);
            }
            EventLogEntry warning = eventLog.getAllEntries().stream().filter(e -> e.getId().equals(prefix + soon)).findFirst().orElseThrow();
            assertEquals(EventLog.STATUS_WARN, warning.getStatus());
            // The location names the REST resource of this exact certificate under this partner.
            assertEquals("/api/partner/" + partner + "/certificate/" + soon, warning.getLocation());
            // the clean-up of old OK events keeps the warning
            eventLog.deleteOldOKEvents(warning.getTimestamp() + 1);
            assertTrue(eventLog.contains(prefix + soon));
            assertFalse(eventLog.contains(prefix + years));
            // The five-year certificate may raise neither the will-expire warning nor the expired
            // event.
            assertFalse(eventLog.contains(CertificateExpireCheckTask.CERTEXPIRECKECK_EXPIRED_PREFIX + partner + ";" + years));
        }
        finally
        {
            assertEquals(204, messenger.rest("DELETE", "/partner/" + partner, null).statusCode());
            eventLog.deleteForLikeId(prefix);
        }
    }

    /**
     * Creates a self-signed 2048-bit RSA certificate valid from one minute ago until now plus
     * validMillis, with validMillis in its subject, and posts it Base64-encoded in JSON. It
     * returns the response body, which the test uses as the certificate id.
     */
    private static String upload(TestMessenger messenger, String partner, long validMillis) throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=ce-remote-" + validMillis);
        long now = System.currentTimeMillis();
        byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()), new Date(now - 60_000), new Date(now + validMillis),
                name, keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
        HttpResponse<String> created = messenger.rest("POST", "/partner/" + partner + "/certificate",
                "{\"certificateBase64\":\"" + Base64.getEncoder().encodeToString(certificate) + "\"}");
        assertEquals(201, created.statusCode(), created.body());
        return created.body();
    }
}
