/*
 * Verifies a message's signature by checking its processing directives against the verifier
 * plugins and then handing the message to the plugin that matches the pipeline's "/sign" option.
 * When both the SignatureAlgorithm and HashAlgorithm directives are present, the algorithm must be
 * "rsa" or "ecdsa" and some plugin must report that hash algorithm. Otherwise the mismatch is
 * logged with code 504 and a SignatureException is thrown. Only the first plugin whose option
 * value equals the sign option runs its own doFilter.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.sign.SignatureException;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import org.springframework.context.ApplicationContext;

public class SignatureVerificationFilter extends BaseFilter<ISignatureVerifier> {
    public SignatureVerificationFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        super("SignatureVerificationFilter", messengerLog, uiConfig, applicationContext);
    }

    @Override
    protected Class<ISignatureVerifier> getFilterPluginClass() {
        return ISignatureVerifier.class;
    }

    @Override
	public void doFilter(final XpMessage message) throws SignatureException, BaseFilterException {
        String signAlgorithm = message.getProcessingDirective("SignatureAlgorithm");
        String hashAlgorithm = message.getProcessingDirective("HashAlgorithm");


        getLogger().debug("SignatureAlgorithm in processing directives is: '{}' HashAlgorithm in processing directives is: '{}'", signAlgorithm, hashAlgorithm);

        // Stays null when no sign option is configured, so equals never matches below and no
        // verifier runs.
        String signOption = null;
        try {
            signOption = message.getCommunication().getPipelineOptionValueForMessage("/sign", message.getSchemaLocation());
        } catch (OptionNotFoundException onfe) {
            /* keine Signatur konfiguriert */
        }
		if (signAlgorithm != null && hashAlgorithm != null){
			boolean pluginFound = false;
			// Both branches compare only the hash algorithm, so either accepted algorithm passes
			// with any plugin reporting that hash.
			if ("rsa".equals(signAlgorithm)){
				for (ISignatureVerifier plugin : _plugins){
					if (plugin.getProcessingValueHashAlgorithm().equals(hashAlgorithm)){
						pluginFound = true;
						break;
					}
				}
			}

			if ("ecdsa".equals(signAlgorithm)){
				for (ISignatureVerifier plugin : _plugins){
					if (plugin.getProcessingValueHashAlgorithm().equals(hashAlgorithm)){
						pluginFound = true;
                        break;
					}
				}
			}
			if (!pluginFound){
				String errorMessage = "Different signature and hash algorithm used, than defined in agreement";
             	messageLog(504, message.getDatabaseId(), message.getMessageId(), errorMessage);
				throw new SignatureException(19012, errorMessage);

			}
		}

		getLogger().debug("Trying to verifing signature...");
        // Finde ein signVerifier Plugin, dessen Optionswert der konfigurierten Sign-Option entspricht
        for (ISignatureVerifier plugin : _plugins) {
            // break stops after the first plugin with this option value.
            if (plugin.getOptionValue().equals(signOption)) {
                plugin.doFilter(message);
                break;
            }
        }
	}
	
	@Override
	public UIOption[] getUIOptions() {
		// The filter offers no UI options, so an empty array is returned.
		return new UIOption[0];
	}
}
