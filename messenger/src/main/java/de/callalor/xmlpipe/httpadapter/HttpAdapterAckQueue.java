package de.callalor.xmlpipe.httpadapter;

import de.callalor.xp.adapter.api.domainvalues.OutboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.SerializeableDomainValue;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.message.XpAcknowledgment;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Acknowledgment queue as file system.
 * The file names 1234567890_meta_info and 1234567890_payload contain the meta info (header) and payload body.
 * The 1234567890 represents the <b>unique</b> processing directive.
 *
 * The first line of the index file contains the message unique ID. This is the first file of the queue.
 *
 */
@Component
public class HttpAdapterAckQueue {

    private static final Logger logger = LogManager.getLogger(HttpAdapterAckQueue.class);

    /**
     * Same values as in HttpAdapter.
     */
    public static final String SEPARATOR = "_";
    public static final String META_INFO_SUFFIX = SEPARATOR + "meta_info";
    public static final String PAYLOAD_SUFFIX = SEPARATOR + "payload";

    private final HttpAdapterConfig httpAdapterConfig;
    private final IServerConfigBean serverConfig;
    /**
     * Guards every read and write of the index file. Also held while addMessage writes meta info
     * and payload files.
     */
    private final ReentrantLock lock;
    private Path ackFolder;
    private Path indexFile;

    public HttpAdapterAckQueue(HttpAdapterConfig httpAdapterConfig, IServerConfigBean serverConfig) {
        this.httpAdapterConfig = httpAdapterConfig;
        this.serverConfig = serverConfig;
        lock = new ReentrantLock();
    }

    @PostConstruct
    void init() throws IOException {
        // The folder is created if missing and rejected if it is a regular file.
        ackFolder = serverConfig.getRealFile(httpAdapterConfig.getAckFolder()).toPath();
        if (!Files.exists(ackFolder)) {
            Files.createDirectories(ackFolder);
            logger.info("Created ack folder: {}", ackFolder);
        }
        else if (!Files.isDirectory(ackFolder)) {
            throw new IOException("The defined ack folder is a file: " + ackFolder);
        }
        // The index is rebuilt only when missing. An existing index is used as is, even if files
        // were added or removed since.
        indexFile = ackFolder.resolve("index");
        if (Files.notExists(indexFile)) {
            createIndexFile();
        }
    }

    /**
     * Creates an index file from all meta info files inside the ack folder.
     */
    private void createIndexFile() throws IOException {
        lock.lock();
        try (Stream<Path> list = Files.list(ackFolder)) {
            // Orders by last-modified time, with ties broken by numeric ID. For example,
            // 5_meta_info and 3_meta_info both at 1000 ms give 3 then 5.
            List<File> sortedMetaInfoList = list
                .filter(path -> path.getFileName().toString().endsWith(META_INFO_SUFFIX))
                .map(Path::toFile)
                .sorted(Comparator.comparingLong(this::lastModified).thenComparingLong(this::extractId))
                .collect(Collectors.toList());
            // Overwrites the index. A meta info file is listed even if its payload file is absent.
            try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(indexFile))) {
                for (File metaInfoFile : sortedMetaInfoList) {
                    outputStream.write((extractId(metaInfoFile) + "\n").getBytes());
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private Long lastModified(File file) {
        try {
            BasicFileAttributes attr = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            return attr.lastModifiedTime().toMillis();
        } catch (IOException e) {
            // Unreadable attributes count as time 0, so such files sort first.
            return 0L;
        }
    }

    private Long extractId(File file) {
        // Takes the part before the first "_", e.g. "1234_meta_info" gives 1234. A non-numeric
        // prefix throws NumberFormatException and aborts the rebuild.
        return Long.valueOf(file.getName().split(SEPARATOR)[0]);
    }

    /**
     * Gets next message in the queue if there is one.
     * @return the acknowledgement message.
     * @throws IOException if acknowledgement files could not be read.
     */
    public Optional<HttpAdapterAckMessage> getNextMessage() throws IOException {
        lock.lock();
        // Only peeks at the head. The entry stays until deleteCurrentAckByUniqueId removes it. An
        // empty index makes nextLine throw NoSuchElementException, which yields empty. The
        // returned paths are not checked for existence.
        try (Scanner fileScanner = new Scanner(indexFile)) {
            String messageUniqueId = fileScanner.nextLine();
            Path metaInfoPath = ackFolder.resolve(messageUniqueId + META_INFO_SUFFIX);
            Path payloadPath = ackFolder.resolve(messageUniqueId + PAYLOAD_SUFFIX);
            return Optional.of(new HttpAdapterAckMessage(messageUniqueId, metaInfoPath, payloadPath));
        } catch (NoSuchElementException e) {
            return Optional.empty();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Deletes the message on top of the queue if the message unique ID {@code messageUniqueId}
     * is matching the first message in the queue.
     * @param messageUniqueId the required message unique ID to delete the message at top of the queue.
     * @return <code>true</code> if the message was deleted.
     */
    public boolean deleteCurrentAckByUniqueId(String messageUniqueId) throws IOException {
        logger.debug("Deleting stored message with ID '{}'.", messageUniqueId);
        lock.lock();
         boolean indexEntryDeleted;
        try {
            String indexFileContent = Files.readString(indexFile);
            // Only the head entry can be removed. The match includes the newline, so ID "12" does
            // not match a head of "123".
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

        // Files are deleted after the lock is released, when the index no longer names them.
        if (indexEntryDeleted) {
            // Delete the message files only if modification of index file was successful.
            Files.deleteIfExists(ackFolder.resolve(messageUniqueId + META_INFO_SUFFIX));
            Files.deleteIfExists(ackFolder.resolve(messageUniqueId + PAYLOAD_SUFFIX));
            logger.debug("Deleted stored message with ID '{}' from file system.", messageUniqueId);
        }
        return indexEntryDeleted;
    }

    /**
     * Gets the number of ack messages in the queue (index file).
     * @return the number of ack messages in the queue (index file).
     */
    public long getQueueSize() throws IOException {
        lock.lock();
        try (Stream<String> lines = Files.lines(indexFile)) {
            // One line per queued ack.
            return lines.count();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Streams a message (meta info and payload) from the given {@code statusUpdate} to {@code response}.
     * @param statusUpdate the status update (acknowledgement message) to stream.
     * @param response the response to stream the ack message to.
     * @throws IOException if the message could not be streamed.
     */
    public void streamMessage(OutboundMessageStatusUpdate statusUpdate, HttpServletResponse response) throws IOException {
        StatusMetaData metadata = statusUpdate.getStatusMetaData();
        if (metadata == null || metadata.getMessageUniqueId() == null) {
            throw new IllegalStateException("Could not stream ACK without message metadata.");
        }
        // AckUniqueId takes precedence over the message unique ID, the same rule addMessage uses
        // for file names.
        String id = getProcessingDirectiveValue(metadata, "AckUniqueId");
        String messageUniqueId = id == null ? value(metadata.getMessageUniqueId()) : id;
        Properties metaInfo = buildMetaInfoProperties(statusUpdate, messageUniqueId);
        // Serializes into memory first, so a JAXB failure throws before any header or body byte is
        // written.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        try {
            createAcknowledgment(statusUpdate, messageUniqueId).saveToStream(payload);
        } catch (JAXBException e) {
            throw new IllegalStateException("Could not serialize ACK.", e);
        }
        // Each meta info property becomes one response header.
        metaInfo.keySet().stream().map(Object::toString).forEach(key -> response.setHeader(key, metaInfo.getProperty(key)));
        payload.writeTo(response.getOutputStream());
    }

    /**
     * Adds the acknowledgement from the given {@code statusUpdate} to the queue. This means
     * meta info entries and payload will be stored to the file system and appended to the index file.
     * @param statusUpdate the status update to put to the queue.
     */
    public void addMessage(OutboundMessageStatusUpdate statusUpdate) {
        StatusMetaData statusMetaData = statusUpdate.getStatusMetaData();
        if (statusMetaData == null || statusMetaData.getMessageUniqueId() == null) {
            logger.warn("Could not queue outbound status without a message unique ID: {}",
                statusUpdate.getTransferId().getStringValue());
            return;
        }
        ProcessingDirective ackUniqueId = statusMetaData.getProcessingDirective("AckUniqueId");
        // With an AckUniqueId directive, acks for the same message get separate files.
        String id = ackUniqueId == null ? statusMetaData.getMessageUniqueId().getStringValue() : ackUniqueId.getValue();
        logger.debug("Receiving message with ID '{}'.", id);
        Path metaInfoPath = ackFolder.resolve(id + META_INFO_SUFFIX);
        Path payloadPath = ackFolder.resolve(id + PAYLOAD_SUFFIX);
        // Held from the duplicate check until the index entry is added, so calls with the same ID
        // do not interleave.
        lock.lock();
        try {
        // Counts as a duplicate only if both files exist. If only one is left over, a later step
        // fails and the cleanup below deletes both.
        if (Files.exists(metaInfoPath) && Files.exists(payloadPath)) {
            logger.debug("Ignored duplicate message with ID '{}'.", id);
            return;
        }

        try {
            // First drop meta info
            Properties metaInfo = buildMetaInfoProperties(statusUpdate, id);
            // CREATE_NEW refuses to overwrite an existing meta info file.
            try (OutputStream metaInfoOut = Files.newOutputStream(metaInfoPath, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
                metaInfo.store(metaInfoOut, "Powered by Example Corp.");
                logger.debug("Stored meta info: {}", metaInfoPath);
            }

            // After that drop the ACK message as payload
            createAcknowledgment(statusUpdate, id).saveToDisk(ackFolder.toFile(), id + PAYLOAD_SUFFIX);
            logger.debug("Stored payload: {}", payloadPath);

            // Add this message to the index
            addToIndex(id);
        } catch (Exception e) {
            // On any failure the files are removed and nothing is indexed. The caller gets no
            // exception.
            logger.error("Could not stored message.", e);
            // Clean up if we can still delete the files
            deleteFile(metaInfoPath);
            deleteFile(payloadPath);
            return;
        }
        logger.info("Received message with ID '{}'", id);
        } finally {
            lock.unlock();
        }
    }

    private void addToIndex(String messageUniqueId) throws IOException {
        lock.lock();
        // Opened without CREATE, so the index must already exist, as init ensures.
        try (OutputStream fileOutputStream = new BufferedOutputStream(Files.newOutputStream(indexFile, StandardOpenOption.APPEND))) {
            fileOutputStream.write((messageUniqueId + "\n").getBytes());
        } finally {
            lock.unlock();
        }
    }

    private void deleteFile(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException ioe) {
            logger.warn("Could not delete file: {}.", ioe.toString());
        }
    }

    /**
     * Creates the meta info properties used for HTTP header from the given {@code statusUpdate}.
     * @param statusUpdate the status update to extract the meta info from.
     * @param id the ID used for the properties file.
     * @return the meta info properties.
     */
    private Properties buildMetaInfoProperties(OutboundMessageStatusUpdate statusUpdate, String id) {
        StatusMetaData message = statusUpdate.getStatusMetaData();
        Properties metaInfo = new Properties();
        metaInfo.setProperty("Content-Type", "application/xml");
        metaInfo.setProperty(HttpAdapter.ID, id);
        String ackMessageId = getProcessingDirectiveValue(message, "AckMessageId");
        // Without AckMessageId this header is "UNKNOWN", while the payload uses the transfer ID
        // instead.
        metaInfo.setProperty(HttpAdapter.MESSAGE_ID, ackMessageId == null ? "UNKNOWN" : ackMessageId);
        setProperty(metaInfo, HttpAdapter.REF_ID, value(message.getMessageUniqueId()));
        setProperty(metaInfo, HttpAdapter.REF_MESSAGE_ID, value(message.getMessageId()));
        setProperty(metaInfo, HttpAdapter.CONVERSATION_ID, value(message.getConversationId()));
        if (message.getMessageType() != null) {
            // Use the reference values for payload type in ack.
            setProperty(metaInfo, HttpAdapter.REF_SCHEMA_SET, value(message.getMessageType().getSchemaSet()));
            setProperty(metaInfo, HttpAdapter.REF_MESSAGE_TYPE, value(message.getMessageType().getName()));
            setProperty(metaInfo, HttpAdapter.REF_MESSAGE_VERSION, value(message.getMessageType().getVersion()));
        }
        // Use the reference values for sender and receiver in ack.
        setProperty(metaInfo, HttpAdapter.REF_BACKEND_SENDER_ID, value(message.getSenderId()));
        setProperty(metaInfo, HttpAdapter.REF_BACKEND_RECEIVER_ID, value(message.getReceiverId()));
        return metaInfo;
    }

    /**
     * Create acknowledgement generator (XpAcknowledgment).
     *
     * @param statusUpdate status update containing an acknowledgement.
     * @param id           the unique ID.
     * @return the generator to generate an ack message from.
     */
    private XpAcknowledgment createAcknowledgment(OutboundMessageStatusUpdate statusUpdate, String id) throws JAXBException {
        StatusMetaData metadata = statusUpdate.getStatusMetaData();
        // Missing creation or reception times default to the current time.
        Date creationTime = metadata.getCreationTime() == null ? new Date() : Date.from(metadata.getCreationTime().getValue());
        String ackMessageId = getProcessingDirectiveValue(metadata, "AckMessageId");
        XpAcknowledgment acknowledgment = new XpAcknowledgment(
            ackMessageId == null ? statusUpdate.getTransferId().getStringValue() : ackMessageId,
            creationTime,
            id);
        Date receptionTime = metadata.getReceptionTime() == null ? new Date() : Date.from(metadata.getReceptionTime().getValue());
        acknowledgment.setAckTime(receptionTime);
        // SUCCESS, PROCESSED_AND_QUEUED and INFO count as Success. Any other result becomes an
        // error, with the enum name as code.
        if (statusUpdate.getResult() == OutboundStatusEnum.SUCCESS
            || statusUpdate.getResult() == OutboundStatusEnum.PROCESSED_AND_QUEUED
            || statusUpdate.getResult() == OutboundStatusEnum.INFO) {
            acknowledgment.setOverallResult("Success");
        }
        // Only if there is an error, add the error text from the status update to the ACK message.
        else {
            acknowledgment.setOverallResult("Error");
            acknowledgment.addError(statusUpdate.getResult().name(), statusUpdate.getDetailText());
        }
        return acknowledgment;
    }

    private String value(SerializeableDomainValue value) {
        return value == null ? null : value.getStringValue();
    }

    private String getProcessingDirectiveValue(StatusMetaData metadata, String name) {
        ProcessingDirective directive = metadata.getProcessingDirective(name);
        return directive == null ? null : directive.getValue();
    }

    private void setProperty(Properties properties, String key, String value) {
        // Null values are skipped because Properties rejects null.
        if (value != null) {
            properties.setProperty(key, value);
        }
    }
}
