/*
 * Gzips a message's current content file into a sibling file named with ".gz" appended, repoints
 * the message at it, sets a generic binary content type and records the algorithm as a processing
 * directive. The sizes before and after are used only for logging.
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
import java.util.zip.GZIPOutputStream;

public class GZIPCompressor extends BaseFilterPlugin implements ICompressor {

	public static final String PROCESSING_VALUE_GZIP = "GZIP";

	public GZIPCompressor(MessengerLog messengerLog) {
		super("GZIPCompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {

		File temp = new File(
				message.getCurrentContentReferenceFolder(),
				message.getCurrentContentReference().getName()
				+ getDefaultExtension());
		// Both stay 0 if the try fails, but the log line that uses them is reached only on
		// success.
		int before = 0;
		int after = 0;

		try (InputStream in = new BufferedInputStream(Files.newInputStream(message.getCurrentContentReference().toPath()));
			 OutputStream out = new BufferedOutputStream(Files.newOutputStream(temp.toPath()))) {
			before = in.available(); // crude estimate of the input size
			// The inner block closes the gzip stream first, which writes the trailer and closes
			// out, so temp.length() below sees the finished file.
			try (GZIPOutputStream comp = new GZIPOutputStream(out)){
				in.transferTo(comp);
			}
			// Runs while the message still references the uncompressed file; the switch to temp
			// comes after it.
			updateProcessedOriginalFilename(message, false);
			message.setCurrentContentReference(temp);
			message.setCurrentContentType("application/octet-stream");
			message.setProcessingDirective("CompressionAlgorithm",
					PROCESSING_VALUE_GZIP);
			after = (int) temp.length();
		} catch (IOException ioe) {
			// Failures to open, read, write or close are logged and rethrown as
			// CompressionException 16001.
			_log.fatal("Error while compressing message: {}", ioe.toString());
			messageLog(502, message.getDatabaseId(), message.getMessageId(), ioe.toString());

			throw new CompressionException(16001,
					"Error while compressing message:" + ioe.toString());
		}
		_log.info("Message successfully compressed");
		messageLog(62, message.getDatabaseId(), message.getMessageId(),
				(before + " bytes -> " + after + " bytes (" + PROCESSING_VALUE_GZIP + ")"));
	}

	@Override
	protected String getDefaultExtension() {
		return ".gz";
	}

	@Override
	public String getOptionValue() {
		return PROCESSING_VALUE_GZIP;
	}

}
