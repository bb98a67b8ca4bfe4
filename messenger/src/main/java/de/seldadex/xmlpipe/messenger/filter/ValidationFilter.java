/*
 * Validates a message's payload when the "/validation" pipeline option for its schema location is
 * true. Control messages, messages without a payload and acknowledgements are skipped. initFilter
 * must run first: it loads the plugins through the base class and stores a fallback validator.
 * validate then passes the message to the first plugin that accepts the message's current content
 * type, or to that fallback if none does.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.validate.XmlValidator;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.Iterator;

import org.springframework.context.ApplicationContext;

/**
 * A filter which validates XML messages.
 */
public class ValidationFilter extends BaseFilter<XmlValidator> {

    /**
     * Path of the validation option.
     */
    public static final String OPTION_PATH = "/validation";

    /**
     * This single boolean option is the same array returned by both getUIOptions and the static
     * getOptions, so UI code and static callers see identical options.
     */
    private static final UIOption[] OPTIONS = { new UIOption("pipelineOption.filter.validation",
            OPTION_PATH, "boolean", Boolean.TRUE.toString(),
            "help_header_validation", "pipelineOption.filter.validation",
            "pipelineOption.agreement.help.filter.validation", "pipelineOption.profile.help.filter.validation",
            UIOption.NONE, true), };

    /**
     * A validator used to validate XML messages.
     */
    private XmlValidator _xmlValidator;

    /**
     * Constructor.
     * 
     * @param messengerLog
     *            the messenger logger.
     * @param config
     *            UIConfig status of UIFactory.
     * @param context
     *            application context to use for DI
     */
    public ValidationFilter(final MessengerLog messengerLog,
            final UIConfig config, final ApplicationContext context) {
        super("ValidationFilter", messengerLog, config, context);
    }

    @Override
    protected Class<XmlValidator> getFilterPluginClass() {
        return XmlValidator.class;
    }

    @Override
    public void initFilter() throws BaseFilterException {
        super.initFilter();

        // Every element is already typed XmlValidator, so the instanceof test only drops null
        // entries; the field ends up holding the last non-null plugin in the list.
        for (final XmlValidator plugin : _plugins) {
            if (plugin instanceof XmlValidator) {
                _xmlValidator = plugin;
            }
        }

        // Fails with code 15000 when no non-null plugin was loaded, because validate falls back to
        // this field and needs it set.
        if (_xmlValidator == null) {
            throw new BaseFilterException(15000,
                    "No XML Validator found.");
        }
    }

    @Override
    public void doFilter(final XpMessage message) throws BaseFilterException {
        // Starts false, so when the option lookup throws OptionNotFoundException, validation stays
        // off for this message.
        boolean validationEnabled = false;
        try {
            // parseBoolean yields true only for "true" in any letter case; any other value,
            // including null, leaves validation disabled.
            validationEnabled = Boolean.parseBoolean(
                    message.getCommunication().getPipelineOptionValueForMessage(OPTION_PATH,
                            message.getSchemaLocation()));
        } catch (OptionNotFoundException ex) {
            // Ignored: use default
        }

        boolean validateable = true;
        if (MessageTypeRecognitionFilter.isMessengerControlMessage(message)) {
            validateable = false;
        }

        // The payload check runs before the acknowledgement check, and both return without
        // validating whatever the option says.
        if (message.getCurrentContentReference() == null) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("There is no payload, so we can not validate");
            }
            return;
        }
        
        if (message.isAck()) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("Acknowledgments are not validated.");
            }
            return;
        }

        // Example: with the option set to "true", a PING message in the "callalor" set is not
        // validateable, so it reaches only the debug log below.
        if (validationEnabled && validateable) {
            validate(message);
            return;
        }

        if (getLogger().isDebugEnabled()) {
            getLogger().debug("Validation is not activated in the agreement.");
        }
    }

    private void validate(final XpMessage message) throws BaseFilterException {
        boolean pluginFound = false;

        // Loop through all validators.
        for (final Iterator<XmlValidator> i = _plugins.iterator();
                i.hasNext() && !pluginFound;) {
            final XmlValidator validator = i.next();

            // Until a plugin is found which accepts the
            // content type of the current message...
            for (int j = 0; j < validator.getAcceptedContentTypes().length
                    && !pluginFound; j++) {

                // The match ignores case, so an accepted type "text/XML" matches a content type of
                // "text/xml".
                if (validator.getAcceptedContentTypes()[j].equalsIgnoreCase(
                        message.getCurrentContentType())) {

                    // ... we can pass the message to the validator.
                    pluginFound = true;
                    validator.doFilter(message);
                }
            }
        }
        if (!pluginFound) {
            if (getLogger().isInfoEnabled()) {
                getLogger().info("No validation plugin found which is able "
                        + "to validate '{}' data. "
                        + "Trying to validate with the xml validator.",
                        message.getCurrentContentType());
            }

            // The fallback runs even when it was already tried in the loop above and did not
            // accept the content type.
            _xmlValidator.doFilter(message);
        }
    }

    /**
     * Getter for the UIOptions of this filter.
     * 
     * @return The UIOptions for this filter.
     */
    @Override
    public UIOption[] getUIOptions() {
        return OPTIONS;
    }

    /**
     * Getter for the options of this filter.
     * 
     * @return The options for this filter.
     */
    public static UIOption[] getOptions() {
        return OPTIONS;
    }
}
