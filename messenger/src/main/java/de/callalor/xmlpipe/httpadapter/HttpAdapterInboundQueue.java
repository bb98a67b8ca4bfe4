/*
 * Stores inbound messages in a configured folder as a first-in, first-out queue kept in files.
 * Each message becomes two files: "<id>_meta_info", a Properties file, and "<id>_payload". A file
 * named "index" lists the queued ids, one per line, in arrival order. addMessage writes both files
 * and then appends the id to the index; getNextMessage reads the first index line;
 * deleteCurrentMessageByUniqueId removes that head line and both files. One shared ReentrantLock
 * serializes every read and rewrite of the index, and init must run before any other method
 * because it sets the folder and index paths.
 */
package de.callalor.xmlpipe.httpadapter;

import de.callalor.xp.adapter.api.domainvalues.InboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.SerializeableDomainValue;
import de.callalor.xp.adapter.api.messages.InboundMessage;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.seldadex.xmlpipe.config.IServerConfigBean;

import jakarta.annotation.PostConstruct;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class HttpAdapterInboundQueue {

	private static final Logger logger = LogManager.getLogger(HttpAdapterInboundQueue.class);

	/**
	 * File names are built as id plus a suffix, and extractId takes the text before the first "_"
	 * as the id. For example, "42_meta_info" gives 42, so ids must not contain "_" and must parse
	 * as a long when the index is rebuilt.
	 */
	public static final String SEPARATOR = "_";
	public static final String META_INFO_SUFFIX = SEPARATOR + "meta_info";
	public static final String PAYLOAD_SUFFIX = SEPARATOR + "payload";

	private final HttpAdapterConfig httpAdapterConfig;
	private final IServerConfigBean serverConfig;

	private Path inboundFolder;
	private Path indexFile;

	/**
	 * Guards the index file. Every method that reads, appends to or rewrites the index holds it,
	 * so a rewrite in deleteCurrentMessageByUniqueId cannot interleave with an append from
	 * addMessage.
	 */
	private final ReentrantLock lock;

	/**
	 * Holds the ids that addMessage is writing right now. Set.add returns false for an id that is
	 * already present, which turns away a second concurrent receipt of the same id.
	 */
	private final Set<String> idsInProgress = ConcurrentHashMap.newKeySet();

	public HttpAdapterInboundQueue(final HttpAdapterConfig httpAdapterConfig, final IServerConfigBean serverConfig) {
		this.httpAdapterConfig = httpAdapterConfig;
		this.serverConfig = serverConfig;
		lock = new ReentrantLock();
	}

	@PostConstruct
	void init() throws IOException {
		inboundFolder = serverConfig.getRealFile(httpAdapterConfig.getInboundFolder()).toPath();
		if (!Files.exists(inboundFolder)) {
			Files.createDirectories(inboundFolder);
			logger.info("Created inbound folder: {}", inboundFolder);
		}
		else if (!Files.isDirectory(inboundFolder)) {
			throw new IOException("The defined inbound folder is a file: " + inboundFolder);
		}
		// The index is rebuilt only when it is missing; an existing index is kept unchanged even
		// if it disagrees with the files in the folder.
		indexFile = inboundFolder.resolve("index");
		if (Files.notExists(indexFile)) {
			createIndexFile();
		}
	}

	/**
	 * Rebuilds the index from the meta-info files alone, sorted by modification time and then by
	 * numeric id. For example, files 7 and 3 with equal timestamps are written as "3\n7\n".
	 * CREATE_NEW makes this fail if an index file already exists.
	 */
	private void createIndexFile() throws IOException {
		lock.lock();
		try (Stream<Path> list = Files.list(inboundFolder)) {
			List<File> sortedMetaInfoList = list
					.filter(path -> path.getFileName().toString().endsWith(META_INFO_SUFFIX))
					.map(Path::toFile)
					.sorted(
							// firstly compare the last modification timestamps
							Comparator.comparingLong(this::lastModified)
							// secondly compare the IDs
							.thenComparingLong(this::extractId))
					.collect(Collectors.toList());
			try (OutputStream fileOutputStream = new BufferedOutputStream(
					Files.newOutputStream(indexFile, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE))) {
				for (File metaInfoFile : sortedMetaInfoList) {
					fileOutputStream.write((extractId(metaInfoFile) + "\n").getBytes());
				}
			}
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Returns 0 when the attributes cannot be read, so such a file sorts ahead of every file with
	 * a readable timestamp.
	 */
	private Long lastModified(final File file) {
		try {
			BasicFileAttributes attr = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
			return attr.lastModifiedTime().toMillis();
		} catch (IOException e) {
			return 0L;
		}
	}

	/**
	 * A name whose part before the first "_" is not a decimal long throws NumberFormatException,
	 * which aborts the index rebuild.
	 */
	private Long extractId(final File file) {
		return Long.valueOf(file.getName().split(SEPARATOR)[0]);
	}

	/**
	 * Peeks without removing anything, so repeated calls return the same message until it is
	 * deleted. An empty index makes nextLine throw NoSuchElementException, which becomes an empty
	 * Optional. The result holds only the id and the two paths.
	 */
	public Optional<HttpAdapterInboundMessage> getNextMessage() throws IOException {
		lock.lock();
		try (Scanner fileScanner = new Scanner(indexFile)) {
			String messageUniqueId = fileScanner.nextLine();
			Path metaInfoPath = inboundFolder.resolve(messageUniqueId + META_INFO_SUFFIX);
			Path payloadPath = inboundFolder.resolve(messageUniqueId + PAYLOAD_SUFFIX);
			return Optional.of(new HttpAdapterInboundMessage(messageUniqueId, metaInfoPath, payloadPath));
		} catch (NoSuchElementException e) {
			return Optional.empty();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Deletes only when the id is the head of the index; for any other id it logs a warning and
	 * returns false with nothing removed.
	 */
	public boolean deleteCurrentMessageByUniqueId(final String messageUniqueId) throws IOException {
		logger.debug("Deleting stored message with ID '{}'.", messageUniqueId);
		boolean indexEntryDeleted;
		lock.lock();
		try {
			String indexFileContent = Files.readString(indexFile);
			// The trailing "\n" keeps id "5" from matching a head line "51". For example, with
			// index "5\n9\n" and id "5", the index is rewritten as "9\n".
			if (indexFileContent.startsWith(messageUniqueId + "\n")) {
				Files.writeString(indexFile, indexFileContent.substring((messageUniqueId + "\n").length()));
				indexEntryDeleted = true;
				logger.debug("Deleted message with ID '{}' from index file.", messageUniqueId);
			}
			else {
				indexEntryDeleted = false;
				logger.warn("Message with ID '{}' is not found at the first place in the index file.", messageUniqueId);
			}
		}
		finally {
			lock.unlock();
		}
		// The data files are removed after the lock is released, once the id is already out of the
		// index.
		if (indexEntryDeleted) {
			Files.deleteIfExists(inboundFolder.resolve(messageUniqueId + META_INFO_SUFFIX));
			Files.deleteIfExists(inboundFolder.resolve(messageUniqueId + PAYLOAD_SUFFIX));
			logger.debug("Deleted stored message with ID '{}' from file system.", messageUniqueId);
		}
		return indexEntryDeleted;
	}

	/**
	 * Each index line is one queued id, so the line count is the queue length.
	 */
	public long getQueueSize() throws IOException {
		lock.lock();
		try (Stream<String> lines = Files.lines(indexFile)) {
			return lines.count();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Writes the meta info, then the payload, then the index entry, so an id reaches the index
	 * only after both files have been written without error.
	 */
	public InboundMessageStatusUpdate addMessage(final InboundMessage message) {
		String id = message.getInboundMetaData().getMessageUniqueId().getStringValue();
		logger.debug("Receiving message with ID '{}'.", id);
		Path metaInfoPath = inboundFolder.resolve(id + META_INFO_SUFFIX);
		Path payloadPath = inboundFolder.resolve(id + PAYLOAD_SUFFIX);
		if (!idsInProgress.add(id)) {
			return statusUpdate(message, InboundStatusEnum.TEMPORARY_ERROR, "Message with this ID is already being received.");
		}
		// A message whose two files both exist is answered with SUCCESS and not written again. If
		// only one of them exists, CREATE_NEW fails on it and the catch block removes both files.
		if (Files.exists(metaInfoPath) && Files.exists(payloadPath)) {
			idsInProgress.remove(id);
			return statusUpdate(message, InboundStatusEnum.SUCCESS, "Ignored duplicate message.");
		}
		try {
			Properties metaInfo = buildMetaInfoProperties(message.getInboundMetaData(), id);
			try(OutputStream metaInfoOut = Files.newOutputStream(metaInfoPath, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
				metaInfo.store(metaInfoOut, "Powered by CALLALOR GmbH.");
				logger.debug("Stored meta info: {}", metaInfoPath);
			}
			try(OutputStream payloadPathOut = Files.newOutputStream(payloadPath, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
				InputStream payloadIn = message.createInputStream()) {
				payloadIn.transferTo(payloadPathOut);
				logger.debug("Stored payload: {}", payloadPath);
			}
			addToIndex(id);
		}
		catch (Exception e) {
			logger.error("Could not stored message.", e);
			deleteFile(metaInfoPath);
			deleteFile(payloadPath);
			return statusUpdate(message, InboundStatusEnum.REJECTED, e.toString());
		}
		finally {
			// Runs on both the success and the failure path, so the id can be received again
			// afterwards.
			idsInProgress.remove(id);
		}
		logger.info("Received message with ID '{}'", id);
		return statusUpdate(message, InboundStatusEnum.SUCCESS, "Message received.");
	}

	private InboundMessageStatusUpdate statusUpdate(final InboundMessage message, final InboundStatusEnum status, final String text) {
		return InboundMessageStatusUpdate.newBuilder().setInboundMessage(message).setStatus(status).setStatusText(text).build();
	}

	private void addToIndex(final String messageUniqueId) throws IOException {
		lock.lock();
		try (OutputStream fileOutputStream = new BufferedOutputStream(
				Files.newOutputStream(indexFile, StandardOpenOption.APPEND))) {
			fileOutputStream.write((messageUniqueId + "\n").getBytes());
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Swallows the IOException and only logs it, so a failed cleanup does not replace the original
	 * error during rejection.
	 */
	private void deleteFile(final Path path) {
		try {
			Files.deleteIfExists(path);
		} catch (IOException ioe) {
			logger.warn("Could not delete file: {}.", ioe.toString());
		}
	}

	/**
	 * Builds header-style keys from the metadata. X-Id is always set from the id argument; every
	 * other key is left out when its value is null.
	 */
	private Properties buildMetaInfoProperties(InboundMetaData metaData, String id) {
		Properties metaInfo = new Properties();
		MessageType messageType = metaData.getMessageType();
		setProperty(metaInfo, "Content-Type",		messageType.getMimeType());
		metaInfo.setProperty("X-Id",				id);
		setProperty(metaInfo, "X-MessageId",		metaData.getMessageId());
		setProperty(metaInfo, "X-ConversationId",	metaData.getConversationId());
		setProperty(metaInfo, "X-SchemaSet", 		messageType.getSchemaSet());
		setProperty(metaInfo, "X-MessageType",		messageType.getName());
		setProperty(metaInfo, "X-MessageVersion",	messageType.getVersion());

		setProperty(metaInfo, "X-BackendSenderId",	metaData.getSenderId());
		setProperty(metaInfo, "X-BackendReceiverId",	metaData.getReceiverId());
		// X-Filename is written only when the message carries an original filename.
		setProperty(metaInfo, "X-Filename", metaData.getOriginalFilename());
		return metaInfo;
	}

	/**
	 * A null value leaves the property out.
	 */
	private void setProperty(final Properties metaInfo, final String name, final SerializeableDomainValue value) {
		if (value != null) {
			metaInfo.setProperty(name, value.getStringValue());
		}
	}
}
