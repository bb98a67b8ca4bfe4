/*
 * Tests DimeMessage and BackEndMessage together. A message with payload, attachment and envelope
 * fields is written as DIME bytes and read back by a second instance found through ServiceLoader.
 * BackEndMessage is also checked on its own, for taking the payload out of an envelope and for
 * bytes taken as XML. A last case feeds a bad header and expects init to refuse it.
 */
package de.seldadex.xmlpipe.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DimeMessageTest {

	@TempDir
	Path tmp;

	@Test
	void roundTripKeepsPayloadAttachmentAndEnvelope() throws Exception {
		final File source = tmp.resolve("order.edi").toFile();
		Files.writeString(source.toPath(), "UNB+UNOC:3+SENDER+RECEIVER'");
		Files.createDirectories(tmp.resolve("order"));
		// The attachment sits in a folder named after the payload file without its extension; the
		// assertions below rely on BackEndMessage picking up scan.pdf from there.
		Files.writeString(tmp.resolve("order/scan.pdf"), "%PDF-1.4 five");
		final BackEndMessage message = new BackEndMessage(source);
		message.setSenderOrganisation("backend-a");
		message.setReceiverOrganisation("backend-b");
		message.setDTDSet("edifact");
		message.setTransferID("msg-1");
		message.setConversationID("conv-1");
		message.addProcessingDirective("OriginalFilename", "order.edi");

		final DimeMessage dime = new DimeMessage(message);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		dime.writeToStream(out);
		// The length DimeMessage reports must equal the bytes it actually wrote, here counted by
		// the ByteArrayOutputStream.
		assertEquals(out.size(), dime.getContentLength());

		// ServiceLoader supplies a separate DimeMessage, so reading shares no state with the
		// writer; init unpacks the bytes into the folder "in" under the temporary directory.
		final DimeMessage read = ServiceLoader.load(DimeMessage.class).findFirst().orElseThrow();
		read.init(new ByteArrayInputStream(out.toByteArray()), tmp.resolve("in").toFile());
		final BackEndMessage received = read.getBackEndMessage();
		final ByteArrayOutputStream payload = new ByteArrayOutputStream();
		received.writeMessageDocumentTo(payload);
		assertEquals("UNB+UNOC:3+SENDER+RECEIVER'", payload.toString(StandardCharsets.UTF_8));
		assertArrayEquals(new String[] {"scan.pdf"}, received.listAttachments());
		assertEquals("%PDF-1.4 five", Files.readString(received.getAttachment("scan.pdf").toPath()));
		assertEquals("backend-a", received.getSenderOrganisationText());
		assertEquals("backend-b", received.getReceiverOrganisationText());
		assertEquals("edifact", received.getDTDSetText());
		assertEquals("msg-1", received.getTransferIDText());
		assertEquals("order.edi", received.getProcessingDirectiveAsString("OriginalFilename"));
	}

	@Test
	void envelopePayloadKeepsEachLineBreakOfCharacterReferences() throws Exception {
		final File source = tmp.resolve("order.xml").toFile();
		Files.writeString(source.toPath(), "<Envelope><TransmissionInformation><TransmissionCharacteristics><ConversationID>c</ConversationID>"
				+ "</TransmissionCharacteristics></TransmissionInformation><Payload><Message><Order>a&#13;&#10;b&#13;</Order></Message></Payload></Envelope>");
		final ByteArrayOutputStream payload = new ByteArrayOutputStream();
		new BackEndMessage(source).writeMessageDocumentTo(payload);
		assertTrue(payload.toString(StandardCharsets.UTF_8).endsWith("<Order>a\nb\n</Order>"), payload.toString(StandardCharsets.UTF_8));
	}

	@Test
	void bytesDetectedAsXmlKeepTheirPayloadInTheFullMessage() throws Exception {
		final BackEndMessage message = new BackEndMessage("<Order/>".getBytes(StandardCharsets.UTF_8), false);
		final String full = new String(message.getBackEndMessageBytes(), StandardCharsets.UTF_8);
		// The input "<Order/>" does not itself contain "<Order>", so this passes only when the
		// full message writes the payload back in expanded form.
		assertTrue(full.contains("<Order>"), full);
	}

	@Test
	void rejectsUnknownVersion() {
		final DimeMessage dime = new DimeMessage();
		// 2 << 3 puts the value 2 above the low three bits of the first byte, and every byte after
		// the second is zero; init must throw BackEndMessageException for this header.
		final byte[] data = {(byte) (2 << 3 | 0x06), 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		assertThrows(BackEndMessageException.class,
				() -> dime.init(new ByteArrayInputStream(data), tmp.resolve("in").toFile()));
	}
}
