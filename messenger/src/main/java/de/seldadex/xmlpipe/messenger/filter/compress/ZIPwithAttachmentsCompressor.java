/*
 * Packs the payload and the message's attachments into one ZIP archive that becomes the message's
 * content. The payload is written first with the comment "payload". Each attachment whose
 * description is not "Signature" follows, commented "attachment N", and is removed from the
 * message once its entry is written. The size before is the sum of the counts returned by write,
 * and the size after is the archive's length on disk. An IOException is logged as 502 and rethrown
 * as CompressionException 16001.
 */
package de.seldadex.xmlpipe.messenger.filter.compress;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.messenger.filter.ICompressor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZIPwithAttachmentsCompressor extends BaseFilterPlugin implements ICompressor {

	private static final String COMMENT_ATTACHMENT = "attachment";
	public static final String PROCESSING_VALUE_ZIP_WITH_ATTACHMENTS = "ZIPwithAttachments";

	public ZIPwithAttachmentsCompressor(final MessengerLog messengerLog) {
		super("ZIPwithAttachmentsCompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {

		// create temporary file
		final var temp = new File(message.getCurrentContentReferenceFolder(), message.getCurrentContentReference().getName() + this.getDefaultExtension());

		// before adds up the values returned by write for the payload and every packed attachment.
		// after is filled in only once the archive has been closed.
		int before = 0;
		int after = 0;
		// comp wraps the buffered file stream, so closing it at the end of the try finishes the
		// archive and closes the file.
		try (
			var in = new BufferedInputStream(Files.newInputStream(message.getCurrentContentReference().toPath()));
			var comp = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(temp.toPath())))
		) {

			// the payload
			final var payloadEntry = new ZipEntry(message.getCurrentContentReference().getName());
			// ZIPwithAttachmentsDecompressor treats the first entry as the payload, so the payload
			// entry has to be put first.
			payloadEntry.setComment("payload");
			comp.putNextEntry(payloadEntry);
			before += this.write(in, comp);
			// Each entry is closed before the next putNextEntry, so the bytes of consecutive
			// entries stay separate.
			comp.closeEntry();

			// the attachments
			var index = 0;
			// The iterator is used directly so that packed attachments can be removed from the
			// message while it is being walked.
			var attachmets = message.getAttachmentIterator();
			while (attachmets.hasNext()) {
				final var attachment = attachmets.next();

				// skip existing signature attachments
				if ("Signature".equals(attachment.getDescription())) {
					// A skipped signature attachment also skips the remove call below, so it stays
					// on the message and is not packed.
					continue;
				}

				try (
					var attachmentIn = new BufferedInputStream(Files.newInputStream(attachment.getAttachment().toPath()))
				) {
					// index counts only packed attachments. For attachments A, Signature, B the
					// comments are "attachment 1" and "attachment 2".
					index++;

					// The entry uses the attachment's bare file name. Two attachments with the
					// same name make putNextEntry throw a duplicate-entry ZipException, which ends
					// up in the catch below.
					final var attachmentEntry = new ZipEntry(attachment.getAttachment().getName());
					attachmentEntry.setComment(ZIPwithAttachmentsCompressor.COMMENT_ATTACHMENT + " " + index);
					comp.putNextEntry(attachmentEntry);
					before += this.write(attachmentIn, comp);
					comp.closeEntry();
				}
				// An attachment is removed only after its entry has been written and closed.
				attachmets.remove();
			}

			// everything OK
			this.updateProcessedOriginalFilename(message, false);

			message.setCurrentContentReference(temp);
			message.setCurrentContentType("application/zip");

			// set the attribute
			message.setProcessingDirective("CompressionAlgorithm", ZIPwithAttachmentsCompressor.PROCESSING_VALUE_ZIP_WITH_ATTACHMENTS);
		} catch (final IOException ioe) {
			_log.fatal("Error while compressing message: {}", ioe.toString());
			this.messageLog(502, message.getDatabaseId(), message.getMessageId(), ioe.toString());
			throw new CompressionException(16001, "Error while compressing message: " + ioe.toString());
		}

		_log.info("Message successfully compressed");
		// Measured after the try-with-resources has closed comp, so the central directory is
		// included in the length.
		after = (int) temp.length();
		this.messageLog(62, message.getDatabaseId(), message.getMessageId(), before + " bytes -> " + after + " bytes (" + this.getOptionValue() + ")");
	}

	@Override
	protected String getDefaultExtension() {
		return ".zip";
	}

	@Override
	public String getOptionValue() {
		return ZIPwithAttachmentsCompressor.PROCESSING_VALUE_ZIP_WITH_ATTACHMENTS;
	}

}
