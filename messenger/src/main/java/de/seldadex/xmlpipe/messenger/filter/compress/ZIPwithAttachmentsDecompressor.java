/*
 * Undoes ZIPwithAttachmentsCompressor: the first ZIP entry becomes the payload file, and each
 * later entry becomes a file in an "attachments" subfolder that is added to the message as an
 * attachment. Attachment names that resolve outside that subfolder are rejected. after adds up the
 * counts returned by write for every entry. The content reference is then switched, a 69 entry is
 * logged and the original filename record is updated. An IOException, including the ZipExceptions
 * raised here, is logged as 503 and rethrown as CompressionException 16003.
 */
package de.seldadex.xmlpipe.messenger.filter.compress;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.messenger.filter.IDecompressor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZIPwithAttachmentsDecompressor extends BaseFilterPlugin implements IDecompressor {

	public ZIPwithAttachmentsDecompressor(final MessengerLog messengerLog) {
		super("ZIPwithAttachmentsDecompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {
		try {
			// The size is read inside the outer try so that every later step shares one error
			// path.
			final var before = message.getCurrentContentReference().length();

			long after = 0;

			_log.debug("Message is compressed: {} bytes", before);

			// the name of the decompressed payload based on the original payload
			final var payloadFilename = this.updateCurrentPayloadFilename(message, true);

			// The payload is written next to the archive, under the name returned by
			// updateCurrentPayloadFilename.
			final var payloadFile = new File(message.getCurrentContentReferenceFolder(), payloadFilename);
			_log.debug("writing to:{}", payloadFile);

			try (
				var decomp = new ZipInputStream(new BufferedInputStream(Files.newInputStream(message.getCurrentContentReference().toPath())));
				var out = new BufferedOutputStream(Files.newOutputStream(payloadFile.toPath()))
			) {
				// the payload
				final var payloadEntry = decomp.getNextEntry();
				// No first entry means the content is not a usable archive, and the filter fails
				// instead of producing an empty payload.
				if (payloadEntry == null) {
					throw new ZipException("The message is not compressed.");
				}
				_log.debug("Found an attachment '{}'.", payloadEntry.getName());
				// after starts with the payload's byte count, and each attachment adds its own
				// count to it.
				after = this.write(decomp, out);
				decomp.closeEntry();

				// The next entry is read before the loop, so an archive with only a payload never
				// creates the attachments folder.
				ZipEntry attachmentEntry = decomp.getNextEntry();

				final var attachmentFolder = new File(payloadFile.getParentFile(), "attachments");

				// the attachments
				while (attachmentEntry != null) {
					// The folder is created only when there is at least one attachment. Its parent
					// already exists because the payload was written there.
					if (!attachmentFolder.exists()) {
						attachmentFolder.mkdir();
					}

					_log.debug("Found an attachment '{}'.", attachmentEntry.getName());

					// An entry name can hold path segments, so it is resolved relative to the
					// attachments folder and checked next.
					final var attachmentFile = new File(attachmentFolder, attachmentEntry.getName());

					// reject entries that would be written outside the attachment folder
					if (!attachmentFile.getCanonicalPath().startsWith(attachmentFolder.getCanonicalPath() + File.separator)) {
						// A name such as "../x.xml" resolves to the parent folder and fails the
						// prefix test. Adding File.separator to the prefix also rejects a sibling
						// folder such as "attachments2".
						throw new ZipException("Invalid attachment name: " + attachmentEntry.getName());
					}

					// If the entry name holds a subfolder that does not exist, opening the stream
					// throws an IOException.
					try (var attachmentOut = new BufferedOutputStream(Files.newOutputStream(attachmentFile.toPath()))) {
						after += this.write(decomp, attachmentOut);

						decomp.closeEntry();

						// next attachment
						attachmentEntry = decomp.getNextEntry();
					}
					// The attachment is registered only after its file has been fully written and
					// closed.
					message.addAttachment(new XpMessageAttachment(attachmentFile));
				}

				_log.debug("Message is decompressed: {} bytes", after);
				// The content is switched only after every entry has been extracted.
				message.setCurrentContentReference(payloadFile);
				this.messageLog(69, message.getDatabaseId(), message.getMessageId(), before + " bytes -> " + after + " bytes (" + this.getOptionValue() + ")");

				// update payload original filename log
				this.updateProcessedOriginalFilename(message, true);

				_log.info("Message successfully decompressed ({})", this.getOptionValue());
			}
		} catch (final IOException e) {
			_log.debug("Error while decompressing Message: {}", e.toString());
			this.messageLog(503, message.getDatabaseId(), message.getMessageId(), "decompression problem: " + e.toString());
			throw new CompressionException(16003, "Error while decompressing Message: " + e.toString());
		}
	}

	@Override
	protected String getDefaultExtension() {
		return ".zip";
	}

	@Override
	public String getOptionValue() {
		// Shares the compressor's constant so the option value matches the directive set at
		// compression time.
		return ZIPwithAttachmentsCompressor.PROCESSING_VALUE_ZIP_WITH_ATTACHMENTS;
	}
}
