package de.seldadex.xmlpipe.messenger.filter.eda;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilter;
import de.seldadex.xmlpipe.messenger.filter.IFilterPlugin;
import de.seldadex.xmlpipe.uiconfig.UIConfig;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;

/**
 * Shared base of the EDA XML security filters. It holds the check for the /edaXmlSec pipeline
 * switch and the ".xmlsec" file extension.
 */
public abstract class AbstractXMLSecFilter extends BaseFilter<IFilterPlugin> {

    /**
     * The default file extension for the XML file (which holds the payload document) of XML encrypted/signed messages.
     */
    public static final String FILE_EXTENSION = ".xmlsec";

    /**
     * The pipeline option to control the XMLSec filters.
     */
    public static final String OPTION_PATH = "/edaXmlSec";

    /**
     * Processing directive name to specify the sender.
     */
    protected static final String PROCESSING_DIRECTIVE_EDA_SENDER = "EdaSender";

    /**
     * Processing directive name to specify the receiver.
     */
    protected static final String PROCESSING_DIRECTIVE_EDA_RECEIVER = "EdaReceiver";

    /**
     * Package-private, so only filters in this package can extend this class.
     */
    AbstractXMLSecFilter(final String filterName,
                         MessengerLog messengerLog,
                         UIConfig uiConfig,
                         ApplicationContext applicationContext) {
        super(filterName, messengerLog, uiConfig, applicationContext);
    }

    /**
     * Checks if this filter is enabled for this pipeline call
     *
     * @param xpMessage The XpMessage to check
     * @return return true if the XMLSec encryption/decryption should be performed
     */
    protected boolean isEnabled(final XpMessage xpMessage) {
        if (xpMessage == null) {
            return false;
        }

        // The option is looked up for the message's schema location, so it can be set differently
        // per document type.
        try {
            String optionValue = xpMessage.getCommunication().getPipelineOptionValueForMessage(OPTION_PATH, xpMessage
                    .getSchemaLocation());
            if (StringUtils.isBlank(optionValue)) {
                // Filter just goes through and returns.
                return false;
            }
            // Boolean.valueOf returns true only for "true" in any letter case, so values such as
            // "yes" or "1" leave the filter disabled.
            if (!Boolean.valueOf(optionValue)) {
                return false;
            }

            // Even with the option on, a message without a current content file has nothing to
            // process and passes through.
            if (xpMessage.getCurrentContentReference() != null) {
                return true;
            }

            if (getLogger().isDebugEnabled()) {
                getLogger().debug("No XML payload found.");
            }
            return false;

        } catch (OptionNotFoundException ex) {
            // In this case, no pipeline option is defined
            // Filter just goes through and returns.
            return false;
        }
    }

    @Override
    protected String getDefaultExtension() {
        return FILE_EXTENSION;
    }
}
