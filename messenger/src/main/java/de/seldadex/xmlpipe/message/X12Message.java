/*
 * Reads only the header of an X12 interchange file and extracts its sender, receiver, version,
 * control number and transaction type. The constructor parses at once, so a failing file throws
 * from the constructor. parse walks the ISA, GS and ST segments in that order over one reader,
 * using character-level helpers. The separators learned from the ISA segment change how those
 * helpers split the later segments.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.common.io.UTF8BOMSkippingInputStream;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;

public class X12Message implements EdiMessage {

	private static final String SEGMENT_ISA = "ISA";
	private static final String SEGMENT_GS = "GS";
	private static final String SEGMENT_ST = "ST";

	private final File _x12File;

	private char _elementSeparator = '+';

	private char _subelementSeparator = ':';

	private char _segmentSeparator = '\'';
	
	/**
	 * Until the ISA's last two characters are read, only the element separator is known, so
	 * subelement and segment separators are ignored.
	 */
	private boolean _isSegmentSeparatorInit = false;

	private String _senderId;

	private String _receiverId;

	private String _controlNumber;

	private String _messageType;
	
	private String _messageVersion;

	public X12Message(final File x12File) throws IOException, X12MessageException {
		_x12File = x12File;
		parse();
	}

	/**
	 * Parses an X12 file and determines the message type of the contained message.
	 * @throws X12MessageException Thrown, if an unsupported or erroneous X12 message is found
	 * @throws IOException Thrown, if the X12 file could not be parsed
	 */
	private void parse() throws IOException, X12MessageException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new UTF8BOMSkippingInputStream(Files.newInputStream(_x12File.toPath()))));
			// Whitespace is skipped only when reading segment identifiers, so line breaks between
			// segments are tolerated.
			String segmentIdentifier = getSegmentIdentifier(in, 3);
			if(!SEGMENT_ISA.equals(segmentIdentifier)) {
				throw new X12MessageException(51001, "ISA segment not found.");
			}
			parseISA(in);
			
			segmentIdentifier = getSegmentIdentifier(in, 2);
			if(!SEGMENT_GS.equals(segmentIdentifier)) {
				throw new X12MessageException(51002, "GS segment not found.");
			}
			parseGS(in);
			
			segmentIdentifier = getSegmentIdentifier(in, 2);
			if(!SEGMENT_ST.equals(segmentIdentifier)) {
				throw new X12MessageException(51003, "ST segment not found.");
			}
			parseST(in);
		}finally {
			try{in.close();}catch(Exception e){}
		}
	}

	private void parseISA(final BufferedReader in) throws IOException, X12MessageException {
		// The character right after "ISA" defines the element separator for the rest of the file.
		_elementSeparator = (char)in.read();
		for(int i = 0; i < 5; i++) {
			skipElement(in);
		}
		String[] data = getNextElement(in);
		if(data.length >= 1) {
			_senderId = data[0];
		}else {
			throw new X12MessageException(51004, "SenderId is missing.");
		}
		skipElement(in);
		data = getNextElement(in);
		if(data.length >= 1) {
			_receiverId = data[0];
		}else {
			throw new X12MessageException(51005, "ReceiverId is missing.");
		}
		for(int i = 0; i < 3; i++) {
			skipElement(in);
		}
		data = getNextElement(in);
		if(data.length >= 1) {
			_messageVersion = data[0];
			try {
				// Leading zeros are removed, e.g. "00401" becomes "401"; a non-numeric value is
				// kept as read.
				_messageVersion = "" + Integer.parseInt(_messageVersion);
			}catch(Exception e) {
				// Don't care
			}
		}else {
			throw new X12MessageException(51006, "MessageVersion is missing.");
		}
		data = getNextElement(in);
		if(data.length >= 1) {
			_controlNumber = data[0];
		}else {
			throw new X12MessageException(51007, "MessageControlNumber is missing.");
		}
		for(int i = 0; i < 2; i++) {
			skipElement(in);
		}
		// After the two skipped elements, the next two characters give the subelement separator
		// and then the segment terminator.
		_subelementSeparator = (char)in.read();
		_segmentSeparator = (char)in.read();
		_isSegmentSeparatorInit = true;
	}


	private void parseGS(final BufferedReader in) throws IOException {
		// Reads up to and including the segment terminator, so the next read starts at the ST
		// identifier.
		skipSegment(in);
	}

	private void parseST(final BufferedReader in) throws IOException, X12MessageException {
		// Consumes the element separator that follows "ST" before the message type is read.
		in.read();
		String[] data = getNextElement(in);
		if(data.length >= 1) {
			_messageType = data[0];
		}else {
			throw new X12MessageException(51008, "MessageType is missing.");
		}
	}


	/**
	 * Returns the components of one element. A subelement separator splits the element but keeps
	 * reading; an element or segment separator ends it. The separator itself is consumed.
	 */
	private String[] getNextElement(final BufferedReader in) throws IOException {
		ArrayList<String> elements = new ArrayList<String>();
		StringBuilder element = new StringBuilder();
		char current;
		while(true) {
			current = getNextChar(in, false);
			if(current == _elementSeparator) {
				elements.add(element.toString().trim());
				element.setLength(0);
				break;
			}else if (_isSegmentSeparatorInit && current == _subelementSeparator) {
				elements.add(element.toString().trim());
				element.setLength(0);
			}else if(_isSegmentSeparatorInit && current == _segmentSeparator) {
				elements.add(element.toString().trim());
				element.setLength(0);
				break;
			} else {
				element.append(current);
			}
		}
		return elements.toArray(new String[0]);
	}

	private String getSegmentIdentifier(final BufferedReader in, final int length) throws IOException {
		StringBuilder segmentIdentifier = new StringBuilder();
		while(segmentIdentifier.length() < length) {
			segmentIdentifier.append(getNextChar(in, true));
		}
		return segmentIdentifier.toString();
	}

	private void skipSegment(final BufferedReader in) throws IOException {
		if (!_isSegmentSeparatorInit)
			return;
		char current;
		do {
			// An EOFException from getNextChar ends the loop when the terminator never appears.
			current = getNextChar(in, false);
		}while(current != _segmentSeparator);
	}

	
	private void skipElement(final BufferedReader in) throws IOException {
		char current;
		do {
			current = getNextChar(in, false);
		}while(current != _elementSeparator
				&& (!_isSegmentSeparatorInit || current != _segmentSeparator));
	}
	
	/**
	 * Truncated input always becomes an EOFException, so parse fails with an IOException rather
	 * than returning partial data.
	 */
	private char getNextChar(final BufferedReader in, final boolean skipWhiteSpace) throws IOException {
		int read = in.read();
		if(read == -1) {
			throw new EOFException("Unexpected end of X12 file.");
		}
		char current = (char)read;
		if(skipWhiteSpace && (current == ' ' || current == '\r' || current == '\n' || current == '\t')) {
			current = getNextChar(in, skipWhiteSpace);
		}
		return current;
	}

	@Override
	public String getSenderId() {
		return _senderId;
	}

	@Override
	public String getReceiverId() {
		return _receiverId;
	}
	
	@Override
	public String getMessageId() {
		// Example: control number "000000905", type "850" and sender "ACME" give
		// "000000905-850@ACME".
		return _controlNumber + "-" + _messageType + "@" + _senderId;
	}
	
	@Override
	public String getMessageType() {
		return _messageType;
	}
	
	@Override
	public String getMessageVersion() {
		return _messageVersion;
	}

}
