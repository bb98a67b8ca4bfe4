/*
 * Compresses a message's current content file into a sibling file named with ".zlib" appended,
 * repoints the message at it, and records the algorithm as a processing directive. The Deflater
 * runs at best compression with nowrap set, so the output is raw deflate data without a zlib
 * header or checksum. This matches the nowrap Inflater used in DeflateDecompressor.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class DeflateCompressor extends BaseFilterPlugin implements ICompressor {
	public static final String PROCESSING_VALUE_DEFLATE = "Deflate";

	public DeflateCompressor(MessengerLog messengerLog) {
		super("DeflateCompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {
		byte[] _buffer = new byte[8 * 1024];
		Deflater zipper = new Deflater(Deflater.BEST_COMPRESSION, true);

		File temp = new File(
				message.getCurrentContentReferenceFolder(),
				message.getCurrentContentReference().getName()
				+ getDefaultExtension());

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(Files.newInputStream(message
					.getCurrentContentReference().toPath()));
			out = new BufferedOutputStream(Files.newOutputStream(temp.toPath()));
			DeflaterOutputStream comp = new DeflaterOutputStream(out, zipper);

			int length;
			while ((length = in.read(_buffer)) != -1) {
				comp.write(_buffer, 0, length);
			}
			// Closing finishes the deflate stream and closes the file output, so the temp file is
			// complete before the message is repointed to it.
			comp.close();
			// Runs while the message still references the uncompressed file; the switch to temp
			// comes after it.
			updateProcessedOriginalFilename(message, false);
			message.setCurrentContentReference(temp);
			message.setCurrentContentType("application/octet-stream");
			message.setProcessingDirective("CompressionAlgorithm",
					PROCESSING_VALUE_DEFLATE);

		} catch (IOException ioe) {
			_log.fatal("Error while compressing message:{}", ioe.toString());
			messageLog(502, message.getDatabaseId(), message.getMessageId(), ioe.toString());

			throw new CompressionException(16001,
					"Error while compressing message:" + ioe.toString());
		} finally {
			// Cleanup is best effort: a null stream from a failed open, or a second close of out,
			// is ignored.
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		_log.info("Message successfully compressed");
		// The Deflater was passed in from outside the stream, so closing the stream did not end
		// it, and its byte counters can still be read here.
		messageLog(62, message.getDatabaseId(), message.getMessageId(),
				(zipper.getTotalIn() + " bytes -> " + zipper.getTotalOut() + " bytes (" + PROCESSING_VALUE_DEFLATE + ")"));
	}

	@Override
	protected String getDefaultExtension() {
		return ".zlib";
	}

	@Override
	public String getOptionValue() {
		return PROCESSING_VALUE_DEFLATE;
	}
}
