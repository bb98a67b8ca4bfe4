/*
 * Decrypts an incoming message by reading the /Encryption pipeline option for the message's schema
 * from its communication. It then hands the message to the first IDecrypter plugin whose option
 * value matches that option. A missing or empty option means nothing is done, and an option that
 * no plugin matches raises error 15014.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.crypt.CryptException;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import org.springframework.context.ApplicationContext;

public class DecryptionFilter extends BaseFilter<IDecrypter> {
	
	public DecryptionFilter(MessengerLog loggingDB, UIConfig uiConfig,
			ApplicationContext applicationContext) {
		super("DecryptionFilter", loggingDB, uiConfig, applicationContext);
	}
	

	@Override
	protected Class<IDecrypter> getFilterPluginClass() {
		return IDecrypter.class;
	}

	@Override
	public void doFilter(final XpMessage message) throws CryptException, BaseFilterException {
		
		// This value is only logged; the plugin is chosen by the pipeline option below, not by
		// this directive.
		String encryption = message.getProcessingDirective("CryptoAlgorithm");

		if (getLogger().isDebugEnabled())
			getLogger().debug("EncryptionAlgorithm defined in processing directives is: {}", encryption);

		String cryptOption = null;
		
		try {
			// A missing option is swallowed and leaves cryptOption null, which counts as no
			// decryption.
			cryptOption = message.getCommunication().getPipelineOptionValueForMessage("/Encryption", message.getSchemaLocation());
		} catch (OptionNotFoundException e) {}
		
		if (cryptOption != null && cryptOption.length() > 0) {
			for (IFilterPlugin plugin : _plugins) {
				if (plugin.getOptionValue().equals(cryptOption)) {
					try {
						plugin.doFilter(message);
					} catch (BaseFilterException bfe) {
						if (bfe instanceof CryptException)
							throw ((CryptException) bfe);
						else
							throw bfe;
					}
					// Returning after the first match means only one plugin runs and the
					// unknown-option error below is skipped.
					return;
				}
			}
			throw new BaseFilterException(15014, new String[] { cryptOption }, "Unknown encryption option: '" + cryptOption + "'");
		} else		
			if (getLogger().isDebugEnabled())
				getLogger().debug("No encryption selected in agreement");
	}

	@Override
	public UIOption[] getUIOptions() {
		return new UIOption[0];
	}

}
