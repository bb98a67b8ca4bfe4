/*
 * Compresses the message's current content with java.util.zip's Deflater in its default zlib
 * format and makes the result the message's content. The output goes to a sibling file ending in
 * ".zlib". The content type becomes application/octet-stream and the "CompressionAlgorithm"
 * directive is set to "Zlib", which ZLibDecompressor also reports. An IOException is logged as 502
 * and rethrown as CompressionException 16001. On success a 62 entry records the sizes before and
 * after.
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
import java.util.zip.DeflaterOutputStream;

public class ZLibCompressor extends BaseFilterPlugin implements ICompressor {

	public static final String PROCESSING_VALUE_ZLIB = "Zlib";

	public ZLibCompressor(final MessengerLog messengerLog) {
		super("ZLibCompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {

		// create temporary file
		final var temp = new File(message.getCurrentContentReferenceFolder(), message.getCurrentContentReference().getName() + this.getDefaultExtension());

		int before = 0;
		int after = 0;
		try (
			var in = new BufferedInputStream(Files.newInputStream(message.getCurrentContentReference().toPath()));
			var out = new BufferedOutputStream(Files.newOutputStream(temp.toPath()))
		) {
			// Taken right after opening, before any byte has been consumed.
			before = in.available();

			// Closing the DeflaterOutputStream finishes the deflate data, writes the trailer and
			// closes out. The file is complete once this try ends.
			try (
				var comp = new DeflaterOutputStream(out)
			) {
				in.transferTo(comp);
			}

			// everything OK
			this.updateProcessedOriginalFilename(message, false);

			message.setCurrentContentReference(temp);
			// A raw zlib stream has no more specific media type, unlike the ZIP compressors.
			message.setCurrentContentType("application/octet-stream");

			// set the attribute
			message.setProcessingDirective("CompressionAlgorithm", ZLibCompressor.PROCESSING_VALUE_ZLIB);

			// The length is read only after the deflater stream has been closed, so every byte is
			// counted.
			after = (int) temp.length();
		} catch (final IOException ioe) {
			_log.fatal("Error while compressing message: {}", ioe.toString());
			this.messageLog(502, message.getDatabaseId(), message.getMessageId(), ioe.toString());
			throw new CompressionException(16001, "Error while compressing message: " + ioe.toString());
		}

		_log.info("Message successfully compressed");
		this.messageLog(62, message.getDatabaseId(), message.getMessageId(), before + " bytes -> " + after + " bytes (" + this.getOptionValue() + ")");
	}

	@Override
	protected String getDefaultExtension() {
		return ".zlib";
	}

	@Override
	public String getOptionValue() {
		return ZLibCompressor.PROCESSING_VALUE_ZLIB;
	}
}
