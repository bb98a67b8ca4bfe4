/*
 * Wraps an already opened input stream and a fixed content type as a one-shot activation data
 * source: the stream is handed out once, and writing and naming are rejected.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import jakarta.activation.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class AS4DataSource
  implements
  DataSource
{
  private final InputStream _stream;
  private final String _contentType;
  private final AtomicBoolean _streamAccessed = new AtomicBoolean (false);

  public AS4DataSource (final InputStream stream, final String contentType) {
    _stream = stream;
    _contentType = contentType;
  }

  @Override
  public InputStream getInputStream () throws IOException {
    // getAndSet lets only the first call, even among concurrent threads, receive the stream; later
    // calls fail instead of returning the same, possibly consumed stream.
    if (_streamAccessed.getAndSet (true)) {
      throw new UnsupportedOperationException ("Method 'getInputStream' was called once. Only onetime allowed.");
    }
    return _stream;
  }

  @Override
  public OutputStream getOutputStream () throws IOException {
    throw new UnsupportedOperationException ("Method 'getOutputStream' is not supported.");
  }

  @Override
  public String getContentType () {
    return _contentType;
  }

  @Override
  public String getName () {
    throw new UnsupportedOperationException ("Method 'getName' is not supported.");
  }
}
