package de.seldadex.xmlpipe.soap.ebxml;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stored MIME entity without its header block: leading "Name: value" lines up to and
 * including the first empty line are skipped. Content that starts with a boundary ("--") or
 * whose first line is no header is delivered unchanged.
 */
public class MimeHeaderSkipInputStream extends FilterInputStream
{
	private static final int MAX_HEADER_SIZE = 64 * 1024;

	private boolean _headersSkipped;

	public MimeHeaderSkipInputStream(final InputStream in)
	{
		super(in.markSupported() ? in : new BufferedInputStream(in));
	}

	private void skipHeaders() throws IOException
	{
		_headersSkipped = true;
		in.mark(MAX_HEADER_SIZE);
		int count = 0;
		int lineLength = 0;
		boolean firstLineIsHeader = false;
		int c;
		while ((c = in.read()) != -1 && ++count < MAX_HEADER_SIZE)
		{
			if (c == '\n')
			{
				if (lineLength == 0)
				{
					// empty line: the headers end here and the body follows
					if (firstLineIsHeader)
					{
						return;
					}
					break;
				}
				lineLength = 0;
			}
			else if (c != '\r')
			{
				if (count == 1 && c == '-')
				{
					break;
				}
				if (c == ':' && count == lineLength + 1 && lineLength > 0)
				{
					firstLineIsHeader = true;
				}
				lineLength++;
			}
		}
		in.reset();
	}

	@Override
	public int read() throws IOException
	{
		if (!_headersSkipped)
		{
			skipHeaders();
		}
		return in.read();
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException
	{
		if (!_headersSkipped)
		{
			skipHeaders();
		}
		return in.read(b, off, len);
	}

	@Override
	public long skip(final long n) throws IOException
	{
		if (!_headersSkipped)
		{
			skipHeaders();
		}
		return in.skip(n);
	}

	@Override
	public int available() throws IOException
	{
		if (!_headersSkipped)
		{
			skipHeaders();
		}
		return in.available();
	}

	@Override
	public boolean markSupported()
	{
		return false;
	}
}
