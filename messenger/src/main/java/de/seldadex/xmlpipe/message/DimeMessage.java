package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BackEndMessage} in DIME form (Direct Internet Message Encapsulation), as sent between
 * the messenger and its adapters. The first record holds the backend envelope, the second the
 * payload document, every further record one attachment, named by its record id.
 * <p>
 * Found through {@link java.util.ServiceLoader}; an instance is set up with one of the init
 * methods.
 */
public class DimeMessage {

	private static final int VERSION = 1;
	private static final int FLAG_MB = 0x04;
	private static final int FLAG_ME = 0x02;
	private static final int FLAG_CF = 0x01;
	/** TYPE_T for a media type such as text/xml. */
	private static final int TYPE_MEDIA = 0x01;
	private static final int HEADER_LENGTH = 12;
	private static final String TEXT_XML = "text/xml";
	private static final String ENVELOPE_ID = "xp_backendmessage.xml";

	private BackEndMessage _message;
	private byte[] _envelope;
	private byte[] _document;

	public DimeMessage() {
	}

	public DimeMessage(final BackEndMessage message) {
		init(message);
	}

	public DimeMessage(final InputStream in, final File folder) throws IOException, BackEndMessageException {
		init(in, folder);
	}

	/**
	 * Sets the message that {@link #writeToStream(OutputStream)} writes.
	 */
	public void init(final BackEndMessage message) {
		_message = message;
		_envelope = null;
		_document = null;
	}

	/**
	 * Envelope and payload are rendered once, so their lengths are known before writing.
	 */
	private void prepare() throws BackEndMessageException {
		if (_envelope == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			_message.writeBackEndEnvelopeTo(out);
			_envelope = out.toByteArray();
			out = new ByteArrayOutputStream();
			_message.writeMessageDocumentTo(out);
			_document = out.toByteArray();
		}
	}

	/**
	 * Reads a DIME message from the stream into the given folder: the payload under its record id,
	 * the attachments in the sub folder named after the payload (without extension), where
	 * {@link BackEndMessage#BackEndMessage(File)} finds them.
	 */
	public void init(final InputStream in, final File folder) throws IOException, BackEndMessageException {
		folder.mkdirs();
		final DataInputStream data = new DataInputStream(in);
		final File envelope = File.createTempFile("envelope", ".xml", folder);
		File payload = null;
		File attachmentFolder = null;
		final List<File> files = new ArrayList<>();
		OutputStream out = null;
		try {
			boolean last = false;
			boolean chunked = false;
			for (int record = 0; !last; ) {
				final int flags = data.readUnsignedByte();
				if (flags >>> 3 != VERSION) {
					throw new BackEndMessageException("Unsupported DIME version " + (flags >>> 3));
				}
				last = (flags & FLAG_ME) != 0;
				data.readUnsignedByte();
				final int optionsLength = data.readUnsignedShort();
				final int idLength = data.readUnsignedShort();
				final int typeLength = data.readUnsignedShort();
				final long dataLength = data.readInt() & 0xFFFFFFFFL;
				skipPadded(data, optionsLength);
				final String id = new String(readPadded(data, idLength), StandardCharsets.UTF_8);
				skipPadded(data, typeLength);
				if (!chunked) {
					// A chunk that continues a record carries no id; the first one names the file.
					final File file;
					if (record == 0) {
						file = envelope;
					} else if (record == 1) {
						payload = new File(folder, fileName(id, "payload.dat"));
						attachmentFolder = new File(folder, payload.getName().contains(".")
								? payload.getName().substring(0, payload.getName().lastIndexOf('.')) : payload.getName() + "_attachments");
						file = payload;
					} else {
						attachmentFolder.mkdirs();
						file = new File(attachmentFolder, fileName(id, "attachment" + record));
					}
					files.add(file);
					out = Files.newOutputStream(file.toPath());
				}
				copy(data, out, dataLength);
				skip(data, pad(dataLength) - dataLength);
				chunked = (flags & FLAG_CF) != 0;
				if (!chunked) {
					out.close();
					record++;
				}
			}
			if (payload == null) {
				throw new BackEndMessageException("DIME message without payload record.");
			}
			_message = new BackEndMessage(payload);
			_envelope = null;
			_document = null;
			for (File attachment : files.subList(2, files.size())) {
				_message.addAttachment(attachment);
			}
			applyEnvelope(new BackEndMessage(envelope, true));
		} catch (FileNotFoundException e) {
			throw new BackEndMessageException("Could not store DIME record: " + e.getMessage(), e);
		} catch (NumberFormatException e) {
			throw new BackEndMessageException("Invalid sequence number in DIME envelope: " + e.getMessage(), e);
		} finally {
			if (out != null) {
				out.close();
			}
			Files.deleteIfExists(envelope.toPath());
		}
	}

	/**
	 * Takes the envelope values read from the envelope record into the message.
	 */
	private void applyEnvelope(final BackEndMessage envelope) {
		_message.setTransferID(envelope.getTransferIDText());
		_message.setSenderOrganisation(envelope.getSenderOrganisationText());
		_message.setReceiverOrganisation(envelope.getReceiverOrganisationText());
		_message.setConversationID(envelope.getConversationIDText());
		_message.setSequenceReset(Boolean.parseBoolean(envelope.getSequenceResetText()));
		if (envelope.getSequenceNumberText() != null) {
			_message.setSequenceNumber(Long.parseLong(envelope.getSequenceNumberText()));
		}
		_message.setMessageName(envelope.getMessageName());
		_message.setDTDVersionNumber(envelope.getDTDVersionNumberText());
		_message.setDTDSet(envelope.getDTDSetText());
		_message.setTestFlag(envelope.getTestFlag());
		_message.setLogInfoText(envelope.getLogInfoText());
		envelope.getProcessingDirectivesMap().forEach(_message::addProcessingDirective);
	}

	public BackEndMessage getBackEndMessage() throws BackEndMessageException {
		if (_message == null) {
			throw new BackEndMessageException("DIME message not initialized.");
		}
		return _message;
	}

	/**
	 * The number of bytes {@link #writeToStream(OutputStream)} writes, or -1 if the message cannot
	 * be rendered (writeToStream then reports the error).
	 */
	public long getContentLength() {
		try {
			prepare();
		} catch (BackEndMessageException e) {
			return -1;
		}
		long length = recordLength(ENVELOPE_ID, TEXT_XML, _envelope.length)
				+ recordLength(_message.getFilename(), _message.getMimeType(), _document.length);
		for (String name : _message.listAttachments()) {
			length += recordLength(name, MimeTypeMapper.getMimeType(name), _message.getAttachment(name).length());
		}
		return length;
	}

	public void writeToStream(final OutputStream out) throws BackEndMessageException, IOException {
		prepare();
		final DataOutputStream data = new DataOutputStream(out);
		final String[] attachments = _message.listAttachments();
		writeHeader(data, FLAG_MB, ENVELOPE_ID, TEXT_XML, _envelope.length);
		data.write(_envelope);
		writePadding(data, _envelope.length);
		writeHeader(data, attachments.length == 0 ? FLAG_ME : 0, _message.getFilename(), _message.getMimeType(), _document.length);
		data.write(_document);
		writePadding(data, _document.length);
		for (int i = 0; i < attachments.length; i++) {
			final File file = _message.getAttachment(attachments[i]);
			writeHeader(data, i == attachments.length - 1 ? FLAG_ME : 0, attachments[i], MimeTypeMapper.getMimeType(attachments[i]), file.length());
			Files.copy(file.toPath(), data);
			writePadding(data, file.length());
		}
		data.flush();
	}

	private static void writeHeader(final DataOutputStream out, final int flags, final String id, final String type, final long length)
			throws IOException {
		if (length > 0xFFFFFFFFL) {
			throw new IOException("DIME record too large: " + id);
		}
		final byte[] idBytes = id.getBytes(StandardCharsets.UTF_8);
		final byte[] typeBytes = type.getBytes(StandardCharsets.UTF_8);
		out.writeByte(VERSION << 3 | flags);
		out.writeByte(TYPE_MEDIA << 4);
		out.writeShort(0);
		out.writeShort(idBytes.length);
		out.writeShort(typeBytes.length);
		out.writeInt((int) length);
		out.write(idBytes);
		writePadding(out, idBytes.length);
		out.write(typeBytes);
		writePadding(out, typeBytes.length);
	}

	private static long recordLength(final String id, final String type, final long length) {
		return HEADER_LENGTH + pad(id.getBytes(StandardCharsets.UTF_8).length) + pad(type.getBytes(StandardCharsets.UTF_8).length) + pad(length);
	}

	/** Fields are padded to a multiple of 4 bytes. */
	private static long pad(final long length) {
		return (length + 3) & ~3L;
	}

	private static void writePadding(final DataOutputStream out, final long length) throws IOException {
		out.write(new byte[(int) (pad(length) - length)]);
	}

	private static byte[] readPadded(final DataInputStream in, final int length) throws IOException {
		final byte[] bytes = new byte[length];
		in.readFully(bytes);
		skip(in, pad(length) - length);
		return bytes;
	}

	private static void skipPadded(final DataInputStream in, final int length) throws IOException {
		skip(in, pad(length));
	}

	private static void skip(final DataInputStream in, final long length) throws IOException {
		in.readFully(new byte[(int) length]);
	}

	private static void copy(final DataInputStream in, final OutputStream out, long length) throws IOException {
		final byte[] buffer = new byte[8192];
		while (length > 0) {
			final int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
			if (read < 0) {
				throw new IOException("DIME record truncated");
			}
			out.write(buffer, 0, read);
			length -= read;
		}
	}

	/** Only the last path segment of a record id is used, so no file lands outside the folder. */
	private static String fileName(final String id, final String fallback) {
		final String name = new File(id).getName();
		return name.isEmpty() || name.equals("..") ? fallback : name;
	}
}
