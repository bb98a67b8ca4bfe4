/*
 * Records numbered message events in two ways. Each call to log2db writes to the message log table
 * through MessageLogDAO, subject to the errors-only setting, and then forwards the same code and
 * text to every LogChannel registered for that code. Channels are built at startup by init from
 * the notification receivers in MessengerConfig: one mail channel per receiver, registered under
 * each of its event codes in a shared map. reinitLogChannels clears that map and rebuilds it, and
 * registerLogChannel lets further channels be added. log2dbWithHref wraps the text in an HTML link
 * to a message detail page before logging.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.NotificationReceiver;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.LogChannel;
import de.seldadex.xmlpipe.messenger.database.LogChannelMail;
import de.seldadex.xmlpipe.messenger.database.LogException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessengerLog extends BaseDAO {
    private static final String HREF_END = "</a>";
    private static final String HREF_MIDDLE = "'>";
	private static final String HREF_START = "<a href='MessageMonitorDetail.do?messageid=";
	private static final String HREF_START_CONT = "&messagedataid=";
	private static final String HREF_INBOUND = "&inbound=";


    /**
     * Maps a message code to the channels notified for it; a code with no entry means log has
     * nothing to notify.
     */
    private final Map<Integer, List<LogChannel>> _logChannels = new HashMap<>();
	private final boolean _logOnlyErrors;

	private final MessengerConfig _messengerConfig;

	private final MessageLogDAO _messageLogDAO;
	private final MessageDAO _messageDAO;
	private final EMailNotification _emailNotification;

    public MessengerLog(final MessengerConfig messengerConfig,
						MessageLogDAO messageLogDAO,
						MessageDAO messageDAO,
						EMailNotification emailNotification,
						HibernateSessionFactory hibernateSessionFactory) {
		super(hibernateSessionFactory);
		_messengerConfig = messengerConfig;
        _messageLogDAO = messageLogDAO;
		_messageDAO = messageDAO;
		_emailNotification = emailNotification;
		// If the setting cannot be read, false is kept, so every code is written to the database.
		boolean logOnlyErrors = false;

        try {
            logOnlyErrors = _messengerConfig.isDetailLogOnlyErrors();
        } catch (JAXBException e) {
            // use default
        }

		_logOnlyErrors = logOnlyErrors;
	}

    @PostConstruct
    public void init() throws Exception {
        initLogChannels();
    }

    public void reinitLogChannels() {
        // Because the map is cleared first, a configuration that can no longer be read leaves no
        // channels at all rather than the previous ones.
        resetLogChannels();

        try {
            initLogChannels();
        } catch (Exception e) {
            _log.error("Could not reinitialze log channels: " + e.toString());
        }
    }

    private void initLogChannels() throws Exception {
        List<NotificationReceiver> notificationReceivers;

        try {
            notificationReceivers = _messengerConfig.getNotificationReceivers();
        } catch (JAXBException e) {
            String msg = e.getMessage();
            msg = msg != null && !msg.isEmpty() ? ": " + msg : ".";
            msg = "Could not read notification receivers from messenger configuration" + msg;
            _log.error("Could not set up Log Channels:{}", msg);

            throw e;
        }

        for (NotificationReceiver notificationReceiver : notificationReceivers) {
            final LogChannelMail logChannel = new LogChannelMail(notificationReceiver.getEmail(),
                    notificationReceiver.isWithAttachement(),
                    notificationReceiver.getSubjectElements());
            logChannel.setEMailNotification(_emailNotification);
            // The channel gets a supplier rather than an entity manager, so it can open a fresh
            // one whenever it logs.
            logChannel.setEntityManagerSupplier(this::createNewEntityManager);

            // One channel object is shared by all events of a receiver. A receiver listed under
            // three codes appears in three lists as the same instance.
            for (final int event : notificationReceiver.getEvents()) {
                registerLogChannel(logChannel, event);
            }
        }

        _log.info("Log Channel setup completed");
    }

    public void registerLogChannel(final LogChannel logChannel, final int messageCode) {
        final Integer key = messageCode;

        List<LogChannel> channels = _logChannels.get(key);

        if (channels == null) {
            channels = new ArrayList<>();
        }

        // contains uses LogChannel.equals, so the check is per code; the same channel may still
        // sit under other codes.
        if (channels.contains(logChannel)) {
            return; // avoid duplicates
        }

        channels.add(logChannel);

        // Putting the list back is what stores a newly created list; for an existing list it just
        // replaces the entry with itself.
        _logChannels.put(key, channels);
    }

    public void resetLogChannels() {
        _logChannels.clear();
    }

    private boolean log(final int messageCode, final long messageDataID, final String description) throws LogException {
        boolean result = false;
        MessageInfo info = null;
        List<LogChannel> channels = _logChannels.get(messageCode);

        if (channels != null) {
            try {
                // Message details are looked up only when some channel wants this code. A failed
                // lookup leaves info null, and the channels are still called with it.
                info = _messageDAO.getMessageInfo(messageDataID);
            } catch (Exception e) {
                // do nothing
            }

            for (LogChannel channel : channels) {
               channel.log(messageCode, info, description);
                // The result becomes true once any channel has been called; it stays false when no
                // channel is registered for the code.
                result = true;
            }
        }

        return result;
    }

    public void log2dbWithHref(final int logId, final long messageDataID, final String text,
							   final String hrefMessageId, final long hrefMessageDataId, final boolean inbound) {
		// For hrefMessageId "a b", inbound true, hrefMessageDataId 42 and text "X", the logged
		// description is <a
		// href='MessageMonitorDetail.do?messageid=a+b&inbound=true&messagedataid=42'>X</a>, since
		// URLEncoder turns the space into "+".
		String encodedMessageId = URLEncoder.encode(hrefMessageId, StandardCharsets.UTF_8);
		log2db(logId, messageDataID, HREF_START + encodedMessageId + HREF_INBOUND + inbound + HREF_START_CONT
				+ hrefMessageDataId + HREF_MIDDLE + text + HREF_END);
	}
    public void log2db(final int messageCode, final long messageDataID, final String description) {
        if (!_logOnlyErrors || messageCode >= 500) {
            // when only errors are to be logged, codes below 500 are skipped
            _messageLogDAO.log2db(messageCode, messageDataID, description);
        }

        // Channel delivery runs regardless of the errors-only setting, so a code below 500 can
        // still reach mail receivers. A LogException from a channel ends the loop in log and is
        // only written to the application log here.
        try {
            log(messageCode, messageDataID, description);
        } catch (LogException e) {
            _log.error("error on one log channel: {}", e.getMessage());
        }
    }

	public void deleteLogs(long databaseId) {
        try {
            // A DbException is logged and not rethrown, so callers cannot tell whether the rows
            // were deleted.
            _messageLogDAO.deleteFromMessageLog(databaseId);
        } catch (DbException e) {
			_log.error("error while deleting log messages for {}", databaseId);
        }
	}
}
