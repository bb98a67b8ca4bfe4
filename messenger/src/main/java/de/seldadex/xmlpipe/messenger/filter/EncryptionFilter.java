/*
 * Encrypts a message's current content with the ICrypter plugin selected by the /Encryption
 * pipeline option of the message's communication. If the ContentReceiverID processing directive is
 * set, doFilter consumes it and swaps in the communication from the agreement between the sender
 * and that receiver. That swapped communication is used only for choosing and running the plugin,
 * and the finally block puts the original one back. getUIOptions offers the option values of the
 * loaded plugins as a single list option.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.crypt.CryptException;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.Iterator;

import org.springframework.context.ApplicationContext;

public class EncryptionFilter extends BaseFilter<ICrypter> {

	public static final String SMIME_FILE_EXTENSION = ".p7m";
	public static final String ASN1_FILE_EXTENSION = ".asn1";

	public static final String OPTION_ID = "/Encryption";
	
	public static final String X_509 = "X.509";
	public static final String CRYPTED_CONTENT_TYPE = "application/pkcs7-mime";

	/**
	 * Used only to resolve the ContentReceiverID override to an agreement and its communication.
	 */
	private final Agreements _agreements;
	private final Profiles _profiles;

	public EncryptionFilter(Agreements agreements, Profiles profiles, MessengerLog loggingDB, UIConfig uiConfig,
			ApplicationContext applicationContext) {
		super("EncryptionFilter", loggingDB, uiConfig, applicationContext);
		_agreements = agreements;
		_profiles = profiles;
	}

	@Override
	protected Class<ICrypter> getFilterPluginClass() {
		return ICrypter.class;
	}

	@Override
	public void doFilter(final XpMessage message) throws CryptException,
			BaseFilterException {

		// Without a current content reference there is nothing to encrypt, so the message passes
		// through unchanged.
		if (message.getCurrentContentReference() == null) {
			if (getLogger().isDebugEnabled())
				getLogger().debug("No payload to be crypted");
			return;
		}

		// Saved before any override so the finally block can restore it whatever happens below.
		Communication originalCommunication = message.getCommunication();
		try {
			/* Alternatively take the content receiver from the processing directives */
			String contentReceiverId = message.getProcessingDirective("ContentReceiverID");
			if (contentReceiverId != null) {
				// Removing the directive consumes it here, so it does not stay on the message
				// after this filter.
				message.removeProcessingDirective("ContentReceiverID");
				getLogger().info("overriding content receiver with id '{}'.", contentReceiverId);
				/* Find agreement for receiver and sender and extract the Communication which should be used for encryption */

				String receiverId = null;
				try {
					// Maps the internal id to the profile's local id, which is then used for the
					// agreement lookup.
					receiverId = _profiles.getProfileForInternalId(contentReceiverId, true).getLocalId();
					Agreement agreement = _agreements.getAgreement(message.getSenderLocalId(), receiverId, true);
					getLogger().debug("Using the agreement between  '{}' and '{}' for encryption only.", message.getSenderLocalId(), receiverId);
					Communication newCommunication = agreement.getCommunication(message.getSenderLocalId(), receiverId);
					getLogger().debug("Using the communcation with sender '{}' and receiver '{}' for encryption only.",
							message.getSenderLocalId(), receiverId);
					message.setCommunication(newCommunication);
				} catch (AgreementNotFoundException e) {
					// Each of the three lookup failures is logged under code 507 and rethrown as a
					// CryptException with code -1. The message therefore fails instead of falling
					// back to the original communication.
					String error = "Agreement between '" + message.getSenderLocalId() + "' and '"
							+ receiverId + "' was not found.";
					messageLog(507, message.getDatabaseId(),
							message.getMessageId(), error);
					throw new CryptException(-1, error);
				} catch (AgreementException e) {
					String error = "Communcation with sender '" + message.getSenderLocalId() + "' and receiver '"
							+ receiverId + "' was not found.";
					messageLog(507, message.getDatabaseId(),
							message.getMessageId(), error);
					throw new CryptException(-1, error);
				} catch (ProfileException e) {
					String error = "no profile for content receiver '" + contentReceiverId + "' found.";
					messageLog(507, message.getDatabaseId(),
							message.getMessageId(), error);
					throw new CryptException(-1, error);
				}
			}
		
			String cryptOption = null;
			try {
				// The option is read after any override, so it comes from the content receiver's
				// communication when one was given. A missing option leaves it null.
				cryptOption = message.getCommunication()
						.getPipelineOptionValueForMessage(OPTION_ID, message.getSchemaLocation());
			} catch (OptionNotFoundException e) {}
			
			if (cryptOption != null && cryptOption.length() > 0) {
				boolean pluginFound = false;
				for (ICrypter plugin : _plugins) {
					if (plugin.getOptionValue().equals(cryptOption)) {
						try {
							pluginFound = true;
							plugin.doFilter(message);
						} catch (BaseFilterException bfe) {
							if (bfe instanceof CryptException)
								throw ((CryptException) bfe);
							else
								throw bfe;
						}
						// Only the first plugin with a matching option value runs.
						break;
					}
				}
				if (!pluginFound) {
						// Unlike a missing option, an unknown one is logged as fatal, written to
						// the message log under code 507, and fails the filter with error 15014.
						getLogger().fatal("Unknown encryption option: '{}'", cryptOption);
						messageLog(507, message.getDatabaseId(), message.getMessageId(), "Unknown encryption option: '"
								+ cryptOption + "'");
						throw new BaseFilterException(15014,
								new String[] { cryptOption },
								"Unknown encryption option: '" + cryptOption + "'");
				}
			} else
				if (getLogger().isDebugEnabled())
					getLogger().debug("No encryption selected in agreement");
		} finally {
			// Restores the communication on success and on every exception, so the override never
			// outlasts this call.
			message.setCommunication(originalCommunication);
		}
	}

	@Override
	public UIOption[] getUIOptions() {
		// Joins the option values with commas and no trailing comma; for example, plugins A and B
		// give "A,B", and no plugins give an empty string.
		StringBuilder optionValues = new StringBuilder();
		for (Iterator<ICrypter> iterator = _plugins.iterator(); iterator
				.hasNext();) {
			ICrypter plugin = iterator.next();
			optionValues.append(plugin.getOptionValue());
			if (iterator.hasNext())
				optionValues.append(",");
		}

		// Returns a single list option for /Encryption that applies to both partners. Its default
		// is looked up in the UI config with DES_EDE3_CBC passed along.
		return new UIOption[] { new UIOption("pipelineOption.filter.crypt",
				OPTION_ID, "list", optionValues.toString(),
				"hilfe_header_crypt",
				"pipelineOption.filter.crypt",
				"pipelineOption.agreement.help.filter.crypt",
				"pipelineOption.profile.help.filter.crypt",
				UIOption.BOTH_PARTNERS,
				getDefaultValueFromUIConfig(OPTION_ID,"DES_EDE3_CBC"),
				"receiverCertificate")};
	}
}
