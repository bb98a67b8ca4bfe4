/*
 * Inflates a zlib-compressed content file into a file in the same folder and makes it the
 * message's content. The input is read through ZlibFixInputStream and then through an
 * InflaterInputStream. The output name comes from updateCurrentPayloadFilename, and the original
 * filename record is updated after the switch. An IOException is logged as 503 and rethrown as
 * CompressionException 16003; this includes the ZipException that InflaterInputStream throws on
 * data that is not in zlib format.
 */
package de.seldadex.xmlpipe.messenger.filter.compress;

import de.seldadex.common.io.ZlibFixInputStream;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.messenger.filter.IDecompressor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

public class ZLibDecompressor extends BaseFilterPlugin implements IDecompressor {

	public ZLibDecompressor(final MessengerLog messengerLog) {
		super("ZLibDecompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {
		final var before = message.getCurrentContentReference().length();

		long after = 0;

		_log.debug("Message is compressed: {} bytes", before);

		// The raw file stream is wrapped in ZlibFixInputStream before the inflater reads it. The
		// outer try owns this stream and closes it.
		try (var in = new ZlibFixInputStream(new BufferedInputStream(Files.newInputStream(message.getCurrentContentReference().toPath())))) {

			// the name of the decompressed payload based on the original payload
			final var payloadFilename = this.updateCurrentPayloadFilename(message, true);

			final var outFile = new File(message.getCurrentContentReferenceFolder(), payloadFilename);
			_log.debug("writing to:{}", outFile);
			// Closing the inflater stream also closes in, before the output length is read.
			try (
				var out = new BufferedOutputStream(Files.newOutputStream(outFile.toPath()));
				var decomp = new InflaterInputStream(in)
			) {
				// Inflates until the end of the compressed stream and writes all the output to
				// outFile.
				decomp.transferTo(out);
			}
			// Measured after the inner try has closed out, so all buffered bytes are on disk.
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
		return ".zlib";
	}

	@Override
	public String getOptionValue() {
		// Shares ZLibCompressor's constant so the option value matches the directive that the
		// compressor sets.
		return ZLibCompressor.PROCESSING_VALUE_ZLIB;
	}
}
