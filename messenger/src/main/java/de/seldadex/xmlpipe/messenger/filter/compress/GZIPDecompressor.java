/*
 * Gunzips a message's current content file into a new file in the same folder, named by
 * updateCurrentPayloadFilename, copying it in 8 KB blocks. It then repoints the message at the
 * output and logs the compressed and decompressed sizes. Any IOException, including input that is
 * not gzip data, is logged and rethrown as CompressionException 16003.
 */
package de.seldadex.xmlpipe.messenger.filter.compress;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.messenger.filter.IDecompressor;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

public class GZIPDecompressor extends BaseFilterPlugin implements IDecompressor {

	public GZIPDecompressor(MessengerLog messengerLog) {
		super("GZIPDecompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {
		byte[] _buffer = new byte[8 * 1024];
		long before = message.getCurrentContentReference().length();
		long after = 0;
		_log.debug("Message is compressed: {} bytes", before);
		InputStream in = null;

		try {
			final String payloadFilename = updateCurrentPayloadFilename(
					message, true);

			in = new BufferedInputStream(Files.newInputStream(message
					.getCurrentContentReference().toPath()));
			final File outFile = new File(
					message.getCurrentContentReferenceFolder(),
					payloadFilename);
			_log.debug("writing to:{}", outFile);
			OutputStream out = null;
			GZIPInputStream decomp = null;

			try {
				out = new BufferedOutputStream(Files.newOutputStream(outFile.toPath()));
				// The GZIPInputStream constructor reads the gzip header immediately, so non-gzip
				// input fails here, after the empty output file has already been created.
				decomp = new GZIPInputStream(in);

				int length;
				while ((length = decomp.read(_buffer)) != -1) {
					out.write(_buffer, 0, length);
				}
				// An explicit close flushes the buffer so that outFile.length() below counts every
				// byte; the quiet close in finally then does nothing more.
				out.close();
			} finally {
				// Closing decomp also closes in, so the outer finally only repeats a quiet close.
				IOUtil.closeStreamQuietly(decomp);
				IOUtil.closeStreamQuietly(out);
			}
			after = outFile.length();
			_log.debug("Message is decompressed: {} bytes", after);
			// The message is repointed only after the output has been fully written and closed.
			message.setCurrentContentReference(outFile);
			updateProcessedOriginalFilename(message, true);

			messageLog(69, message.getDatabaseId(), message.getMessageId(),
					(before + " bytes -> " + after + " bytes (" + getOptionValue() + ")"));
			_log.info("Message successfully decompressed ({})", getOptionValue());
		} catch (IOException e) {
			_log.fatal("Error while decompressing Message: {}", e.toString());
			messageLog(503, message.getDatabaseId(), message.getMessageId(),
					"decompression problem: " + e.toString());

			throw new CompressionException(16003,
					"Error while decompressing Message: " + e.toString());

		} finally {
			IOUtil.closeStreamQuietly(in);
		}
	}

	@Override
	protected String getDefaultExtension() {
		return ".gz";
	}

	@Override
	public String getOptionValue() {
		return GZIPCompressor.PROCESSING_VALUE_GZIP;
	}
}
