/*
 * Checks that BackEndMessageConverter turns a stored XpMessage, wrapped as an XpInboundMessage,
 * into a BackEndMessage and back again. The routing fields, the payload, an attachment and the
 * test flag must all survive both directions. The converter is built with null, so this round trip
 * needs nothing else from it.
 */
package de.seldadex.xmlpipe.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackEndMessageConverterTest {

	@TempDir
	Path tmp;

	@Test
	void storedAckReachesAdapterAndComesBack() throws Exception {
		final File payload = tmp.resolve("payload.xml").toFile();
		Files.writeString(payload.toPath(), "<Ack><Ref>m-0</Ref></Ack>");
		Files.createDirectories(tmp.resolve("attachments"));
		Files.writeString(tmp.resolve("attachments/note.txt"), "note");
		final XpMessage stored = new XpMessage();
		stored.setDatabaseId(42);
		stored.setMessageId("m-1");
		stored.setSenderInternalId("backend-a");
		stored.setReceiverInternalId("backend-b");
		stored.setSchemaSet("callalor");
		stored.setMessageType("ACK");
		stored.setMessageVersion("2.1");
		stored.setTestMessage(true);
		stored.setCurrentContentReference(payload);
		// The attachment is found again by its bare file name, "note.txt", not by its path under
		// the temporary folder.
		stored.addAttachment(new XpMessageAttachment(tmp.resolve("attachments/note.txt").toFile()));

		final BackEndMessageConverter converter = new BackEndMessageConverter(null);
		final BackEndMessage beMessage = converter.getBackEndMessage(new XpInboundMessage(stored));
		assertEquals("backend-a", beMessage.getSenderOrganisationText());
		// The numeric database id 42 comes back as the text "42".
		assertEquals("42", beMessage.getDatabaseId());
		// The message type ACK set above is what the converter turns into the IS_ACK directive,
		// read back here as Boolean.TRUE.
		assertEquals(Boolean.TRUE, beMessage.getProcessingDirectiveAsBoolean(ProcessingDirective.IS_ACK));
		assertArrayEquals(new String[] {"note.txt"}, beMessage.listAttachments());
		final ByteArrayOutputStream document = new ByteArrayOutputStream();
		beMessage.writeMessageDocumentTo(document);
		assertEquals("<Ack><Ref>m-0</Ref></Ack>", document.toString(StandardCharsets.UTF_8));

		// The same converter instance converts back; message id, receiver, type, schema set and
		// test flag must match what was stored.
		final XpMessage back = converter.getXpMessage(beMessage);
		assertEquals("m-1", back.getMessageId());
		assertEquals("backend-b", back.getReceiverInternalId());
		assertEquals("ACK", back.getMessageType());
		assertEquals("callalor", back.getSchemaSet());
		assertTrue(back.isTestMessage());
	}
}
