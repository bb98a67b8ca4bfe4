/*
 * Compresses another data source into a gzip file beside a given file at construction, then serves
 * that file as its content, typed and named as gzip. The file exists until close deletes it, so
 * reading must happen before closing.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.io.SeekableFileInputStream;

import jakarta.activation.DataSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class AS4GZIPDataSource implements DataSource, Closeable {
  public static final String CONTENT_TYPE = "application/gzip";
  public static final String NAME_SUFFIX = ".gz";

  private final DataSource _dataSource;
  private final File _compressedData;

  public AS4GZIPDataSource(final DataSource dataSource, final File source) throws FileNotFoundException, IOException {
    _dataSource = dataSource;
    // For a source file "payload.xml", the compressed file is "payload.xml.gz" in the same
    // directory.
    _compressedData = new File(source.getParentFile(), source.getName() + NAME_SUFFIX);
    try (final GZIPOutputStream out = new GZIPOutputStream(new BufferedOutputStream(Files.newOutputStream(_compressedData.toPath())));
        final InputStream in = new BufferedInputStream(dataSource.getInputStream())) {
      in.transferTo(out);

    } catch (final IOException | RuntimeException e) {
      // The partly written file is removed before the failure propagates, so a failed construction
      // does not leave it behind.
      _compressedData.delete();
      throw e;
    }
  }

  @Override
  public String getContentType() {
    return CONTENT_TYPE;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // Each call opens a new stream over the file, so this source can be read repeatedly.
    return new SeekableFileInputStream(_compressedData);
  }

  @Override
  public String getName() {
    return _dataSource.getName() + NAME_SUFFIX;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return null;
  }

  public long getCompressedSize() {
    return _compressedData.length();
  }

  @Override
  public void close() {
    _compressedData.delete();
  }
}
