/*
 * Sends copies of an existing message's payload to other backend receivers through a generic
 * adapter that is used only for outbound sending, and rejects every inbound message. The
 * constructor first creates a temporary work folder, then builds the generic adapter with this
 * object as its end adapter and one messenger connection. sendCopies copies the payload into that
 * folder on the caller's thread and reads the header values. It then hands one task to the
 * executor service, which sends one message per receiver and deletes the payload file when it is
 * done.
 */
package de.seldadex.xmlpipe.adapter.messagemulticast;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.ExtendedGenericAdapter;
import de.seldadex.xmlpipe.adapter.ExtendedMessageResult;
import de.seldadex.xmlpipe.adapter.GenericAdapterFactory;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.XpMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>This adapter has a GenericAdapter, that only serves as outbound adapter. It is used
 * to send copies of messages to other receivers.</p>
 *
 * <p>This Adapter cannot receive any messages.</p>
 *
 */
public class MessageMulticastAdapter implements ISpecificAdapter {

	public static final String ID = "MessageMulticastAdapter";
	
    /**
     * Characters kept unchanged in the receiver prefix built by generateMessageId; any other
     * character is replaced by its code point in uppercase hex.
     */
    private static final List<Character> ALLOWED_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-"
            .chars()
            .mapToObj(i -> (char) i)
            .collect(Collectors.toList());

	private static final Logger log = LogManager.getLogger("Messenger." + MessageMulticastAdapter.class.getName());
    private final ExecutorService executorService;
    private final ExtendedGenericAdapter genericAdapter;
	/**
	 * Temporary directory under java.io.tmpdir; each sendCopies call adds one payload file here,
	 * and the executor task deletes it.
	 */
	private final Path workFolder;

    
    /**
     * Passed unchanged to addMessengerConnection when the generic adapter is created.
     */
    private static final String MESSENGER_ADDRESS = "localhost";
    private static final int MESSENGER_PORT = 0;
    private static final String MESSENGER_PATH = "/pontonxp/AdapterService";

    /**
     * getID can be called before any field is set because it returns a constant. A failure to
     * create the temp directory or the generic adapter aborts construction with the thrown
     * exception.
     */
    public MessageMulticastAdapter(final ExecutorService executorService,
                                   final GenericAdapterFactory genericAdapterFactory
    ) throws AdapterException, IOException {
        log.debug("Starting {}", getID());

        this.executorService = executorService;

        workFolder = createWorkFolder();
        genericAdapter = createGenericAdapter(genericAdapterFactory);

        log.debug("Started {}", getID());
    }

    private Path createWorkFolder() throws IOException {
        // The directory name starts with ID and gets a random suffix, so several instances in one
        // JVM each get their own folder.
        Path workFolder = Files
                .createTempDirectory(Path.of(System.getProperty("java.io.tmpdir")), getID())
                .toAbsolutePath();
        log.info("Using WorkFolder: {}", workFolder);
        return workFolder;
    }

    private ExtendedGenericAdapter createGenericAdapter(GenericAdapterFactory genericAdapterFactory) throws AdapterException, IOException {
        // Registers this object as the end adapter, then adds the single messenger connection from
        // the constants above.
        ExtendedGenericAdapter genericAdapter = genericAdapterFactory.createExtendedGenericAdapter(getID());
        genericAdapter.setEndAdapter(this);
        genericAdapter.addMessengerConnection(MESSENGER_ADDRESS, MESSENGER_PORT, MESSENGER_PATH);

        return genericAdapter;
    }
    
    

	/**
	 * Sends copies of the orginalXpMessage to the given receiverBackendIds over the
	 * GenericAdapter. This method is non-blocking, so it returns immediately. The
	 * real 'send' method is executed in a task by the executor service.
	 */
    public void sendCopies(XpMessage originalXpMessage, List<String> copyReceiverBackendIds) {
        log.debug("Sending message copies.");

        // Starts as null so removeTempFile in the catch below does nothing when the file could not
        // be created.
        Path payloadFile = null;
        try {
            payloadFile = Files.createTempFile(workFolder, "payload", ".dat");
        } catch (IOException ioException) {
            log.error("Could not create temp file: {}", ioException.getMessage());
            removeTempFile(payloadFile);
            throw new RuntimeException(ioException);
        }


        try {
            // The copy is made on the caller's thread before the method returns, so the task reads
            // a snapshot of the payload. REPLACE_EXISTING is needed because createTempFile has
            // already created the target, and Files.copy would otherwise fail.
            Files.copy(
                    originalXpMessage.getCurrentContentReference().toPath(),
                    payloadFile,
                    StandardCopyOption.REPLACE_EXISTING
            );
        } catch (IOException ioException) {
            log.error("Could not copy payload for message copies: {}", ioException.getMessage());
            removeTempFile(payloadFile);
            throw new RuntimeException(ioException);
        }

        // The header values are read now, so the task never touches originalXpMessage after
        // sendCopies returns.
        String messageId = originalXpMessage.getMessageId();
        String senderInternalId = originalXpMessage.getSenderInternalId();
        String receiverInternalId = originalXpMessage.getReceiverInternalId();
        String conversationId = originalXpMessage.getConversationId();
        String schemaSet = originalXpMessage.getSchemaSet();
        String messageType = originalXpMessage.getMessageType();
        String messageVersion = originalXpMessage.getMessageVersion();
        String originalFileName = originalXpMessage.getProcessingDirective("OriginalFilename");

        // Holds the value for the lambda: payloadFile is assigned inside a try block, so it is not
        // effectively final and cannot be captured.
        Path copiedPayloadFile = payloadFile;
        // A single task sends to all receivers in list order, one after another, and all copies
        // share one payload file. The finally block deletes that file only after the last
        // receiver, whether the sends succeeded or threw.
        executorService.submit(() -> {
            try {

                copyReceiverBackendIds.forEach(receiverBackendId -> {

                    // Exact string comparison against the original sender and receiver. Duplicate
                    // entries in the list are each sent, with the same generated id.
                    if (senderInternalId.equals(receiverBackendId)) {
                        log.warn("Multicast receiver and the original sender is the same. Skipping...");
                    } else if (receiverInternalId.equals(receiverBackendId)) {
                        log.warn("Multicast receiver and the original receiver is the same. Skipping...");
                    } else {
                        // For example, receiver "ab.c" and message id "M1" give "ab2Ec-M1".
                        String generatedMessageId = generateMessageId(messageId, receiverBackendId);


                        log.debug("Sending message copy with the MessageId '{}' to '{}'.", generatedMessageId, receiverBackendId);

                        // The catch is per receiver, so an exception for one receiver is logged
                        // and the loop goes on with the rest.
                        try {
                            // Each copy gets a new BackEndMessage built over the same shared
                            // payload file.
                            BackEndMessage backEndMessage = new BackEndMessage(copiedPayloadFile.toFile());

                            backEndMessage.setTransferID(generatedMessageId);
                            backEndMessage.setConversationID(conversationId);
                            backEndMessage.setDTDSet(schemaSet);
                            backEndMessage.setMessageName(messageType);
                            backEndMessage.setDTDVersionNumber(messageVersion);
                            backEndMessage.setSenderOrganisation(senderInternalId);
                            backEndMessage.setReceiverOrganisation(receiverBackendId);
                            // These directives link the copy to the original message id and the
                            // original receiver.
                            backEndMessage.addProcessingDirective("X-CopyOf", messageId);
                            backEndMessage.addProcessingDirective("X-OriginalReceiver", receiverInternalId);

                            // OriginalFilename is added only if the original message carried that
                            // directive.
                            if (originalFileName != null) {
                                backEndMessage.addProcessingDirective("OriginalFilename", originalFileName);
                            }

                            backEndMessage.setLogInfoText("Original MessageId: " + messageId);

                            ExtendedMessageResult messageResult = genericAdapter.sendMessageExtended(backEndMessage);

                            // Any result other than successful sending is only logged with its
                            // description; no retry is made.
                            if (messageResult.equals(MessageResult.MSG_SUCCESSFULLY_SEND)) {
                                log.info("Successfully sent message copy with the MessageId '{}' to '{}'.",
                                        generatedMessageId, receiverBackendId);
                            } else {
                                log.error(
                                        "Could not send message copy with the MessageId '{}' to '{}'': {}.",
                                        generatedMessageId,
                                        receiverBackendId,
                                        messageResult.getDescription()
                                );
                            }
                        } catch (Exception e) {
                            log.error(
                                    "Could not send message copy to '{}': {}",
                                    receiverBackendId,
                                    e.getMessage()
                            );
                        }
                    }
                });
            } finally {
                removeTempFile(copiedPayloadFile);
            }
        });
    }

    /**
     * A null path is ignored, and a failed deletion is only logged, so cleanup never throws.
     */
    private static void removeTempFile(Path payloadFile) {
        if (payloadFile != null) {
            try {
                Files.deleteIfExists(payloadFile);
            } catch (IOException e) {
                log.error("Could not delete temp file for copy message: {}", e.getMessage());
            }
        }
    }

    private String generateMessageId(String originalMessageId, String receiverBackendId) {
        StringBuilder prefix = new StringBuilder();
        // Each character is checked by a linear search of ALLOWED_CHARACTERS; a character outside
        // it, such as '.', becomes its hex code, here "2E".
        for (Character c : receiverBackendId.toCharArray()) {
            prefix.append(
                    ALLOWED_CHARACTERS.contains(c) ? c : Integer.toHexString(c).toUpperCase()
            );
        }
        return prefix + "-" + originalMessageId;
    }

    @Override
	public String getID() {
		return ID;
	}
		
	/**
	 * Returns the fixed value "OK" whatever the state of the generic adapter or the work folder.
	 */
	@Override
	public String getStatus() {
		return "OK";
	}

	@Override
	public boolean supportsAcknowledgements() {
		return false;
	}

	@Override
	public boolean supportsAttachments() {
		return false;
	}

	@Override
	public int getNumberOfParallelThreads() {
		return 1;
	}

	/**
	 * receiveTestMessage and receiveAcknowledgement delegate here, so every inbound call gets an
	 * ADAPTER_REJECTED_MESSAGE result with an explanatory description.
	 */
	@Override
	public MessageResult receiveMessage(BackEndMessage message) {
		//This adapter cannot receive any message
		MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
		messageResult.appendToDescription("Adapter does not support inbound messages.");
		
		return messageResult;
	}

	@Override
	public MessageResult receiveTestMessage(BackEndMessage message) {
		return this.receiveMessage(message); 
	}

	@Override
	public MessageResult receiveAcknowledgement(BackEndMessage message) {
		return this.receiveMessage(message); 
	}

	/**
	 * Gives a File view of the temporary work folder created in the constructor.
	 */
	public File getWorkFolder() {
		return this.workFolder.toFile();
	}

	/**
	 * Always reports success; no check is performed.
	 */
	@Override
	public boolean doSelfCheck() {
		return true;
	}

	/**
	 * Only returns a fixed text; neither the work folder nor the executor service is touched.
	 */
	public String shutdown() {
		return "Shutdown completed";
	}
	
}
