/*
 * Delivers one queued outbound message to a partner URL and records the outcome in the database
 * log, the message's last error and the log file. The constructor prepares everything: it resolves
 * the work-folder files, the receiving partner and communication from the agreement, the transport
 * provider, the basic-auth and client-certificate credentials and the transfer time limit, and
 * then marks the message in transit. run sends the message and header files and logs the result.
 * It then passes the response to the packager and, for messages needing no acknowledgement,
 * finalizes and archives them when the response is accepted. A failed send may store a maintenance
 * end announced by the receiver on the partner profile. A static list tracks running deliveries,
 * and every run ends by waking the outbound queue.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.OutboundDataResult;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.ITransportProviderFactory;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * single outbound delivery to a specific Partner
 */
class OutboundDeliveryThread implements Runnable {

	/**
	 * Detail text of the success log entry when the message needs no acknowledgement; the next
	 * constant is used when it does.
	 */
	private static final String NO_ACK_EXPECTED = "No Acknowledgement expected";
	private static final String WAITING_FOR_ACK = "Waiting for Acknowledgement";
	/**
	 * Prefix of the last-error and database text for a failed transmission, followed by the
	 * reply-text header and the response body as plain text.
	 */
	private static final String RECEIVER_REPORTED_ERROR = "Receiver reported an error: ";
	//-----------------------------------------
	//	static vars
	//-----------------------------------------
	private static Log	_log			= new Log("Messenger.OutboundDeliveryThread");

	/**
	 * contains the active outbound delivery threads
	 */
	private static final List<OutboundDeliveryThread>	_count = new ArrayList<>();
	//-----------------------------------------
	//	member vars
	//-----------------------------------------
	/**
	 * used to transport messages
	 */
	private final BaseTransportProvider	_transport;
	/**
	 * the message to deliver
	 */
	private final File	_messageFile;
	/**
	 * the messages header file
	 */
	private final File	_messageHeaderFile;
	/**
	 * the message data result from database
	 */
	private final OutboundDataResult _outboundData;
	/**
	 * client certificate chain for client authentication (optional)
	 */
	private X509Certificate[] _certificateChain;
	/**
	 * private key for client authentication
	 */
	private PrivateKey _privateKey;
	/**
	 * user name for basic authentication, if necessary
	 */
	private String _user;
	/**
	 * password for basic authentication, if necessary
	 */
	private String _password;
	/**
	 * maximum transmission duration in seconds, derived from the message's time to live.
	 */
	private final int	_maximumTransmissionDuration;


	//	for archiving
	private final IArchiver _archiver;
    private final IPackagingManager _packagingManager;
    private final IMessageDAO _messageDAO;
    private final IMessengerLog _messengerLog;
    private final OutboundMessageQueueImpl _outboundMessageQueue;
    private final IOutboundQueueingDAO _outboundQueueingDAO;
    /**
     * Partner the agreement names as receiver; also the lock in saveMaintenanceInterval, so
     * concurrent deliveries to the same partner cannot both add an interval.
     */
    private final ICppPartner _receiverPartner;
    private final IMessengerConfig _messengerConfig;


    /**
     * The same URL picks the transport provider, is the send address and is the detail of the
     * in-transit log entry.
     */
    private final String transportUrl;

    /**
	 * initializing the outbound thread and marking the message as in transit.
	 * @param outboundData the message data result from database
	 * @param transportUrl the URL to send to
	 * @throws de.seldadex.xmlpipe.messenger.database.DbException
	 * @throws de.seldadex.xmlpipe.cpa.AgreementNotFoundException
	 * @throws de.seldadex.xmlpipe.cpa.CommunicationNotFoundException
	 * @throws de.seldadex.xmlpipe.cpp.ProfileException
	 */
	OutboundDeliveryThread(
            OutboundDataResult outboundData,
            String transportUrl,
            IArchiver archiver,
            ITransportProviderFactory transportProviderFactory,
            IPackagingManager packagingManager,
            IReferenceDateTask referenceDateTask,
            IMessageDAO messageDAO,
            IMessengerLog messengerLog,
            IOutboundQueueingDAO outboundQueueingDAO,
            IAgreements agreements,
            OutboundMessageQueueImpl messageQueue,
            IFolders folders,
            IMessengerConfig messengerConfig) throws DbException, AgreementNotFoundException, CommunicationNotFoundException, ProfileException {
        _outboundData = outboundData;

        _archiver = archiver;
        _packagingManager = packagingManager;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _outboundQueueingDAO = outboundQueueingDAO;

        _outboundMessageQueue = messageQueue;
        _messengerConfig = messengerConfig;

        // initialize the files
		File work = new File(folders.getWorkOutboundFolder(), String.valueOf(_outboundData.getMessageDataID()));
		// Both files sit in a work subfolder named after the message data id; for example, id 4711
		// gives folder 4711 below the work outbound folder.
		_messageFile = new File(work, "xp_message.dat");
		_messageHeaderFile = new File(work, "xp_message_header.dat");

		//	load originator and target location.
        IAgreement agreement = agreements.getAgreement(_outboundData.getSenderId(), _outboundData.getReceiverId());
        // The agreement lookup runs before the in-transit marking, so an unknown sender and
        // receiver pair throws out of the constructor and the queue status is not changed.
        _receiverPartner = agreement.getRemoteOrSecondLocalPartner();
		ICommunication communicationOut = agreement.getCommunication(_outboundData.getSenderId(), _outboundData.getReceiverId());
		this.transportUrl = transportUrl;

		_transport = transportProviderFactory.getTransportProvider(transportUrl);

        final Authentication auth = communicationOut.getTransportAuthentication();
        // Without transport authentication, user and password stay null and are passed to
        // sendMessage as null.
        if(auth != null) {
            _user = auth.getUser();
            _password = auth.getPassword();
        }

		// Seconds left until the time to live, truncated: a TTL 90,500 ms after the reference time
		// gives 90. The value is negative if the TTL has already passed.
		_maximumTransmissionDuration = (int) ((_outboundData.getTimeToLive() - referenceDateTask.getReferenceCurrentTimeMillis()) / 1000);

		//	for CLIENT AUTHENTICATION: prepare the certificate (chain) to be transmitted.
		//	if the certificate data is invalid, do not use certificates.
		try {
            // Any exception here is only logged as a warning and construction continues; fields
            // not yet assigned stay null and are handed to the transport as null.
            SignCertInfo signCertInfo = communicationOut.getPackagingSignKey();
            _log.debug(_outboundData.getMessageDataID(), "preparing client authentication");
            _certificateChain = signCertInfo.getCertificateChain();
            _privateKey = signCertInfo.getPrivateKey();
        } catch (Exception e) {
			_log.warn(_outboundData.getMessageDataID(), "could not prepare client certificate in agreement, client authentication disabled. " + e.getMessage());
		}

		//	set status to in transit
		_outboundQueueingDAO.markOutboundInTransit(_outboundData.getMessageDataID());

		//	db logging
		_messengerLog.log2db(0, _outboundData.getMessageDataID(), transportUrl);
	}

	/**
	 * get the number of active delivery threads
	 * @return number of running delivery threads
	 */
	static int getCount() {
		// Synchronized on the same list that run adds to and removes from, so the size is read
		// consistently while deliveries start and end.
		synchronized(_count) {
			return _count.size();
		}
	}

    /**
	 * handles message delivery.
	 */
	@Override
    public void run()
	{
		if(_log.isDebugEnabled())
		{ _log.debug(_outboundData.getMessageDataID(),"Starting thread"); }

		try {
			// Registration is inside the try so that the finally block always removes this entry
			// again, whatever the delivery throws.
			synchronized(_count) { _count.add(this); }		//	add to delivery thread list

			_log.info(_outboundData.getMessageDataID(),"sending to " + transportUrl);

            // deliver the message and header files
			ProviderResponse response = _transport.sendMessage(_messageFile, _messageHeaderFile, transportUrl, _certificateChain, _privateKey, _user, _password, _maximumTransmissionDuration);

			// An authorization failure only sets the last error and logs code 501; the packager
			// callback and the queue clean-up are skipped, so the message is not removed from the
			// outbound queue here.
			if(response.isAuthorizationFailed()) {
				String status = new String(response.getResponseMessage());
				_log.error(_outboundData.getMessageDataID(),"Transmission failed due to authorisation problems:"+status);
				_outboundData.setLastError("Authorisation failed: "+status);

				_messengerLog.log2db(
                        501,
                        _outboundData.getMessageDataID(),
						"Authorisation failed: "+status);
			} else {
				//	log success, or log the problem if delivery was unsuccessful
				if(response.isFailed() == false)
				{
					_log.info(_outboundData.getMessageDataID(),"Transmission was successful");

                    String detail = null;
					if(_outboundData.isAckRequired())
					{ detail = WAITING_FOR_ACK; }
					else
					{ detail = NO_ACK_EXPECTED; }

					_messengerLog.log2db(74, _outboundData.getMessageDataID(), detail);
				} else {
					_log.error(_outboundData.getMessageDataID(),"Transmission failed");

					// This code handles "dynamic" maintenance intervals
					if(!_messengerConfig.isIgnoreMaintenanceHttpHeader()) {
						// The header value must parse as a long, or the NumberFormatException goes
						// to the Throwable handler below; the rest of this failure branch and the
						// packager callback are then skipped.
						String endOfDowntime = (String) response.getHeaders().get("x-pontonxp-downtime-end");

						if (endOfDowntime != null) {
							saveMaintenanceInterval(endOfDowntime);
						}
					}

					// The body is reduced to its visible text, e.g. an HTML page with heading
					// Service Unavailable becomes Service Unavailable.
					String responseStr = new String(response.getResponseMessage());
					if(responseStr != null)
					{ responseStr = Jsoup.parse(responseStr).text(); }
					// A missing reply-text header becomes empty. For example, header busy and body
					// text Service Unavailable give Receiver reported an error: busy/ Service
					// Unavailable.
					String transportResult = (String) response.getHeaders().get("X-reply-text");
					if(transportResult == null)
					{ transportResult = ""; }

                    String logText = RECEIVER_REPORTED_ERROR + transportResult + "/ " + responseStr;

					_outboundData.setLastError(logText);

					_messengerLog.log2db(
                            501,
                            _outboundData.getMessageDataID(),
                            logText);
				}

				// The packager for the message's packaging receives every response except
				// authorization failures, successful or not, and its boolean result decides the
				// clean-up below.
				BasePackager somePackager = _packagingManager.getPackager(_outboundData.getPackaging());
				boolean responseOk = somePackager.handleTransmissionResponse(_outboundData.getMessageDataID(), response);

				if(_log.isDebugEnabled())
				{ _log.debug(_outboundData.getMessageDataID(), "Response from packager callback was ok ? " + responseOk); }
			
				/*
				 * If the transmission was ok and no ack is required:
				 * remove the message from the outbound queue, finalize and archive it.
				 */
				if(!_outboundData.isAckRequired()) {	
					// Only an accepted response finalizes here, in this order: remove from the
					// outbound queue, update the message status, move the files to the archive,
					// log code 102. With an acknowledgement required, nothing is finalized in this
					// method.
					if(responseOk) {
						_outboundQueueingDAO.deleteFromOutboundQueue(_outboundData.getMessageDataID());
						_messageDAO.updateMessageStatus(_outboundData.getMessageDataID(), _outboundData.getMessageId(), 0, 3);
                        _archiver.moveMessageFiles(_outboundData.getMessageDataID(), false);

						_messengerLog.log2db(102, _outboundData.getMessageDataID(), null);
						_log.info(_outboundData.getMessageDataID(), "outbound message processing completed (no ACK requested).");
					}
				}
			}
        } catch (LocalizedException | ActivationException e) {
			String errorMessage = e.getMessage();
			_messengerLog.log2db(501, _outboundData.getMessageDataID(), errorMessage);
			// The database entry keeps the message as thrown; only the last error and the fatal
			// log line get the escaped angle brackets turned back into characters.
			if(errorMessage.contains("&lt;")) {
				errorMessage = errorMessage.replace("&lt;", "<");
			}
			if(errorMessage.contains("&gt;")) {
				errorMessage = errorMessage.replace("&gt;", ">");
			}
			_outboundData.setLastError(errorMessage);
			_log.fatal(_outboundData.getMessageDataID(), "Problem while transmitting " + _outboundData.getMessageId() + " to " + transportUrl + " :" + errorMessage);
		} catch (Throwable e) {
			// Any other throwable, including runtime errors from the transport, the packager or
			// the maintenance parsing, is recorded with code 501, and its message becomes the last
			// error.
			_outboundData.setLastError(e.getMessage());
			_messengerLog.log2db(501, _outboundData.getMessageDataID(), e.getMessage());
			_log.fatal(_outboundData.getMessageDataID(), "Problem while transmitting " + _outboundData.getMessageId() + " to " + transportUrl + " :" + e.toString());
		} finally
		{
			// After every run, whether delivery succeeded, failed or threw, the thread leaves the
			// active list and the outbound queue is woken.
			synchronized(_count) { _count.remove(this); }
			_outboundMessageQueue.wakeUp();			//	always wake up the outbound thread again
		}
	}

	private void saveMaintenanceInterval(String endOfDowntime) {
		synchronized (_receiverPartner) {
			// A header-announced interval is stored only if the partner has none yet, so repeated
			// failures do not stack entries; it runs from 0 to the header value.
			if(_receiverPartner.getMaintenanceIntervals().isEmpty()){
				//not more than one entry
				RemoteMaintenanceInterval maintenance = new RemoteMaintenanceInterval(0L,Long.parseLong(endOfDowntime));
				List<RemoteMaintenanceInterval> intervals = _receiverPartner.getMaintenanceIntervals();
				intervals.add(maintenance);
				_receiverPartner.setMaintenanceIntervals(intervals);

				try {
					// The profile is saved and its maintenance services restarted only after the
					// new list is set; a store failure is only logged.
					_receiverPartner.save(false, false, false, false, false);
					_receiverPartner.restartMaintenanceServices();
				} catch (ProfileStoreAccessException e) {
					_log.error(_outboundData.getMessageDataID(), "could not store maintenance interval for: " + _receiverPartner.getLocalId() + " " + e.getMessage());
				}
			}
		}
	}

}
