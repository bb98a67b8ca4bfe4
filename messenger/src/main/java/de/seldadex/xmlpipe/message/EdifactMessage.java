package de.seldadex.xmlpipe.message;

import de.seldadex.common.io.UTF8BOMSkippingInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * EDIFACT message parser.
 */
public class EdifactMessage implements EdiMessage
{

	/** UNA segment identifier. */
	private static final String SEGMENT_UNA = "UNA";
	/** UNB segment identifier. */
	private static final String SEGMENT_UNB = "UNB";
	/** UNH segment identifier. */
	private static final String SEGMENT_UNH = "UNH";

	// UNA elements
	/** Separator between composite elements. */
	private char _compositeSeparator = ':';

	/** Separator between elements. */
	private char _elementSeparator = '+';
	/** Character used to quote the next element char. */
	private char _releaseChar = '?';

	// End of UNA elements.
	/** Character indicating segment finished. */
	private char _segmentSeparator = '\'';

	/** File containing message. */
	private final File _ediFile;

	// UNB elements

	private String _senderId;

	private String _receiverId;

	private String _messageId;

	// End of UNB elements.

	// UNH elements
	private String _messageType;
	private String _messageVersion;

	// End of UNH elements

	/** Flags if current segment is finished */
	private boolean _currentSegmentFinished;

	/**
	 * @param ediFile
	 *            file to process.
	 */
	public EdifactMessage( final File ediFile ) throws IOException, EdifactMessageException
	{
		// Parsing happens eagerly, so a file that cannot be read or lacks UNB/UNH fails here and
		// no instance is created.
		this._ediFile = ediFile;
		parse();
	}

	/**
	 * starts edifact parsing.
	 * 
	 * @throws IOException
	 *             if is not readable
	 * @throws EdifactMessageException
	 *             if is in different format
	 */
	private void parse() throws IOException, EdifactMessageException
	{
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(
			                new InputStreamReader(new UTF8BOMSkippingInputStream(
			                                Files.newInputStream(_ediFile.toPath()))));
			// UNA is optional. Spaces and line breaks before the identifier are skipped, so the
			// first three other characters decide.
			String segmentIdentifier = getSegmentIdentifier( in );
			if ( SEGMENT_UNA.equals( segmentIdentifier ) )
			{
				// We have an UNA segment.
				parseUNA( in );
				// parseUNA consumed exactly six characters including the segment terminator, so
				// the next read starts at the UNB identifier.
				segmentIdentifier = getSegmentIdentifier( in );
			}

			if ( !SEGMENT_UNB.equals( segmentIdentifier ) )
			{
				throw new EdifactMessageException( 46000, "UNB segment not found." );
			}

			parseUNB( in );
			// look for UNH segment, we are not interested in other segments
			segmentIdentifier = getSegmentIdentifier( in );
			// Segments between UNB and UNH are skipped. If no UNH follows, getNextChar hits end of
			// file and this ends with an IOException, not an EdifactMessageException.
			while ( !SEGMENT_UNH.equals( segmentIdentifier ) )
			{
				skipSegment( in );
				segmentIdentifier = getSegmentIdentifier( in );
			}
			parseUNH( in );
		}
		finally
		{
			try
			{
				// in is still null when opening the file failed; the catch below absorbs that too,
				// so the original exception propagates.
				in.close();
			}
			catch ( final Exception e )
			{
				// errors on closing are ignored
			}
		}
	}

	/**
	 * parses UNA segment.
	 * 
	 * @param in
	 *            reader
	 * @throws IOException
	 */
	private void parseUNA( final BufferedReader in ) throws IOException
	{
		// The six UNA characters are read raw, without skipping line breaks, in fixed order. For
		// example "UNA:+.? '" yields composite ':', element '+', release '?' and terminator '\''.
		_compositeSeparator = ( char ) in.read();
		_elementSeparator = ( char ) in.read();
		in.read(); // We ignore the decimal notation char
		_releaseChar = ( char ) in.read();
		in.read(); // Reserved, must be empty
		_segmentSeparator = ( char ) in.read();
	}

	/**
	 * parses UNB segment.
	 * 
	 * @param in
	 *            reader
	 * @throws IOException,
	 *             if is not readable
	 * @throws EdifactMessageException
	 *             if key properties are not present
	 */
	private void parseUNB( final BufferedReader in ) throws IOException, EdifactMessageException
	{
		// This is the raw character right after "UNB", so the first getNextElement call starts at
		// the syntax identifier.
		in.read(); // We ignore the element separator.
		getNextElement( in ); // We ignore the syntax element.
		// Only the first component is kept. For example "SENDER:14" gives sender "SENDER".
		String[] data = getNextElement( in );
		if ( data.length > 0 )
		{
			_senderId = data[0];
			data = getNextElement( in );
			if ( data.length > 0 )
			{
				_receiverId = data[0];
			}
			else
			{
				throw new EdifactMessageException( 46002, "ReceiverId is missing" );
			}
		}
		else
		{
			throw new EdifactMessageException( 46001, "SenderId is missing" );
		}

		getNextElement( in ); // We ignore the date.
		data = getNextElement( in );
		// The reference must be a single component; a composite value is rejected with 46003 like
		// an absent one.
		if ( data.length == 1 )
		{
			_messageId = data[0];
		}
		else
		{
			throw new EdifactMessageException( 46003, "MessageId is missing" );
		}
		// Skip only if the terminator is still ahead; skipping after it was consumed would swallow
		// the whole next segment.
		if ( !_currentSegmentFinished )
		{
			skipSegment( in ); // We do not read more.
		}
	}

	/**
	 * parses UNH segment.
	 * 
	 * @param in
	 *            reader
	 * @throws IOException,
	 *             if is not readable
	 * @throws EdifactMessageException
	 *             if key properties are not present
	 */
	private void parseUNH( final BufferedReader in ) throws IOException, EdifactMessageException
	{
		in.read(); // We ignore the element separator.
		getNextElement( in ); // We ignore the UNH element.
		// For example "UTILMD:D:11A:UN" gives type "UTILMD" and version "D11A". Fewer than three
		// components throws 46005.
		String[] data = getNextElement( in );
		if ( data.length >= 1 )
		{
			_messageType = data[0];
			if ( data.length > 2 )
			{
				_messageVersion = data[1] + data[2];
			}
			else
			{
				throw new EdifactMessageException( 46005, "MessageVersion is missing" );
			}
		}
		else
		{
			throw new EdifactMessageException( 46004, "MessageType is missing" );
		}
	}

	/**
	 * This method reads characters till an element or segment separator is
	 * found. It handles the release char, therefore when an element contains
	 * special chars as separators, they are handled correct. Composite parts
	 * are returned as separate entries.
	 * 
	 * @param in
	 *            reader
	 * @return the string array of found elements
	 * @throws IOException
	 *             if is not readable
	 */
	private String[] getNextElement( final BufferedReader in ) throws IOException
	{
		// Components are trimmed at both ends, and line breaks are dropped even inside values.
		// Once the segment terminator was read, further calls return an empty array until
		// getSegmentIdentifier resets the flag.
		final ArrayList< String > v = new ArrayList<>();
		final StringBuilder element = new StringBuilder();
		while ( !_currentSegmentFinished )
		{
			char current = getNextChar( in, false );
			// The character after the release char is taken literally, even if it is a separator
			// or another release char.
			if ( current == _releaseChar )
			{
				// Add the next char to element as value.
				current = getNextChar( in, false );
				element.append( current );
			}
			else if ( current == _compositeSeparator )
			{
				v.add( element.toString().trim() );
				element.setLength( 0 );
			}
			else if ( current == _elementSeparator )
			{
				v.add( element.toString().trim() );
				element.setLength( 0 );
				break;
			}
			else if ( current == _segmentSeparator )
			{
				_currentSegmentFinished = true;
				v.add( element.toString().trim() );
				element.setLength( 0 );
				break;
			}
			else
			{
				element.append( current );
			}
		}
		return v.toArray( new String[0] );
	}

	/**
	 * Reads the next three chars and returns them as segment identifier.
	 * 
	 * @param in
	 *            reader
	 * @return the segment identifier
	 * @throws IOException
	 *             if is not readable
	 */
	private String getSegmentIdentifier( final BufferedReader in ) throws IOException
	{
		final StringBuilder segmentIdentifier = new StringBuilder();
		while ( segmentIdentifier.length() < 3 )
		{
			segmentIdentifier.append( getNextChar( in, true ) );
		}
		// A new segment starts here, so element reads are allowed again.
		_currentSegmentFinished = false;
		return segmentIdentifier.toString();
	}

	/**
	 * Skips the current segment with reader.
	 * 
	 * @param in
	 *            reader
	 * @throws IOException
	 */
	private void skipSegment( final BufferedReader in ) throws IOException
	{
		while ( true )
		{
			char current = getNextChar( in, true );
			if ( current == _releaseChar )
			{
				// The released character is consumed so that an escaped terminator does not end
				// the skip.
				current = getNextChar( in, true ); // We just skip the next
				                                   // char.
				continue;
			}
			if ( current == _segmentSeparator )
			{
				break;
			}
		}
	}

	/**
	 * @return the next char from the reader, skipping line breaks (and spaces
	 *         if requested).
	 */
	private char getNextChar( final BufferedReader in, final boolean skipSpace ) throws IOException
	{
		// End of file is always an IOException; the loops in parse and skipSegment have no other
		// exit when a segment is missing.
		final int value = in.read();
		if ( value == -1 )
		{
			throw new IOException( "end of file" );
		}
		char current = ( char ) value;
		// Each skipped line break or space costs one recursive call.
		if ( current == '\r' || current == '\n' )
		{
			// Segments may be separated by line breaks, so we skip those.
			current = getNextChar( in, skipSpace );
		}

		if ( skipSpace )
		{
			if ( current == ' ' )
			{
				// Spaces are skipped as well if requested.
				current = getNextChar( in, skipSpace );
			}
		}
		return current;
	}

	/**
	 * Getter
	 */
	@Override
	public String getSenderId()
	{
		return _senderId;
	}

	/**
	 * Getter
	 */
	@Override
	public String getReceiverId()
	{
		return _receiverId;
	}

	/**
	 * Getter
	 */
	@Override
	public String getMessageId()
	{
		// This returns a composite key, not only the UNB reference. For example "42" + "UTILMD" +
		// "S1" + "R1" gives "42UTILMDS1R1". All four parts are set once the constructor has
		// returned.
		return _messageId + _messageType + _senderId + _receiverId;
	}

	/**
	 * Getter
	 */
	@Override
	public String getMessageType()
	{
		return _messageType;
	}

	/**
	 * Getter
	 */
	@Override
	public String getMessageVersion()
	{
		return _messageVersion;
	}
}
