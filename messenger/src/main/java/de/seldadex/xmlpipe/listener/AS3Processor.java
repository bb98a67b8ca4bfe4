/*
 * Supplies the AS3-specific steps of the processing flow inherited from ASProcessor. It maps the
 * message's AS3 names to local partners, builds OK and error reports through AS3ObjectFactory,
 * creates the digest calculator over the incoming MIME part, and checks that the agreement's
 * packaging is AS3. The identify methods read the inherited _incomingMessage and write local ids
 * into _xpMessage, so both fields must be set before those methods are called. Every rejection
 * here surfaces as an ASException with code 43000, each with its own text.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.as.AS3Report;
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

/**
 * Shares the inherited fields _profiles, _incomingMessage, _xpMessage and _messengerLog with
 * ASProcessor.
 */
public class AS3Processor
    extends ASProcessor
    implements IASProcessor
{
    /**
     * A single static logger shared by all instances; the constructor hands it to the superclass
     * so the inherited steps log under the same name.
     */
    private static final Logger _log = LogManager.getLogger("Messenger.AS3Processor");
    /**
     * Used only by createOkReport and createErrorReport.
     */
    private final AS3ObjectFactory _as3ObjectFactory;

    public AS3Processor(Agreements agreements,
                        MessengerConfig messengerConfig,
                        Profiles profiles,
                        ReceiveFromListener receiveFromListener,
                        ReferenceDateTask referenceDate,
                        MessengerLog messengerLog,
                        MessageDAO messageDAO,
                        FileRefDAO fileRefDAO,
                        MDNDataDAO mdnDataDAO,
                        IFolders folders,
                        IdGenerator idGenerator,
                        ArchiveProcessor archiveProcessor,
                        CertificateUtility certificateUtility,
                        ErrorNotificationService errorNotificationService,
                        SMIMEVerifier smimeVerifier,
                        SMIMEDecrypter smimeDecrypter,
                        SMIMEDecompressor smimeDecompressor,
                        RegistryProfileUpdater registryProfileUpdater,
                        AS3ObjectFactory as3ObjectFactory, MessageWorkDataDAO messageWorkDataDAO)
    {
        super(agreements, messengerConfig, profiles, receiveFromListener, referenceDate, messengerLog,
              messageDAO, fileRefDAO, mdnDataDAO, folders, idGenerator, archiveProcessor, certificateUtility,
              errorNotificationService, smimeVerifier, smimeDecrypter, smimeDecompressor, registryProfileUpdater,
              messageWorkDataDAO);
        this._as3ObjectFactory = as3ObjectFactory;
        // After this call, inherited logging goes to "Messenger.AS3Processor" as well.
        setLogger(_log);
    }

    // -----------------------------------------------------------------------------------------------------
    // process AS3 message and MDN
    // -----------------------------------------------------------------------------------------------------
    @Override
    protected CppPartner identifyReceiver()
        throws ASException
    {
        // the asx name alone does not determine the receiver, there may be several partners of our own
        // system with the same as2 name. So we need to know additional data (at least the address) to
        // identify the
        // correct receiver. This additional data can not be provied by this low level identification method.
        // Let's confirm that the as3 name mapsto some localId and we know a partner with such a localId.
        CppPartner receiver = null;
        try
        {
            // The To name is looked up under the "AS3-Name" key; a null result means no profile
            // maps that name to a local id.
            String receiverLocalId = _profiles.getLocalId("AS3-Name", _incomingMessage.getTo());
            if (receiverLocalId == null)
            {
                _log.error("Receiver's AS3Name is not known to the System '{}'", _incomingMessage.getTo());
                throw new ASException(43000,
                                      "AS3Name " + _incomingMessage.getTo() + " is unknown");
            }
            // Stored before the profile checks, so the local id stays on _xpMessage even when a
            // check below rejects the receiver.
            _xpMessage.setReceiverLocalId(receiverLocalId);

            // make sure we know this receiver in our system
            receiver = _profiles.getProfileForLocalId(_xpMessage.getReceiverLocalId(), true);
            // Only our own, local partners may receive; a profile marked remote is rejected before
            // the disabled check.
            if (receiver.isRemote())
            {
                _log.fatal("Receiver is a remote partner. Reception denied. localId={}",
                           receiver.getLocalId());
                // reception from a remote partner currently not supported
                throw new ASException(43000,
                                      "Receiver is a remote partner. Reception denied.");
            }
            // A disabled local receiver is rejected with the same code 43000 as every other
            // failure here.
            if (receiver.isDisabled())
            {
                _log.fatal("Receiver is disabled. Reception denied. localId={}", receiver.getLocalId());
                // reception by a disabled partner is denied
                throw new ASException(43000,
                                      "Receive is disabled. Reception denied.");
            }
        }
        catch (ProfileNotFoundException e)
        {
            // Profile lookup errors are turned into ASException, so callers only ever see
            // ASException from this method.
            _log.error("Receiver is not known to the System. {}", e.toString());
            throw new ASException(43000, "Receiver is not known to the System.");
        }
        catch (ProfileException e)
        {
            _log.fatal("Could not access Receiver information from local data: {}", e.getMessage());
            throw new ASException(43000,
                                  "Could not access Receiver information from local data: " + e.getMessage());
        }

        return receiver;
    }

    @Override
    protected CppPartner identifySender()
        throws ASException
    {
        // the AS3Name name alone does not determine the sender, there may be several partners of our own
        // system with the same AS3Name. So we need to know additional data (at least the address) to
        // identify the
        // correct sender. This additional data can not be provied by this low level identification method.
        // Let's confirm that the AS3Name maps to some localId and we know a partner with such a localId.
        CppPartner sender = null;
        try
        {

            // Uses the same lookup as identifyReceiver, here on the From name.
            String senderLocalId = _profiles.getLocalId("AS3-Name", _incomingMessage.getFrom());
            if (senderLocalId == null)
            {
                _log.error("Sender's AS3Name is not known to the System '{}'", _incomingMessage.getFrom());
                throw new ASException(43000,
                                      "AS3Name " + _incomingMessage.getFrom() + " is unknown");
            }
            // As with the receiver, the id is stored even if the disabled check below then rejects
            // the sender.
            _xpMessage.setSenderLocalId(senderLocalId);

            // make sure we know this sender in our system
            sender = _profiles.getProfileForLocalId(_xpMessage.getSenderLocalId(), true);
            // Unlike identifyReceiver there is no remote check, so a remote sender is accepted as
            // long as it is not disabled.
            if (sender.isDisabled())
            {
                _log.fatal("Sender is disabled. Reception denied. localId={}", sender.getLocalId());
                // reception from a disabled partner currently not supported
                throw new ASException(43000,
                                      "Sender is disabled. Reception denied.");
            }
        }
        catch (ProfileNotFoundException e)
        {
            _log.error("Sender is not known to the System. {}", e.toString());
            throw new ASException(43000, "Sender is not known to the System.");
        }
        catch (ProfileException e)
        {
            _log.fatal("Could not access Sender information from local data: {}", e.getMessage());
            throw new ASException(43000,
                                  "Could not access Sender information from local data: " + e.getMessage());
        }

        return sender;
    }

    // -----------------------------------------------------------------------------------------------------
    // utilities
    // -----------------------------------------------------------------------------------------------------
    protected String getUserAgent()
    {
        // A fixed string; the same value is returned for every message.
        return "CallalorXP AS3-Processor";
    }

    @Override
    protected ASReport createOkReport(String statusDescription)
    {
        // The cast requires _incomingMessage to be an ASMessage; an incoming report here would
        // throw ClassCastException. The messenger log is attached to the report before it is
        // returned.
        AS3Report report = _as3ObjectFactory.createOKReport((ASMessage)_incomingMessage, statusDescription);
        report.setMessengerLog(_messengerLog);
        return report;
    }

    @Override
    protected ASReport createErrorReport(ASReport.DispositionModifier dispositionModifier,
                                         ASReport.DispositionModifierExtension dispositionModifierExtension,
                                         String statusDescription, List<String> details)
    {
        // Same cast and log attachment as createOkReport, with the disposition modifiers,
        // description and detail lines passed through unchanged.
        AS3Report report = _as3ObjectFactory.createErrorReport((ASMessage)_incomingMessage,
                                                               dispositionModifier,
                                                               dispositionModifierExtension, statusDescription,
                                                               details);
        report.setMessengerLog(_messengerLog);
        return report;
    }

    @Override
    protected MessageDigestCalculator createMessageDigestCalculator(String digestAlgorithm)
        throws de.seldadex.xmlpipe.security.SecurityException
    {
        // The digest is computed over the incoming MIME part, and the inherited
        // _includeHeaderInDigestCalculation flag decides whether its headers are included.
        return new MessageDigestCalculator(_incomingMessage.getMimePart(), _includeHeaderInDigestCalculation,
                                           digestAlgorithm, false);
    }

    @Override
    void validateSupportedPackager(final XpMessage xpMessage)
        throws de.seldadex.xmlpipe.as.ASException
    {
        // Comparing "AS3".equals(...) means a null packaging id is also rejected, with the message
        // then reading "supports only null".
        if (!"AS3".equals(xpMessage.getCommunication().getPackagingId()))
        {
            _log.error("Agreement supports {} and not AS3.", xpMessage.getCommunication().getPackagingId());
            throw new ASException(43000,
                                  "Agreement supports only " + xpMessage.getCommunication().getPackagingId() + ".");
        }
    }
}
