/*
 * Connects adapters running in the same process to the messenger. Outbound documents are
 * registered in the database, checked against license activation, maintenance mode and an
 * in-process duplicate guard, then written into a numbered work folder and passed to the send
 * listener or the archive-only handler. Ping and status requests follow the same registration and
 * blocking steps but send a synthetic message with an empty folder. The send, archive, ping and
 * status paths each put a lock object into the maintenance manager and release it, and delete the
 * work folder, in finally blocks; those paths that open the per-thread profile and agreement
 * caches also clear them there. Listener results are translated into ExtendedMessageResult through
 * a value-by-value enum mapping. While maintenance mode rejects outbound messages, the partner,
 * agreement, schema set and document queries are refused as well, and the data-channel operations
 * are never supported.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.adapter.AgreementPartners;
import de.seldadex.xmlpipe.adapter.ChannelResult;
import de.seldadex.xmlpipe.adapter.ExtendedMessageResult;
import de.seldadex.xmlpipe.adapter.IMessengerCommunication;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MaintenanceModeException;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.StatusResult;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageConverter;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.Messages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.DuplicateInProcessException;
import de.seldadex.xmlpipe.messenger.DuplicateInProcessGuardian;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.SendToArchiveOnly;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.AgreementListItem;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpOutboundMessage;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Messenger Connector is an implementation of a direct message transfer between an adapter and the Messenger
 * component.
 */
public class DirectMessengerCommunication implements IMessengerCommunication {

	/**
	 * Message of the AdapterException that partnerExists throws when the profile store fails for
	 * any reason other than a missing profile.
	 */
	private static final String PARTNER_ACCESS_PROBLEM = "Partner data could not be accessed";

	public static final Logger _log = LogManager.getLogger("Messenger.DirectCommunication");

	/**
	 * Static, so every instance in the JVM draws work-folder numbers from one sequence. It starts
	 * again at 0 after each restart, which is why getNewTempFolder deletes a leftover folder with
	 * the same number.
	 */
	private static final AtomicLong _count = new AtomicLong(0);

	private final ActivationControl _activation;
	private final AdapterRegistry _adapterRegistry;
	private final Agreements _agreements;
	private final ReferenceDateTask referenceDateTask;
	private final Profiles _profiles;
	private final SendToListener _sendToListener;
	private final SendToArchiveOnly _sendToArchiveOnly;
	private final Messages _messages;
	private final MessengerConfig _messengerConfig;
	private final IFolders _folders;
	private final IdGenerator _idGenerator;
	/**
	 * Used in two ways here: its reject flag blocks new requests, and the lock objects put into it
	 * mark requests that are still in flight.
	 */
	private final MaintenanceManager _maintenanceManager;
	private final BackEndMessageConverter _converter;
	/**
	 * Keyed by transfer ID. Send and archive enter it, a concurrent caller with the same ID is
	 * rejected, and sendLocalStatusRequest reads it to report such messages as still in progress.
	 */
	private final DuplicateInProcessGuardian duplicateInProcessGuardian;
    /**
     * Creates the database record for each adapter request before any other check, so even blocked
     * or failed requests leave a record that is then marked failed.
     */
    private final MessageRegistrationService messageRegistrationService;

	public DirectMessengerCommunication(ActivationControl activation, AdapterRegistry adapterRegistry,
			Agreements agreements, ReferenceDateTask referenceDateTask, Profiles profiles,
			SendToListener sendToListener,
			SendToArchiveOnly sendToArchiveOnly,
			Messages messages, MessengerConfig messengerConfig, IFolders folders,
			IdGenerator idGenerator,
			final MaintenanceManager maintenanceManager, BackEndMessageConverter converter,
			final DuplicateInProcessGuardian duplicateInProcessGuardian, final MessageRegistrationService messageRegistrationService) {
		// Only stores the collaborators; nothing is validated, opened or started here.
		_activation = activation;
		_adapterRegistry = adapterRegistry;
		_agreements = agreements;
		this.referenceDateTask = referenceDateTask;
		_profiles = profiles;
		_sendToListener = sendToListener;
		_sendToArchiveOnly = sendToArchiveOnly;
		_messages = messages;
		_messengerConfig = messengerConfig;
		_folders = folders;
		_idGenerator = idGenerator;
		_maintenanceManager = maintenanceManager;
		_converter = converter;
		this.duplicateInProcessGuardian = duplicateInProcessGuardian;
        this.messageRegistrationService = messageRegistrationService;
	}

	@Override
    public MessageResult sendOutboundDocument(final BackEndMessage beMessage, final String adapterId) throws AdapterException {
		if (_log.isInfoEnabled()) {
			_log.info("Received send document request from adapter: {} msg-id:{}", adapterId, beMessage.getTransferIDText());
		}
        final XpMessage tempMessage;
        try {
            // Registration comes first and stands alone. If the database rejects it, the adapter
            // gets MESSAGE_COULD_NOT_BE_REGISTERED and nothing else is touched, not even the
            // duplicate guard.
            tempMessage = messageRegistrationService.registerMessageFromAdapter(adapterId);
        } catch (DbException e) {
            _log.error("Could not register message in database: {}", e.getMessage());
            return createExtendedMessageResult(MessageResult.MESSAGE_COULD_NOT_BE_REGISTERED, beMessage);
        }
        // Activation is checked before maintenance mode, so an inactive license reports
        // MESSENGER_DOES_NOT_ACCEPT_REQUESTS even during maintenance. Both cases mark the record
        // failed and echo the back-end header values, because no outbound record exists yet.
        if (!_activation.isActive()) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenger license not activated. sending blocked.");
            return createExtendedMessageResult(MessageResult.MESSENGER_DOES_NOT_ACCEPT_REQUESTS, beMessage);
        } else if (_maintenanceManager.isRejectOutboundMSGs()) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenger is in maintenance mode. sending blocked.");
			return createExtendedMessageResult(MessageResult.MAINTENANCE_MODE, beMessage);
		}
		try {
			// The guard is entered before the try block, so a rejected duplicate returns without
			// reaching the finally block. Otherwise endProcess would remove the entry held by the
			// request that is already running with that transfer ID.
			duplicateInProcessGuardian.startProcess(beMessage.getTransferIDText());
		} catch (DuplicateInProcessException e) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenge with same message id (" + beMessage.getTransferIDText() + ") is currently being processed.");
			return createExtendedMessageResult(MessageResult.PENDING_MESSAGE_ID, beMessage);
		}
		// A fresh object for each call, so removeLock in finally removes exactly this request's
		// entry and no other.
		Object lockObject = new Object();
		File outboundMessageFolder = null;
		try  {
			// The thread caches live only for this request and are cleared in finally, so the next
			// request handled on the same thread starts without the entries left by this one.
			Profiles.initThreadCache();
			Agreements.initThreadCache();
			_maintenanceManager.putLock(lockObject);
			// Only the folder name is reserved here. storeMessage either creates the folder or
			// renames a prepared folder to this name.
			outboundMessageFolder = getNewTempFolder();
			XpMessage xpMessage = storeMessage(beMessage, adapterId, outboundMessageFolder);
            // The XpMessage converted from the document is a new object, so the database ID,
            // registration timestamp and conversation ID of the record registered above are copied
            // onto it before the listener sees it.
            xpMessage.setDatabaseId(tempMessage.getDatabaseId());
            xpMessage.setRegistrationTimestamp(tempMessage.getRegistrationTimestamp());
            xpMessage.setConversationDatabaseId(tempMessage.getConversationDatabaseId());
            SendToListenerResult sendToListenerResult = _sendToListener.handleMessage(xpMessage);
			return convertSendToListenerResultToExtendedMessageResult(sendToListenerResult);
		} catch (BackEndMessageException bme) {
			_log.error("Could not internalize the message: {}", bme.getMessage());
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, bme.getMessage());
			throw new AdapterException("Could not internalize the message.", bme);
		} catch (IOException io) {
			_log.error("Attachment access problem: {}", io.getMessage());
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, io.getMessage());
			throw new AdapterException("Attachment access problem", io);
		} catch (MessageRecognitionException e) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, e.getMessage());
			ExtendedMessageResult result = createExtendedMessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE,
					beMessage);
			result.appendToDescription(e.getMessage());
			return result;
		} catch (Throwable t) {
            // Any other exception or error also marks the record failed, with text such as
            // "java.lang.IllegalStateException occurred while processing message M1: ...", and is
            // then rethrown unchanged.
            if (_log.isDebugEnabled()) {
                _log.debug("Unexpected {} while processing message: {}", t.getClass().getCanonicalName(), t.getMessage(), t);
            }
            String msg = "%s occurred while processing message %s: %s".formatted(
                            t.getClass().getCanonicalName(),
                            tempMessage.getMessageId(),
                            t.getMessage()
            );
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, msg);
            throw t;
        } finally {
			// Runs in every outcome once the guard has been entered. The work folder is removed
			// first, then the lock, the duplicate-guard entry and both thread caches.
			cleanupTempFolder(outboundMessageFolder);
			_maintenanceManager.removeLock(lockObject);
			duplicateInProcessGuardian.endProcess(beMessage.getTransferIDText());
			Agreements.clearThreadCache();
			Profiles.clearThreadCache();
		}
	}

	/**
	 * Used for early returns where no outbound queue record exists, so all header values come from
	 * the back-end message itself.
	 */
	private ExtendedMessageResult createExtendedMessageResult(final MessageResult.MessageResultIdentifier resultIdentifier,
			final BackEndMessage backEndMessage) {
		ExtendedMessageResult result = new ExtendedMessageResult(resultIdentifier);
		setMessageResult(result, backEndMessage);
		return result;
	}

	/**
	 * The creation timestamp becomes its decimal string. The test flag is compared with "Test"
	 * ignoring case, so "TEST" gives true, while "Prod" or null gives false.
	 */
	private void setMessageResult(final ExtendedMessageResult result, final BackEndMessage beMessage) {
		result.setMessageId(beMessage.getTransferIDText());
		result.setConversationId(beMessage.getConversationIDText());
		result.setMessageTime(String.valueOf(beMessage.getCreationTimestamp()));
		result.setMessageType(beMessage.getMessageName());
		result.setSchemaVersion(beMessage.getDTDVersionNumberText());
		result.setSchemaSet(beMessage.getDTDSetText());
		result.setProcessingDirectives(beMessage.getProcessingDirectivesMap());
		result.setSenderId(beMessage.getSenderOrganisationText());
		result.setReceiverId(beMessage.getReceiverOrganisationText());
		result.setTestMessage("Test".equalsIgnoreCase(beMessage.getTestFlag()));
	}

	/**
	 * Example: the third call since start yields the folder d-3 under the work outbound folder. A
	 * folder with that name left from an earlier run is deleted recursively first. The returned
	 * folder does not exist yet and is not created here.
	 */
	private File getNewTempFolder() {
		long id = getNextId();
		File outboundMessageFolder = new File(_folders.getWorkOutboundFolder(), "d-" + id);
		if (outboundMessageFolder.exists()) {
			deleteDirectory(outboundMessageFolder);
		}
		return outboundMessageFolder;
	}

	/**
	 * Deletes depth first: files and subfolders, then the folder itself. A failed delete does not
	 * stop the walk; it only makes the result false. A missing path or a plain file returns false
	 * at once, so the return value alone does not tell "nothing to delete" apart from a failed
	 * delete.
	 */
	public static boolean deleteDirectory(File folder) {
		if (!folder.exists() || !folder.isDirectory()) {
			return false;
		}
		boolean allOk = true;
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				if (!deleteDirectory(file)) {
					allOk = false;
				}
			} else {
				if (!file.delete()) {
					allOk = false;
				}
			}
		}
		if (!folder.delete()) {
			allOk = false;
		}
		return allOk;
	}

	private void cleanupTempFolder(final File outboundMessageFolder) {
		// Null means getNewTempFolder was never reached.
		if (outboundMessageFolder == null || !outboundMessageFolder.exists()) {
			return;
		}
		// In development mode the folder stays on disk and only a trace line is written. Otherwise
		// a failed delete is logged as a warning and never thrown, so cleanup cannot change the
		// result of the request.
		if (!Messenger.isDevelopmentMode()) {
			if(!deleteDirectory(outboundMessageFolder)) {
				_log.warn("folder {} was not successfully deleted.", outboundMessageFolder);
			}
		} else {
			_log.trace("folder {} was not deleted due to development mode.", outboundMessageFolder);
		}
	}

	private long getNextId() {
		return _count.incrementAndGet();
	}

	/**
	 * Places the back-end document's payload, attachments and envelope in the work folder and
	 * returns the converted message pointing at those files.
	 */
	private XpMessage storeMessage(final BackEndMessage beMessage, final String adapterId,
			final File outboundMessageFolder) throws BackEndMessageException, IOException {
		// Extension rules: a MIME type wins and is mapped by MimeTypeMapper. Failing that, the
		// file name's extension is trimmed, lowercased and prefixed with a dot, so "Order.XML"
		// gives ".xml". With neither, ".dat" remains.
		String extension = ".dat";
		if (StringUtils.isNotEmpty(beMessage.getMimeType())) {
			extension = MimeTypeMapper.getExtension(beMessage.getMimeType());
		} else {
			final String extractedExtension = FilenameUtils.getExtension(beMessage.getFilename());
			if (StringUtils.isNotEmpty(extractedExtension)) {
				extension = '.' + extractedExtension.trim().toLowerCase();
			}
		}

		String payloadFilename = "payload" + extension;
		File payloadFile;
		payloadFile = new File(outboundMessageFolder, payloadFilename);

		XpMessage xpMessage = _converter.getXpMessage(beMessage);
		// If the converter set no ProcessedOriginalFilename directive, one is made from
		// System.nanoTime and the extension, for example "payload-123456789.xml".
		String processedOriginalFilename = xpMessage.getProcessingDirective("ProcessedOriginalFilename");
		if (StringUtils.isEmpty(processedOriginalFilename)) {
			xpMessage.setProcessingDirective("ProcessedOriginalFilename", "payload-" + System.nanoTime() + extension);
		}

		File source = beMessage.getSourceFile();
		// Fast path when the source folder sits in the same work folder as the target. With work
		// folder W, a source at W/x/in.xml has grandparent W, which is also the parent of W/d-3.
		// The file is renamed to the payload name, and W/x is renamed to W/d-3, so nothing is
		// copied.
		if (source != null && source.getParentFile().getParentFile().equals(outboundMessageFolder.getParentFile())) {
			// The given BackEndMessage was created in this directory
			// Make sure we have the original payload name
			source.renameTo(new File(source.getParentFile(), payloadFile.getName()));
			// Move folder to outbound and name properly
			File tempMessageFolder = source.getParentFile();
			tempMessageFolder.renameTo(outboundMessageFolder);

			// The content type is taken directly from the back-end MIME type, which can be empty
			// here. The slow path instead derives it in writePayloadToFile.
			xpMessage.setCurrentContentReference(payloadFile);
			xpMessage.setCurrentContentType(beMessage.getMimeType());
			Vector<XpMessageAttachment> attachments = xpMessage.getAttachments();
			// The folder holding the first attachment is taken to hold all of them and is renamed
			// to "attachments" inside the outbound folder. Each attachment reference is then
			// pointed at that folder, keeping its file name.
			if (attachments != null && attachments.size() > 0) {
				new File(
						outboundMessageFolder.getAbsolutePath() + File.separator
								+ attachments.get(0).getAttachment().getParentFile().getName())
										.renameTo(new File(
												outboundMessageFolder.getAbsolutePath() + File.separator + "attachments"));
				for (XpMessageAttachment xpMessageAttachment : attachments) {
					File attachmentFile = xpMessageAttachment.getAttachment();
					File newFile = new File(
							outboundMessageFolder.getAbsolutePath() + File.separator + "attachments" + File.separator
									+ attachmentFile.getName());
					xpMessageAttachment.setAttachment(newFile);
				}
			}
		} else {
			// Slow path: create the folder with its parents, write the payload through the
			// back-end message, and copy the attachments with delete=false, leaving the source
			// files in place.
			outboundMessageFolder.mkdirs();
			writePayloadToFile(xpMessage, beMessage, payloadFile);
			copyAttachmentsToFolder(xpMessage, beMessage, outboundMessageFolder, false);
		}
		// Done on both paths. The message timestamp comes from referenceDateTask, not from the
		// back-end creation timestamp; the folder, adapter ID and messenger ID are set last.
		storeBackEndEnvelope(beMessage, outboundMessageFolder);
		xpMessage.setMessageTimestamp(referenceDateTask.getReferenceDate());
		xpMessage.setCurrentContentReferenceFolder(outboundMessageFolder);
		xpMessage.setAdapterId(adapterId);
		xpMessage.setMessengerId(_messengerConfig.getMessengerId());
		if (_log.isTraceEnabled()) {
			_log.trace("Data successfully received from adapter.");
		}

		return xpMessage;
	}

	/**
	 * Writes xp_backendmessage.xml next to the payload. Any failure is only logged, so a missing
	 * envelope never fails the request.
	 */
	private void storeBackEndEnvelope(final BackEndMessage beMessage, final File outboundMessageFolder) {
		File backendEnvelopeFile = new File(outboundMessageFolder, "xp_backendmessage.xml");
		try {
			beMessage.writeBackEndEnvelopeTo(backendEnvelopeFile);
		} catch (Exception e) {
			_log.warn("BackendEnvelope could not be stored:{}", e.getMessage());
		}
	}

	@Override
    public String[] getFullPartnerList() throws AdapterException {
		if (_log.isTraceEnabled()) {
			_log.trace("full Partner ID-list requested.");
		}

		// Maintenance mode blocks even this read-only query with MaintenanceModeException, as in
		// the other query methods below.
		if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
			throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
		}
		// The array follows the set's iteration order; an empty store gives an empty array.
		Set<String> partners = _profiles.getAllInternalIds();
		return partners.toArray(new String[partners.size()]);
	}

	@Override
    public String[] getLocalPartnerList() throws AdapterException {
		if (_log.isTraceEnabled()) {
			_log.trace("local Partner ID-list requested.");
		}

		if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
			throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
		}
		Set<String> partners = _profiles.getLocalInternalIds();
		return partners.toArray(new String[partners.size()]);
	}

    /**
     * Returns the remote partner list. For the loopback profile it will still return
     * the loopback profile partner since by definition only the loopback profile is
     * both a back end partner and remote!
     */
	@Override
    public String[] getRemotePartnerList() throws AdapterException {
		if (_log.isTraceEnabled()) {
			_log.trace("remote Partner ID-list requested.");
		}

		if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
			throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
		}

        Collection<String> partners;
        // In loopback mode the remote list is every internal ID, local partners included.
        if (_messengerConfig.isLoopback() ) {
            partners = _profiles.getAllInternalIds();
        } else {
            partners = _profiles.getRemoteInternalIds();
        }
		return partners.toArray(new String[0]);
	}

	@Override
	public AgreementPartners[] getAgreementPartnersList() throws AdapterException {
		if (_log.isTraceEnabled()) {
			_log.trace("agreement partners list requested.");
		}

		if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
			throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
		}

		// Each agreement list item becomes one pair of own and communication-partner back-end IDs,
		// in list order.
		final List<AgreementListItem> agreementList = _agreements.getAgreementList();
		return agreementList.stream()
				.map(a -> new AgreementPartners(a.getOwnPartnerBackendId(), a.getCommunicationPartnerBackendId()))
				.toArray(size -> new AgreementPartners[size]);
	}

	@Override
    public boolean partnerExists(final String partnerId) throws AdapterException {
		if (_log.isTraceEnabled()) {
			_log.trace("Partner information requested.");
			_log.trace("Getting partner information for partner: {}", partnerId);
		}

		if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
			throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
		}

		// Stays null when the profile is not found, so an unknown ID yields false. Any other store
		// error is logged with its cause and becomes an AdapterException with
		// PARTNER_ACCESS_PROBLEM.
		CppPartner partner = null;

		try {
			partner = _profiles.getProfileForInternalId(partnerId, true);
		} catch (ProfileNotFoundException pnfe) {
			if (_log.isTraceEnabled()) {
				_log.trace("Partner with the id: {} not found in store.", partnerId);
			}
		} catch (ProfileException pe) {
			_log.error("Cannot access the partner storage.", pe);
			throw new AdapterException(PARTNER_ACCESS_PROBLEM);
		}

		return (partner != null);
	}

	/**
	 * Pings once for each endpoint of the agreement between the two partners. The list holds the
	 * PRIMARY result and, only if the agreement has a non-empty fallback URL, a FALLBACK result
	 * after it, so it has one or two entries.
	 */
	public List<MessageResult> pingPartnerEndpoints(String senderId, String receiverId, String adapterId) throws AdapterException {

		List<MessageResult> messageResults = new ArrayList<>();
		Profiles.initThreadCache();
		Agreements.initThreadCache();

		try {
			CppPartner sender = _profiles.getProfileForInternalId(senderId, true);
			CppPartner receiver = _profiles.getProfileForInternalId(receiverId, true);
			// Profiles are found by internal ID and the agreement by the partners' local IDs. Any
			// failure in this block, including during the pings, is rethrown as AdapterException
			// with the original message.
			Communication communication = _agreements.getAgreement(sender.getLocalId(), receiver.getLocalId(), true).getCommunication(sender.getLocalId(), receiver.getLocalId());

			String transportFallbackURL = communication.getTransportFallbackURL();

			// Each ping is a full request of its own, with its own registration, lock and work
			// folder.
			messageResults.add(pingPartner(senderId, receiverId, adapterId, TransportURLType.PRIMARY));

			if (transportFallbackURL != null && !transportFallbackURL.isEmpty()) {
				messageResults.add(pingPartner(senderId, receiverId, adapterId, TransportURLType.FALLBACK));
			}

		} catch (Exception e) {
			throw new AdapterException(e.getMessage(), e);
		} finally {

			Agreements.clearThreadCache();
			Profiles.clearThreadCache();

		}

		return messageResults;
	}

	@Override
    public MessageResult pingPartner(final String senderId, final String receiverId, final String adapterId) {
		// The adapter-facing ping always uses the FIXED transport type; PRIMARY and FALLBACK come
		// only from pingPartnerEndpoints.
		return pingPartner(senderId, receiverId, adapterId, TransportURLType.FIXED);
	}

	private MessageResult pingPartner(final String senderId, final String receiverId, final String adapterId, TransportURLType transportURLType) {
		if (_log.isInfoEnabled()) {
			_log.info("Received ping request to partner: {} from adapter {}", receiverId, adapterId);
		}

        final XpMessage tempMessage;
        try {
            tempMessage = messageRegistrationService.registerMessageFromAdapter(adapterId);
        } catch (DbException e) {
            _log.error("Could not register message in database: {}", e.getMessage());
            return new ExtendedMessageResult(MessageResult.MESSAGE_COULD_NOT_BE_REGISTERED);
        }
        // Stays null when the request is allowed. In the two blocked cases it is returned with
        // sender, receiver and transport type filled in.
        ExtendedMessageResult result = null;
        if (!_activation.isActive()) {
            _log.error("Messenger license not activated. ping blocked.");
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenger license not activated. sending blocked.");
            result = new ExtendedMessageResult(MessageResult.MESSENGER_DOES_NOT_ACCEPT_REQUESTS);
        } else if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenger is in maintenance mode. sending blocked.");
            result = new ExtendedMessageResult(MessageResult.MAINTENANCE_MODE);
		}

		if (result != null) {
			result.setSenderId(senderId);
			result.setReceiverId(receiverId);
			result.setTransportURLType(transportURLType);

			return result;
		}

		Object lockObject = new Object();

		// Builds a synthetic PING with a freshly generated message ID, a fixed schema set and
		// version, and the registration timestamp as its message timestamp.
		XpMessage xpMessage = new XpMessage();
		_maintenanceManager.putLock(lockObject);
        xpMessage.setDatabaseId(tempMessage.getDatabaseId());
        xpMessage.setSenderInternalId(senderId);
		xpMessage.setReceiverInternalId(receiverId);
		xpMessage.setMessageType("PING");
		xpMessage.setTransportURLType(transportURLType);
		xpMessage.setSchemaSet("callalor");
		xpMessage.setMessageVersion("2.1");
		xpMessage.setMessageId(_idGenerator.generateMessageId());
		xpMessage.setMessageTimestamp(tempMessage.getRegistrationTimestamp());
        xpMessage.setRegistrationTimestamp(tempMessage.getRegistrationTimestamp());
		xpMessage.setAdapterId(adapterId);
		// A ping has no payload, but the listener still gets an existing, empty content folder.
		File outboundMessageFolder = getNewTempFolder();
		outboundMessageFolder.mkdir();
		xpMessage.setCurrentContentReferenceFolder(outboundMessageFolder);

		Profiles.initThreadCache();
		Agreements.initThreadCache();

		// Only MessageRecognitionException is turned into a result here. Other exceptions
		// propagate after the finally block has removed the folder, the lock and the caches.
		try {
			SendToListenerResult sendToListenerResult = _sendToListener.handleMessage(xpMessage);
			return convertSendToListenerResultToExtendedMessageResult(sendToListenerResult);
		} catch (MessageRecognitionException e) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, e.getMessage());
			result = new ExtendedMessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
			result.appendToDescription(e.getMessage());
			return result;
		} finally {
			cleanupTempFolder(outboundMessageFolder);
			_maintenanceManager.removeLock(lockObject);
			Agreements.clearThreadCache();
			Profiles.clearThreadCache();
		}
	}

	@Override
    public MessageResult sendStatusRequest(final String senderId, final String receiverId, final String referenceId, final String adapterId) {
		if (_log.isInfoEnabled()) {
			_log.info("Status Request to partner: {} reference MSG: {} received from adapter {}", receiverId,
					referenceId, adapterId);
		}

        final XpMessage tempMessage;
        try {
            tempMessage = messageRegistrationService.registerMessageFromAdapter(adapterId);
        } catch (DbException e) {
            _log.error("Could not register message in database: {}", e.getMessage());
            return new ExtendedMessageResult(MessageResult.MESSAGE_COULD_NOT_BE_REGISTERED);
        }

        // As with ping, but the blocked result carries only sender and receiver, with no transport
        // type.
        ExtendedMessageResult result = null;
        if (!_activation.isActive()) {
            _log.error("Messenger license not activated. status request blocked.");
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenger license not activated. sending blocked.");
            result = new ExtendedMessageResult(MessageResult.MESSENGER_DOES_NOT_ACCEPT_REQUESTS);
        } else if (_maintenanceManager.isRejectOutboundMSGs()) {
            _log.error("Messenger is blocking new outbound messages.");
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenger is in maintenance mode. sending blocked.");
            result = new ExtendedMessageResult(MessageResult.MAINTENANCE_MODE);
        }

		if (result != null) {
			result.setSenderId(senderId);
			result.setReceiverId(receiverId);

			return result;
		}

		Object lockObject = new Object();
		XpMessage msg = new XpMessage();
		_maintenanceManager.putLock(lockObject);
		msg.setDatabaseId(tempMessage.getDatabaseId());
		msg.setSenderInternalId(senderId);
		msg.setReceiverInternalId(receiverId);

		// Same construction as a ping, except for the type, the referenceId naming the message
		// whose status is asked, and a timestamp taken from referenceDateTask rather than from the
		// registration.
		msg.setMessageType("StatusRequest");
		msg.setSchemaSet("callalor");
		msg.setMessageVersion("2.1");
		msg.setMessageId(_idGenerator.generateMessageId());
		msg.setReferenceId(referenceId);
        msg.setMessageTimestamp(referenceDateTask.getReferenceDate());
		msg.setAdapterId(adapterId);
		File outboundMessageFolder = getNewTempFolder();
		outboundMessageFolder.mkdir();
		msg.setCurrentContentReferenceFolder(outboundMessageFolder);

		Profiles.initThreadCache();
		Agreements.initThreadCache();
		try {
			SendToListenerResult sendToListenerResult = _sendToListener.handleMessage(msg);
			return convertSendToListenerResultToExtendedMessageResult(sendToListenerResult);
		} catch (MessageRecognitionException e) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, e.getMessage());
			result = new ExtendedMessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
			result.appendToDescription(e.getMessage());
			return result;
		} finally {
			cleanupTempFolder(outboundMessageFolder);
			_maintenanceManager.removeLock(lockObject);
			Agreements.clearThreadCache();
			Profiles.clearThreadCache();
		}
	}

	/*
	 * SendToListenerResult.Result and MessageResult.MessageResultIdentifier use the same values
	 * but are separate types, so they are mapped value by value.
	 */
	private MessageResult convertSendToListenerResultToExtendedMessageResult(
			SendToListenerResult sendToListenerResult) {
		// Header values come from the outbound queue record the listener produced, not from the
		// adapter's input. Details are appended before the exception text, so the description
		// reads in that order.
		ExtendedMessageResult result = new ExtendedMessageResult(mapEnumValue(sendToListenerResult.getResult()));
		XpOutboundMessage xpOutboundMessage = sendToListenerResult.getXpOutboundQueueMessage();
		if (sendToListenerResult.getDetails() != null) {
			result.appendToDescription(sendToListenerResult.getDetails());
		}
		if (sendToListenerResult.getException() != null) {
			result.appendToDescription(sendToListenerResult.getException());
		}
		result.setMessageId(xpOutboundMessage.getMessageId());
		result.setConversationId(xpOutboundMessage.getConversationId());
		// Epoch milliseconds as a decimal string; a timestamp 1500 ms after the epoch gives
		// "1500".
		result.setMessageTime(String.valueOf(xpOutboundMessage.getMessageTimestamp().getTime()));
		result.setMessageType(xpOutboundMessage.getMessageType());
		result.setSchemaVersion(xpOutboundMessage.getMessageVersion());
		result.setSchemaSet(xpOutboundMessage.getSchemaSet());
		result.setProcessingDirectives(xpOutboundMessage.getProcessingDirectives());
		result.setSenderId(xpOutboundMessage.getSenderInternalId());
		result.setReceiverId(xpOutboundMessage.getReceiverInternalId());
		result.setTestMessage(xpOutboundMessage.isTestMessage());
		result.setTransmissionProtocol(xpOutboundMessage.getProtocol());

		return result;
	}

	private MessageResult.MessageResultIdentifier mapEnumValue(SendToListenerResult.Result value) {
		MessageResult.MessageResultIdentifier result;
		// MSG_SUCCESSFULLY_SENT maps to MSG_SUCCESSFULLY_SEND, the only case whose names differ.
		// Any constant without a case reaches default and throws RuntimeException, so each value
		// of SendToListenerResult.Result needs a case here.
		switch (value) {
		case MSG_SUCCESSFULLY_SENT:
			result = MessageResult.MSG_SUCCESSFULLY_SEND;
			break;
		case COULD_NOT_PACKAGE_MESSAGE:
			result = MessageResult.COULD_NOT_PACKAGE_MESSAGE;
			break;
		case ENCRYPTION_FAILED:
			result = MessageResult.ENCRYPTION_FAILED;
			break;
		case SIGNING_FAILED:
			result = MessageResult.SIGNING_FAILED;
			break;
		case VALIDATION_FAILED:
			result = MessageResult.VALIDATION_FAILED;
			break;
		case COMPRESSION_FAILED:
			result = MessageResult.COMPRESSION_FAILED;
			break;
		case PARTNER_IS_NOT_KNOWN:
			result = MessageResult.PARTNER_IS_NOT_KNOWN;
			break;
		case PARTNER_IS_DISABLED:
			result = MessageResult.PARTNER_IS_DISABLED;
			break;
		case NO_AGREEMENT_FOUND:
			result = MessageResult.NO_AGREEMENT_FOUND;
			break;
		case DUPLICATE_MESSAGE_ID:
			result = MessageResult.DUPLICATE_MESSAGE_ID;
			break;
		case PENDING_MESSAGE_ID:
			result = MessageResult.PENDING_MESSAGE_ID;
			break;
		case SENDER_IS_NOT_A_LOCAL_PARTNER:
			result = MessageResult.SENDER_IS_NOT_A_LOCAL_PARTNER;
			break;
		case RECEIVER_IS_NOT_A_REMOTE_PARTNER:
			result = MessageResult.RECEIVER_IS_NOT_A_REMOTE_PARTNER;
			break;
		case COULD_NOT_SAVE_MESSAGE_PAYLOAD:
			result = MessageResult.COULD_NOT_SAVE_MESSAGE_PAYLOAD;
			break;
		case PARTNER_STORE_COULD_NOT_BE_ACCESSED:
			result = MessageResult.PARTNER_STORE_COULD_NOT_BE_ACCESSED;
			break;
		case TRANSPORT_PROVIDER_NOT_FOUND:
			result = MessageResult.TRANSPORT_PROVIDER_NOT_FOUND;
			break;
		case COULD_NOT_INITIALIZE_PIPELINE:
			result = MessageResult.COULD_NOT_INITIALIZE_PIPELINE;
			break;
		case DUPLICATE_SEQUENCE_NUMBER:
			result = MessageResult.DUPLICATE_SEQUENCE_NUMBER;
			break;
		case COULD_NOT_PROCESS_MESSAGE:
			result = MessageResult.COULD_NOT_PROCESS_MESSAGE;
			break;
		default:
			throw new RuntimeException("illegal enum value " + value);
		}
		return result;
	}

    public MessageResult registerAdapter(final ISpecificAdapter adapterInstance) {
		// An existing registration with the same ID is removed first, so registering again
		// replaces the adapter info instead of failing. The result is success in both cases.
		AdapterInfo existing = _adapterRegistry.getAdapter(adapterInstance.getID());
		if (existing != null) {
			unregisterAdapter(adapterInstance.getID());
		}

		_adapterRegistry.addAdapter(new AdapterInfo(adapterInstance));
		return new MessageResult(MessageResult.ADAPTER_SUCCESSFULLY_REGISTERED);
	}

    public MessageResult unregisterAdapter(final String adapterId) {
		// Reports success without checking whether the ID was registered.
		_adapterRegistry.removeAdapter(adapterId);
		return new MessageResult(MessageResult.ADAPTER_SUCCESSFULLY_UNREGISTERED);
	}

	/**
	 * Stores the message in the messenger folders and hands it to the archive-only handler without sending it.
	 *
	 * @return the message result of the archive-only handler
	 */
	@Override
    public MessageResult archiveDocument(final BackEndMessage beMessage, final String adapterId) throws AdapterException {
		if (_log.isInfoEnabled()) {
			_log.info("Received archive document request from adapter: {} msg-id:{}", adapterId, beMessage.getTransferIDText());
		}
        final XpMessage tempMessage;
        try {
            tempMessage = messageRegistrationService.registerMessageFromAdapter(adapterId);
        } catch (DbException e) {
            _log.error("Could not register message in database: {}", e.getMessage());
            return createExtendedMessageResult(MessageResult.MESSAGE_COULD_NOT_BE_REGISTERED, beMessage);
        }
        // Same guards, in the same order and with the same failure marking, as
        // sendOutboundDocument.
        if (!_activation.isActive()) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenger license not activated. sending blocked.");
            _log.error("Messenger license not activated. archiving blocked.");
            ExtendedMessageResult result = new ExtendedMessageResult(MessageResult.MESSENGER_DOES_NOT_ACCEPT_REQUESTS);
            setMessageResult(result, beMessage);
            return result;
        } else if (_maintenanceManager.isRejectOutboundMSGs()) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenger is in maintenance mode. sending blocked.");
            _log.error("Messenger is blocking new outbound messages.");
			ExtendedMessageResult result = new ExtendedMessageResult(MessageResult.MAINTENANCE_MODE);
			setMessageResult(result, beMessage);
			return result;
		}
		try {
			// Entered outside the try block for the same reason as in sendOutboundDocument: a
			// rejected duplicate must not run endProcess on another request's entry.
			duplicateInProcessGuardian.startProcess(beMessage.getTransferIDText());
		} catch (DuplicateInProcessException e) {
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, "Messenge with same message id (" + beMessage.getTransferIDText() + ") is currently being processed.");
			ExtendedMessageResult result = new ExtendedMessageResult(MessageResult.PENDING_MESSAGE_ID);
			setMessageResult(result, beMessage);
			return result;
		}
		Object lockObject = new Object();
		File outboundMessageFolder = null;
		// Unlike sending, no thread caches are opened, and only the database ID is copied from the
		// registered record.
		try {
			_maintenanceManager.putLock(lockObject);
			outboundMessageFolder = getNewTempFolder();
			XpMessage xpMessage = storeMessage(beMessage, adapterId, outboundMessageFolder);
            xpMessage.setDatabaseId(tempMessage.getDatabaseId());

            // The archive-only handler's result is returned as it is, without the enum mapping
            // used for sends.
            return _sendToArchiveOnly.handleMessage(xpMessage);
		} catch (BackEndMessageException bme) {
			_log.error("Could not internalize the message: {}", bme.getMessage());
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, bme.getMessage());
			throw new AdapterException("Could not internalize the message.", bme);
		} catch (IOException io) {
			_log.error("Attachment access problem: {}", io.getMessage());
            messageRegistrationService.logErrorAndSetFailedStatus(tempMessage, io.getMessage());
			throw new AdapterException("Attachment access problem", io);
		} finally {
			cleanupTempFolder(outboundMessageFolder);
			_maintenanceManager.removeLock(lockObject);
			duplicateInProcessGuardian.endProcess(beMessage.getTransferIDText());
		}
	}

	@Override
    public void writeXmlDocumentTo(final String messageId, final OutputStream out) throws AdapterException {
		// Refused in maintenance mode. Any failure while looking up or writing the document is
		// wrapped in an AdapterException that keeps the original message.
		if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
			throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
		}
		try {
			_messages.writeXmlDocumentTo(messageId, out);
		} catch (Exception e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	@Override
    public void writeHtmlDocumentTo(final String messageId, final OutputStream out) throws AdapterException {
		if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
			throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
		}
		try {
			_messages.writeHtmlDocumentTo(messageId, out);
		} catch (Exception e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}

	public String getName() {
		return "DirectCommunication";
	}

	public boolean isConnected() {
		return true; // direct communication is always available
	}

	@Override
    public String[] getSchemaSets(final String localPartner, final String remotePartner) throws AdapterException {
		// Refused in maintenance mode like the other queries.
		if (_maintenanceManager.isRejectOutboundMSGs()) {
			_log.error("Messenger is blocking new outbound messages.");
			throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
		}
		try {
			// Returns the keys of the agreement's schema set map. Any failure in the lookups is
			// logged and rethrown with both partner IDs in the text.
			CppPartner local = _profiles.getProfileForInternalId(localPartner, true);
			CppPartner remote = _profiles.getProfileForInternalId(remotePartner, true);
			Agreement agreement = _agreements.getAgreement(local.getLocalId(), remote.getLocalId(), true);
			return agreement.getSchemaSets().keySet().toArray(new String[0]);
		} catch (Exception e) {
			String msg = "Schema sets could not be determined for " + localPartner + " and " + remotePartner + ": " + e.getMessage();
			_log.error(msg, e);
			throw new AdapterException(msg, e);
		}
	}

	/**
	 * The in-process connection carries no data channel, so every channel request is answered
	 * with RESULT_DATA_CHANNEL_NOT_SUPPORTED.
	 */
	@Override
	public ChannelResult sendData(final String senderId, final String receiverId, final String serviceIdentifier,
			final byte[] data, final String dataType, final boolean testMessage) {
		return new ChannelResult(ChannelResult.RESULT_DATA_CHANNEL_NOT_SUPPORTED);
	}

	@Override
	public ChannelResult registerService(final String serviceIdentifier, final String serviceName) {
		// Same fixed answer as sendData.
		return new ChannelResult(ChannelResult.RESULT_DATA_CHANNEL_NOT_SUPPORTED);
	}

	@Override
	public ChannelResult unregisterService(final String serviceIdentifier, final String serviceName) {
		return new ChannelResult(ChannelResult.RESULT_DATA_CHANNEL_NOT_SUPPORTED);
	}

	@Override
	public ChannelResult queryServiceList(final String senderId, final String receiverId, final String filter) {
		return new ChannelResult(ChannelResult.RESULT_DATA_CHANNEL_NOT_SUPPORTED);
	}

	@Override
	public StatusResult sendLocalStatusRequest(final String messageId, final String id) {
		// A message still held by the duplicate guard is answered with status code 4 without
		// asking the archive-only handler; otherwise the handler decides.
		if (duplicateInProcessGuardian.contains(messageId)) {
			return new StatusResult(4);
		}
		return _sendToArchiveOnly.checkStatusOfMessage(messageId);
	}

	private void copyAttachmentsToFolder(final XpMessage xpMessage, final BackEndMessage beMessage, final File folder,
			final boolean delete) throws IOException {
		// The message's attachment list is cleared first, so afterwards it holds exactly the files
		// placed in the target folder.
		xpMessage.removeAllAttachments();
		String[] attachments = beMessage.listAttachments();
		for (int i = 0; i < attachments.length; i++) {
			File attachmentFile = beMessage.getAttachment(attachments[i]);
			File attachmentFolder = attachmentFile.getParentFile();

			File destinationFolder = folder;
			// Files go into an "attachments" subfolder unless the target already has that name.
			// mkdir runs for each attachment and has no effect once the folder exists.
			if (!"attachments".equals(destinationFolder.getName())) {
				// single files need a directory "attachments"
				destinationFolder = new File(destinationFolder, "attachments");
				destinationFolder.mkdir();
			}

			File destination = new File(destinationFolder, attachmentFile.getName());
			// delete=true moves and delete=false copies. Without options, both Files calls throw
			// FileAlreadyExistsException if the destination exists, so two attachments with the
			// same file name fail with an IOException.
			if (delete) {
				Files.move(attachmentFile.toPath(), destination.toPath());
			} else {
				Files.copy(attachmentFile.toPath(), destination.toPath());
			}
			xpMessage.addAttachment(new XpMessageAttachment(destination));

			// Deleting the directory if it is empty
			if (attachmentFolder.list().length == 0) {
				attachmentFolder.delete();
			}
		}
	}

	/**
	 * Writes the payload and points the message at it. The content type is text/xml for XML
	 * documents; otherwise MimeTypeMapper derives it from the file name, so "payload.pdf" gets
	 * whatever type the mapper gives that extension.
	 */
	public void writePayloadToFile(final XpMessage xpMessage, final BackEndMessage beMessage,
			final File contentReference) throws BackEndMessageException {
		beMessage.writeMessageDocumentTo(contentReference);

		xpMessage.setCurrentContentReference(contentReference);
		if (beMessage.isXml()) {
			xpMessage.setCurrentContentType("text/xml");
		} else {
			xpMessage.setCurrentContentType(MimeTypeMapper.getMimeType(contentReference.getName()));
		}
	}

}
