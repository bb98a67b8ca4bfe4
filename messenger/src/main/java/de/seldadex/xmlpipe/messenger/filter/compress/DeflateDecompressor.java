/*
 * Inflates a raw-deflate message file into a new file in the same folder, named by
 * updateCurrentPayloadFilename, and repoints the message at that file. Before reading, one zero
 * byte is appended in place to the compressed file. The file is then read through
 * ZlibFixInputStream and an InflaterInputStream and copied in 8 KB blocks. Any IOException is
 * logged and rethrown as CompressionException 16003.
 */
package de.seldadex.xmlpipe.messenger.filter.compress;

import de.seldadex.common.io.ZlibFixInputStream;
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
import java.nio.file.StandardOpenOption;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DeflateDecompressor extends BaseFilterPlugin implements
		IDecompressor {

	public DeflateDecompressor(MessengerLog messengerLog) {
		super("DeflateDecompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {

		byte[] _buffer = new byte[8 * 1024];
		// Size of the compressed file before the extra byte is appended; it is used only in the
		// debug log.
		long before = message.getCurrentContentReference().length();
		if (_log.isDebugEnabled()) {
			_log.debug("Message is compressed: {} bytes",
					before);
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			final String payloadFilename = updateCurrentPayloadFilename(
					message, true);
			final Inflater zipper = new Inflater(true);

			// This changes the source file itself, which stays one byte longer even if inflating
			// fails later. It must finish before the input stream is opened, so that the read sees
			// the extra byte.
			try {
				out = new BufferedOutputStream(Files.newOutputStream(message
						.getCurrentContentReference().toPath(),
						StandardOpenOption.APPEND));
				/*
				 * hack to fix NOWRAP Inflater: it needs an extra dummy byte
				 * at the end of the input.
				 */
				out.write(0);

			} finally {
				IOUtil.closeStreamQuietly(out);
			}

			in = new ZlibFixInputStream(new BufferedInputStream(Files.newInputStream(message
					.getCurrentContentReference().toPath())));
			final File outFile = new File(
					message.getCurrentContentReferenceFolder(),
					payloadFilename);
			if (_log.isDebugEnabled()) {
				_log.debug("writing to: {}", outFile);
			}
			out = new BufferedOutputStream(Files.newOutputStream(outFile.toPath()));
			InflaterInputStream decomp = null;

			try {
				decomp = new InflaterInputStream(in, zipper);

				int length;
				while ((length = decomp.read(_buffer)) != -1) {
					out.write(_buffer, 0, length);
				}
			} finally {
				// Closing decomp also closes in, so the outer finally's second quiet close does no
				// harm.
				IOUtil.closeStreamQuietly(decomp);
			}

			// The Inflater was supplied by this method, so closing decomp did not end it, and
			// getTotalIn and getTotalOut remain valid for the logs.
			_log.debug("Message is decompressed: {} bytes",
					zipper.getTotalOut());
			// Closing flushes the buffered output before the message is pointed at outFile.
			out.close();
			message.setCurrentContentReference(outFile);
			updateProcessedOriginalFilename(message, true);
			messageLog(69, message.getDatabaseId(), message.getMessageId(),
					(zipper.getTotalIn() + " bytes -> " + zipper.getTotalOut() + " bytes (" + getOptionValue() + ")"));
			_log.info("Message successfully decompressed");
		} catch (IOException e) {
			_log.fatal("Error while decompressing Message: {}", e.toString());
			messageLog(503, message.getDatabaseId(), message.getMessageId(),
					"decompression problem: " + e.toString());

			throw new CompressionException(16003,
					"Error while decompressing Message: " + e.toString());
		} finally {
			IOUtil.closeStreamQuietly(in);
			IOUtil.closeStreamQuietly(out);
		}
	}

	@Override
	protected String getDefaultExtension() {
		return ".zlib";
	}

	@Override
	public String getOptionValue() {
		return DeflateCompressor.PROCESSING_VALUE_DEFLATE;
	}
}
