/*
 * Packs the message's current content file into a ZIP archive with a single entry and makes that
 * archive the message's new content. doFilter streams the file into a sibling file whose name ends
 * in ".zip" and records the original filename through the base class. It then switches the content
 * reference and content type and sets the "CompressionAlgorithm" directive to the value that
 * ZIPDecompressor also reports. An IOException is logged as 502 and rethrown as
 * CompressionException 16001. On success a 62 entry records the sizes before and after.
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

public class ZIPCompressor extends BaseFilterPlugin implements ICompressor {

	private static final String COMPRESSED_BY_CALLALOR_X_P = "compressed by Callalor X/P";
	public static final String PROCESSING_VALUE_ZIP = "ZIP";

	public ZIPCompressor(final MessengerLog messengerLog) {
		super("ZIPCompressor", messengerLog);
	}

	@Override
	public void doFilter(final XpMessage message) throws CompressionException {
		// The archive sits next to the input and takes its name plus ".zip", so "order.xml"
		// becomes "order.xml.zip". Files.newOutputStream with default options truncates a file
		// that already has this name.
		final var temp = new File(message.getCurrentContentReferenceFolder(), message.getCurrentContentReference().getName() + this.getDefaultExtension());

		int before = 0;
		int after = 0;
		try (
			var in = new BufferedInputStream(Files.newInputStream(message.getCurrentContentReference().toPath()));
			var out = new BufferedOutputStream(Files.newOutputStream(temp.toPath()))
		) {
			// The size before is whatever available() reports on the freshly opened buffered
			// stream, before any byte is read.
			before = in.available();
			// The inner try closes the ZipOutputStream first, which writes the ZIP central
			// directory and flushes out. The archive is therefore complete before the message is
			// pointed at it.
			try (var comp = new ZipOutputStream(out)) {
				// The entry holds only the bare file name with no folder, so unpacking gives back
				// the original name.
				final var entry = new ZipEntry(message.getCurrentContentReference().getName());
				entry.setComment(ZIPCompressor.COMPRESSED_BY_CALLALOR_X_P);

				comp.putNextEntry(entry);
				in.transferTo(comp);
			}

			// everything OK
			this.updateProcessedOriginalFilename(message, false);

			// The message is changed only after the archive has been fully written; an IOException
			// thrown earlier leaves it pointing at the uncompressed file.
			message.setCurrentContentReference(temp);
			message.setCurrentContentType("application/zip");

			// set the attribute
			message.setProcessingDirective("CompressionAlgorithm", ZIPCompressor.PROCESSING_VALUE_ZIP);

			// The length is read from disk after the ZIP stream is closed, so it counts every
			// archive byte; the cast limits it to int.
			after = (int) temp.length();
		} catch (final IOException ioe) {
			_log.fatal("Error while compressing message: {}", ioe.toString());
			this.messageLog(502, message.getDatabaseId(), message.getMessageId(), ioe.toString());
			throw new CompressionException(16001, "Error while compressing message: " + ioe);
		}

		_log.info("Message successfully compressed");
		// Produces a text such as "1000 bytes -> 230 bytes (ZIP)".
		this.messageLog(62, message.getDatabaseId(), message.getMessageId(), before + " bytes -> " + after + " bytes (" + this.getOptionValue() + ")");
	}

	@Override
	protected String getDefaultExtension() {
		return ".zip";
	}

	@Override
	public String getOptionValue() {
		return ZIPCompressor.PROCESSING_VALUE_ZIP;
	}
}
