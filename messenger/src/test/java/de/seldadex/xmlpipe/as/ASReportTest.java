/*
 * Builds AS2 MDN reports with AS2ObjectFactory for a parsed incoming message, writes each report's
 * MIME part to bytes and parses them back through the same factory. IdGenerator is overridden to
 * return a fixed message id, so the report's Message-Id can be asserted. receiveMessage parses a
 * minimal AS2 message and attaches a MIC that the MDN has to echo with its algorithm. A third test
 * feeds a multipart/report without a disposition-notification part and expects ASException 44001.
 */
package de.seldadex.xmlpipe.as;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * An MDN built for a received AS2 message, written as MIME and read back by the factory.
 */
class ASReportTest {

    /**
     * One ReferenceDateTask is shared by the id generator and the factory.
     */
    private final ReferenceDateTask referenceDateTask = new ReferenceDateTask(null, null, null);

    private final AS2ObjectFactory factory = new AS2ObjectFactory(new IdGenerator(referenceDateTask, null) {
        @Override
        public String generateMessageId() {
            return "mdn-1@receiver.example";
        }
    }, referenceDateTask, null, null, null);

    private ASObject read(final byte[] raw) throws Exception {
        // An empty-properties Session is enough to parse the bytes; the factory picks the ASObject
        // type from the content, an ASMessage for the plain message and an ASReport for the MDN.
        return factory.createASObject(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw)));
    }

    private ASMessage receiveMessage() throws Exception {
        // CRLF separates the headers and a blank line precedes the body;
        // Disposition-Notification-To asks for an MDN, and the report swaps AS2-From and AS2-To.
        final String raw = "Message-Id: <msg-1@sender.example>\r\nAS2-From: sender\r\nAS2-To: receiver\r\n"
                + "AS2-Version: 1.1\r\nDisposition-Notification-To: mdn@sender.example\r\n"
                + "Content-Type: application/xml\r\n\r\n<order/>";
        final ASMessage message = (ASMessage) read(raw.getBytes(StandardCharsets.US_ASCII));
        // The MIC is set here rather than computed, so the MDN must return this exact value and
        // algorithm.
        message.setMICValue("mD6ZvZ0r0M5dXyHk0d0W3Q==", "sha-256");
        return message;
    }

    private ASReport sendAndReadBack(final ASReport report) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Serialising the MIME part and parsing it again tests the report in the form a partner
        // would receive.
        report.getReportMimePart().writeTo(out);
        return (ASReport) read(out.toByteArray());
    }

    @Test
    void processedMdnCarriesDispositionAndMic() throws Exception {
        final ASReport report = sendAndReadBack(factory.createOKReport(receiveMessage(), "ok"));

        // Confirms the report came from the parsed bytes, not from the object built in memory.
        assertTrue(report.isLoadedFromMimePart());
        assertEquals("mdn-1@receiver.example", report.getMessageId());
        assertEquals("receiver", report.getFrom());
        assertEquals("sender", report.getTo());
        // The original id is expected without the angle brackets of the Message-Id header.
        assertEquals("msg-1@sender.example", report.getMDN().getOriginalMessageID());
        assertEquals("processed", report.getMDN().getDispositionType());
        // A processed disposition carries no modifier, so it reads back as null.
        assertNull(report.getMDN().getDispositionModifier());
        assertEquals("mD6ZvZ0r0M5dXyHk0d0W3Q==", report.getMDN().getReceivedContentMIC());
        assertEquals("sha-256", report.getMDN().getReceivedContentMICAlg());
        assertTrue(report.getReportText().contains("msg-1@sender.example"));
    }

    @Test
    void failedMdnCarriesModifierAndErrors() throws Exception {
        // The ERROR modifier and ERROR_DECRYPTION_FAILED extension must read back as "error" and
        // "decryption-failed", with the one error line as the only entry.
        final ASReport report = sendAndReadBack(factory.createErrorReport(receiveMessage(),
                ASReport.DispositionModifier.ERROR, ASReport.DispositionModifierExtension.ERROR_DECRYPTION_FAILED,
                "could not decrypt", List.of("No private key for the certificate")));

        assertEquals("failed", report.getMDN().getDispositionType());
        assertEquals("error", report.getMDN().getDispositionModifier());
        assertEquals("decryption-failed", report.getMDN().getDispositionModifierText());
        final Iterator<String> errors = report.getMDN().getErrorIterator();
        assertEquals("No private key for the certificate", errors.next());
        // The iterator holds exactly the one error given when the report was created.
        assertFalse(errors.hasNext());
    }

    @Test
    void reportWithoutDispositionNotificationIsRejected() {
        // The Content-Type claims a disposition-notification report, but the only part is
        // text/plain.
        final String raw = "Message-Id: <mdn-2@receiver.example>\r\nAS2-From: receiver\r\nAS2-To: sender\r\n"
                + "Content-Type: multipart/report; report-type=disposition-notification; boundary=b\r\n\r\n"
                + "--b\r\nContent-Type: text/plain\r\n\r\nonly text\r\n--b--\r\n";
        final ASException e = org.junit.jupiter.api.Assertions.assertThrows(ASException.class,
                () -> read(raw.getBytes(StandardCharsets.US_ASCII)));
        // The error number marks this refusal as a report missing its disposition notification.
        assertEquals(44001, e.getErrorNumber());
    }
}
