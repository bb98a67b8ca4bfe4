/*
 * Declares the operations on one message exchanged with an adapter: its payload's mime type and
 * file name, its attachments, its processing directives, and writing the payload document, the
 * backend envelope or the whole backend message, each to a File or to an OutputStream, with
 * failures reported as BackEndMessageException.
 */
package de.seldadex.xmlpipe.message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A message as exchanged with the backend (adapter): payload, attachments, processing directives
 * and the backend envelope.
 */
public interface IBackEndMessage {

	String getMimeType();

	String getFilename();

	boolean isXml();

	boolean isBackendEnvelope();

	boolean isAcknowledgement();

	void setIsAcknowledgement(boolean isAcknowledgement);

	int getNumberOfAttachments();

	/**
	 * The returned names are the keys that getAttachment(String) takes.
	 */
	String[] listAttachments();

	File getAttachment(String filename);

	Iterator<File> getAttachments();

	void addAttachment(File attachment) throws FileNotFoundException;

	void addAttachment(File attachment, String type, String description, String language) throws FileNotFoundException;

	void addProcessableAttachment(File attachment) throws FileNotFoundException;

	void addProcessableAttachment(File attachment, String type, String description, String language) throws FileNotFoundException;

	void addProcessingDirective(String pdType, String pdValue);

	/**
	 * The array overload lets one directive key carry several values;
	 * getProcessingDirectiveAsStringArray reads a directive as an array.
	 */
	void addProcessingDirective(String pdType, String[] pdValues);

	HashMap<String, String> getProcessingDirectivesMap();

	String[] getProcessingDirectiveAsStringArray(String key);

	String getProcessingDirectiveAsString(String key);

	/**
	 * The typed readers return boxed values, which leaves room for null, so check before unboxing.
	 */
	Boolean getProcessingDirectiveAsBoolean(String key);

	Integer getProcessingDirectiveAsInteger(String key);

	Long getProcessingDirectiveAsLong(String key);

	void writeMessageDocumentTo(File payloadFile) throws BackEndMessageException;

	void writeMessageDocumentTo(OutputStream out) throws BackEndMessageException;

	void writeBackEndEnvelopeTo(File backendEnvelopeFile) throws BackEndMessageException;

	void writeBackEndEnvelopeTo(OutputStream out) throws BackEndMessageException;

	void writeBackEndMessageTo(File backendMessageFile) throws BackEndMessageException;

	void writeBackEndMessageTo(OutputStream out) throws BackEndMessageException;

	String getReferenceId();

	void setReferenceId(String referenceId);

	/**
	 * The database id is text, not a number.
	 */
	String getDatabaseId();
}
