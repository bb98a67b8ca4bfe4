package de.seldadex.common.activation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;

/**
 * DataHandler that writes its data source by copying the raw stream in blocks, without looking
 * up a content handler for the MIME type, so large payloads are never held in memory as objects.
 */
public class StreamingDataHandler extends DataHandler {

	public StreamingDataHandler(final DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public void writeTo(final OutputStream out) throws IOException {
		try (InputStream in = getDataSource().getInputStream()) {
			in.transferTo(out);
		}
	}
}
