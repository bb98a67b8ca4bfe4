/*
 * Undoes ZIPCompressor by writing the first entry of the current content ZIP to a file in the same
 * folder and making that file the message's content. The output name comes from
 * updateCurrentPayloadFilename, and the original filename record is updated after the switch. Any
 * entries after the first are never read. An input with no entry, or any other IOException, is
 * logged as 503 and rethrown as CompressionException 16003.
 */
package de.seldadex.xmlpipe.messenger.filter.compress;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.messenger.filter.IDecompressor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZIPDecompressor extends BaseFilterPlugin implements IDecompressor {

	public ZIPDecompressor(final MessengerLog messengerLog) {
		super("ZIPDecompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {
		// The compressed size is taken from the file before it is opened.
		final var before = message.getCurrentContentReference().length();

		long after = 0;

		_log.debug("Message is compressed: {} bytes", before);

		try (var in = new BufferedInputStream(Files.newInputStream(message.getCurrentContentReference().toPath()))) {

			// the name of the decompressed payload based on the original payload
			final var payloadFilename = this.updateCurrentPayloadFilename(message, true);

			// The output goes to the same folder as the archive and is named by the value that
			// updateCurrentPayloadFilename returned.
			final var outFile = new File(message.getCurrentContentReferenceFolder(), payloadFilename);
			_log.debug("writing to:{}", outFile);
			try (
				var out = new BufferedOutputStream(Files.newOutputStream(outFile.toPath()));
				var decomp = new ZipInputStream(in)
			) {
				// getNextEntry returns null when no entry header can be read, for example for an
				// empty archive.
				final var entry = decomp.getNextEntry();
				if (entry == null) {
					// ZipException is an IOException, so it goes through the same catch path as
					// read and write failures.
					throw new ZipException("The message is not compressed.");
				}
				// transferTo reads only up to the end of the current entry, so just the first
				// entry is written out.
				decomp.transferTo(out);
			}
			// The size is measured after the inner try has closed out, so all buffered bytes are
			// on disk.
			after = outFile.length();
			_log.debug("Message is decompressed: {} bytes", after);
			// The content reference is switched before the original filename is updated, because
			// that update runs on the decompressed message.
			message.setCurrentContentReference(outFile);
			this.messageLog(69, message.getDatabaseId(), message.getMessageId(), before + " bytes -> " + after + " bytes (" + this.getOptionValue() + ")");

			// update payload original filename log
			this.updateProcessedOriginalFilename(message, true);

			_log.info("Message successfully decompressed ({})", this.getOptionValue());
		} catch (final IOException e) {
			_log.fatal("Error while decompressing Message: {}", e.toString());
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
		// Reuses ZIPCompressor's constant so the option value matches the directive that the
		// compressor sets.
		return ZIPCompressor.PROCESSING_VALUE_ZIP;
	}
}
