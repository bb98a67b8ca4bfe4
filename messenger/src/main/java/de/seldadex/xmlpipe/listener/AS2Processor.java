/*
 * Adds the AS2-specific steps to the shared inbound processing in ASProcessor. The AS2-To and
 * AS2-From names of the incoming message are mapped to local partner profiles; the receiver is
 * rejected if it is unknown, remote or disabled, and the sender if it is unknown or disabled, each
 * time with an ASException of code 43000. OK and error reports are built through the AS2 object
 * factory and given the messenger log, and the digest is computed over the incoming MIME part.
 * Every method reads the inherited _incomingMessage and _xpMessage fields, so those must hold the
 * current message when it is called.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS2Report;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.MessageDigestCalculator;
import de.seldadex.xmlpipe.security.smime.SMIMEDecompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecrypter;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AS2Processor extends ASProcessor
{
	private static final Logger _log = LogManager.getLogger("Messenger.AS2Processor");
	private final AS2ObjectFactory _as2ObjectFactory;


	public AS2Processor(final Agreements agreements, final MessengerConfig messengerConfig, final Profiles profiles, final ReceiveFromListener receiveFromListener, final ReferenceDateTask referenceDate, final MessengerLog messengerLog, final MessageDAO messageDAO, final FileRefDAO fileRefDAO, final MDNDataDAO mdnDataDAO, final IFolders folders, final IdGenerator idGenerator, final ArchiveProcessor archiveProcessor, final CertificateUtility certificateUtility, final ErrorNotificationService errorNotificationService, final SMIMEVerifier smimeVerifier, final SMIMEDecrypter smimeDecrypter, final SMIMEDecompressor smimeDecompressor, final RegistryProfileUpdater registryProfileUpdater, final AS2ObjectFactory as2ObjectFactory, MessageWorkDataDAO messageWorkDataDAO)
	{
		super(agreements, messengerConfig, profiles, receiveFromListener, referenceDate, messengerLog, messageDAO, fileRefDAO, mdnDataDAO, folders, idGenerator, archiveProcessor, certificateUtility, errorNotificationService, smimeVerifier, smimeDecrypter, smimeDecompressor, registryProfileUpdater, messageWorkDataDAO);
		_as2ObjectFactory = as2ObjectFactory;
		// Hands this class's logger to the base class, so inherited processing logs under the AS2
		// logger name.
		setLogger(_log);
	}


	/**
	 * Returns the CPP-Profile for the Receiver
	 *
	 * @return <tt>{@link CppPartner CppPartner}</tt>
	 * @throws ASException
	 */
	@Override
	protected CppPartner identifyReceiver() throws ASException
	{
		CppPartner receiver = null;
		try
		{
			final String as2To = _incomingMessage.getTo();
			// A null local id means the AS2 name has no mapping; this is reported separately from
			// a local id that has no profile.
			String receiverLocalId = _profiles.getLocalId("AS2-Name", as2To);
			if (receiverLocalId == null)
			{
				_log.error("Receiver's AS2Name is not known to the System '{}'", as2To);
				throw new ASException(43000, "AS2Name " + as2To + " is unknown");
			}
			// The receiver id is stored before the profile checks, so it stays set on the message
			// even when a later check rejects it.
			_xpMessage.setReceiverLocalId(receiverLocalId);
			receiver = _profiles.getProfileForLocalId(_xpMessage.getReceiverLocalId(), true);
			// A local partner must be the receiver, so a remote profile is refused at this point.
			if (receiver.isRemote())
			{
				_log.fatal("Receiver is a remote partner. Reception denied. localId={}", receiver.getLocalId());
				throw new ASException(43000, "Receiver is a remote partner. Reception denied.");
			}
			if (receiver.isDisabled())
			{
				_log.fatal("Receiver is disabled. Reception denied. localId={}", receiver.getLocalId());
				throw new ASException(43000, "Receive is disabled. Reception denied.");
			}
		}
		catch (ProfileNotFoundException e)
		{
			// Both lookup failures become an ASException with code 43000; the not-found case
			// leaves the cause out of the exception text, while the access failure includes it.
			_log.error("Receiver is not known to the System. {}", e.toString());
			throw new ASException(43000, "Receiver is not known to the System.");
		}
		catch (ProfileException e)
		{
			_log.fatal("Could not access Receiver information from local data: {}", e.toString());
			throw new ASException(43000, "Could not access Receiver information from local data: " + e);
		}
		return receiver;
	}


	/**
	 * Returns the CPP-Profile for the Sender
	 *
	 * @return <tt>{@link CppPartner CppPartner}</tt>
	 * @throws ASException
	 */
	@Override
	protected CppPartner identifySender() throws ASException
	{
		CppPartner sender = null;
		try
		{
			final String as2From = _incomingMessage.getFrom();
			// Same lookup as for the receiver, but with no remote check, since a sender may be a
			// remote partner.
			String senderLocalId = _profiles.getLocalId("AS2-Name", as2From);
			if (senderLocalId == null)
			{
				_log.error("Sender's AS2Name is not known to the System '{}'", as2From);
				throw new ASException(43000, "AS2Name " + as2From + " is unknown");
			}
			// The sender id is set on the message before the disabled check, just as the receiver
			// id is.
			_xpMessage.setSenderLocalId(senderLocalId);
			sender = _profiles.getProfileForLocalId(_xpMessage.getSenderLocalId(), true);
			if (sender.isDisabled() == true)
			{
				_log.fatal("Sender is disabled. Reception denied. localId={}", sender.getLocalId());
				throw new ASException(43000, "Sender is disabled. Reception denied.");
			}
		}
		catch (ProfileNotFoundException e)
		{
			_log.error("Sender is not known to the System. {}", e.toString());
			throw new ASException(43000, "Sender is not known to the System.");
		}
		catch (ProfileException e)
		{
			_log.fatal("Could not access Sender information from local data: {}", e.toString());
			// The message of a profile access failure is carried into the 43000 exception text.
			throw new ASException(43000, "Could not access Sender information from local data: " + e.getMessage());
		}

		return sender;
	}

	/**
	 * Creates a OK report.
	 *
	 * @param statusDescription the status description
	 *
	 */
	@Override
	protected ASReport createOkReport(final String statusDescription)
	{
		// The incoming object is cast to ASMessage, since reports are built only in answer to
		// messages; the messenger log is attached before the report is returned.
		AS2Report report = _as2ObjectFactory.createOKReport((ASMessage) _incomingMessage, statusDescription);
		report.setMessengerLog(_messengerLog);
		return report;
	}


	/**
	 * Creates a error report.
	 *
	 * @param dispositionModifier the modifier
	 * @param dispositionModifierExtension the modifier extension
	 * @param statusDescription the status description
	 * @param details the details
	 */
	@Override
	protected ASReport createErrorReport(final ASReport.DispositionModifier dispositionModifier, final ASReport.DispositionModifierExtension dispositionModifierExtension, final String statusDescription, final List<String> details)
	{
		// Builds an error report for the incoming message from the disposition modifier, its
		// extension, the status description and the details, and attaches the messenger log in the
		// same way.
		AS2Report report = _as2ObjectFactory.createErrorReport((ASMessage) _incomingMessage, dispositionModifier, dispositionModifierExtension, statusDescription, details);
		report.setMessengerLog(_messengerLog);
		return report;
	}

    @Override
    protected MessageDigestCalculator createMessageDigestCalculator(String digestAlgorithm) throws de.seldadex.xmlpipe.security.SecurityException {
        // The digest covers the incoming MIME part, and the inherited flag decides whether its
        // headers are included.
        return new MessageDigestCalculator(_incomingMessage.getMimePart(), _includeHeaderInDigestCalculation, digestAlgorithm, false);
    }


    @Override
    void validateSupportedPackager(XpMessage xpMessage) throws ASException {

        // The match against "AS2" is exact and case-sensitive, so a null or differently cased
        // packaging id is also rejected.
        if (!"AS2".equals(xpMessage.getCommunication().getPackagingId())) {
            _log.error("Agreement supports {} and not AS2.", xpMessage.getCommunication().getPackagingId());
            throw new ASException(43000, "Agreement supports only " + xpMessage.getCommunication().getPackagingId() + ".");
        }
    }
}
