/*
 * Runs an optional, externally supplied validator over message payloads. initFilter loads the
 * class named by the system property pontonxp.custom.validationclass and caches the message types
 * it declares. doFilter checks the per-message agreement option /customValidation and then calls
 * validate. validate hands the payload file to the validator only for a declared combination of
 * schema set, type and version, and turns a failed result into a ValidationException. Without a
 * loaded validator the filter does nothing.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.customvalidation.CustomValidationResult;
import de.seldadex.xmlpipe.messenger.filter.customvalidation.ICustomValidator;
import de.seldadex.xmlpipe.messenger.filter.customvalidation.ValidateableMessageType;
import de.seldadex.xmlpipe.messenger.filter.validate.ValidationException;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.List;

import org.springframework.context.ApplicationContext;

public class CustomValidationFilter extends BaseFilter<IFilterPlugin>
{
    public static final String OPTION_PATH = "/customValidation";

    /**
     * A single boolean agreement option at OPTION_PATH whose default value is the string "true";
     * doFilter reads it for each message.
     */
    private static final UIOption[] OPTIONS =
    {
            new UIOption("pipelineOption.filter.customValidation", OPTION_PATH, "boolean",
                    Boolean.TRUE.toString(), "help_header_customValidation",
                    "pipelineOption.filter.customValidation",
                    "pipelineOption.agreement.help.filter.customValidation",
                    "pipelineOption.profile.help.filter.customValidation", UIOption.NONE) };

    /**
     * Stays null unless initFilter loads and instantiates the class; doFilter treats null as the
     * signal to skip validation.
     */
    private ICustomValidator _customValidator;
    private List<ValidateableMessageType> _validatableMessages;

    public CustomValidationFilter(final MessengerLog messengerLog, final UIConfig uiConfig, ApplicationContext applicationContext)
    {
        super("ValidationFilter", messengerLog, uiConfig, applicationContext);
    }

    @Override
    protected Class<IFilterPlugin> getFilterPluginClass()
    {
        // no Plugins used
        return null;
    }

    @Override
    public void initFilter() throws BaseFilterException
    {
        super.initFilter();
        String validatorName = System
                .getProperty("pontonxp.custom.validationclass");
        if (validatorName != null)
        {
            try
            {
                // A class that does not implement ICustomValidator fails with ClassCastException
                // when the new instance is assigned; that, like a missing class or constructor, is
                // caught below and only logged, leaving _customValidator null.
                Class<ICustomValidator> validatorClass = (Class<ICustomValidator>) Class
                        .forName(validatorName);
                // Needs an accessible no-argument constructor; otherwise newInstance throws and
                // the catch below logs the error.
                _customValidator = validatorClass
                        .getDeclaredConstructor().newInstance();
                _validatableMessages = _customValidator
                        .getValidateableMessageTypes();
                getLogger().info("custom validator filter {} is activated.",
                        validatorName);
            }
            catch (Exception e)
            {
                getLogger().error(
                        "could not initialize custom validator filter '{}' :{}",
                        validatorName, e.toString());
            }
        }
        else
        {
            getLogger()
                    .debug("custom validator filter name is not set as system property 'pontonxp.custom.validationclass'");
        }
    }

    @Override
    public void doFilter(final XpMessage message) throws BaseFilterException
    {
        boolean validationEnabled = false;

        if (_customValidator == null)
        {
            return;
        }
        try
        {
            // Boolean.valueOf is true only for "true" in any letter case, so any other text or a
            // null option value disables validation for this message.
            validationEnabled = Boolean.valueOf(message.getCommunication()
                    .getPipelineOptionValueForMessage(OPTION_PATH,
                            message.getSchemaLocation()));
        }
        catch (OptionNotFoundException e)
        {
            // Is the default
        }
        if (validationEnabled)
        {
            validate(message);
        }
        else
        {
            if (getLogger().isDebugEnabled())
            {
                getLogger().debug("Custom validation is not activated in the agreement.");
            }
        }
    }

    /**
     * Validate the document in the content reference of the message.
     *
     * @param message
     *            with the content to validate.
     * @throws ValidationException
     *             only thrown if validation fails.
     */
    private void validate(final XpMessage message) throws ValidationException
    {
        // These message types of the "callalor" schema set are never handed to the validator.
        if ("callalor".equals(message.getSchemaSet()) && ("ACK".equals(message.getMessageType())
                                                        || "PING".equals(message.getMessageType())
                                                        || "PONG".equals(message.getMessageType())
                                                        || "CertUpdateRequest".equals(message.getMessageType())
                                                        || "CertUpdateResponse".equals(message.getMessageType())
                                                        || "StatusRequest".equals(message.getMessageType())
                                                        || "StatusResponse".equals(message.getMessageType())))
        {
            return;
        }
        if (message.getCurrentContentReference() == null)
        {
            if (getLogger().isDebugEnabled())
            {
                getLogger().debug("There is no payload, so we can not validate");
            }
            return;
        }
        boolean validateable = false;
        // A message qualifies when any one declared entry matches its schema set, message type and
        // version together.
        for (ValidateableMessageType type : _validatableMessages)
        {
            if (type.isSchemaSet(message.getSchemaSet())
                    && type.isMessageType(message.getMessageType())
                    && type.isMessageVersion(message.getMessageVersion()))
            {
                validateable = true;
                break;
            }
        }
        if (validateable)
        {
            // A fresh descriptor built from the message's own values is passed to the validator,
            // not the matching entry from the list.
            ValidateableMessageType messageType = new ValidateableMessageType(
                    message.getSchemaSet(), message.getMessageType(),
                    message.getMessageVersion());
            try
            {
                CustomValidationResult result = _customValidator
                        .doValidate(message.getCurrentContentReference(),
                                messageType, message.isInbound());
                // Logs code 508 with the validator name, then logs each result message as a
                // warning and under code 523, and joins them one per line into the exception text;
                // for example ["a","b"] gives "a\nb\n".
                if (!result.isSuccessful())
                {
                    messageLog(508, message.getDatabaseId(),
                            message.getMessageId(), _customValidator.getName());
                    StringBuilder sb = new StringBuilder();
                    for (String resultMessage : result.getMessages())
                    {
                        getLogger().warn(resultMessage);
                        sb.append(resultMessage);
                        sb.append('\n');
                        messageLog(
                                523,
                                message.getDatabaseId(),
                                message.getMessageId(), resultMessage);
                    }
                    throw new ValidationException(20000, sb.toString());
                }
                else
                {
                    // A successful validation is logged under code 61 with the validator's name.
                    messageLog(61, message.getDatabaseId(),
                            message.getMessageId(), _customValidator
                                    .getName());
                }
            }
            catch (ValidationException v)
            {
                // Rethrown explicitly so that the catch below, which only logs, does not swallow a
                // failed validation; any other exception lets the message pass.
                throw v;
            }
            catch (Exception e)
            {
                getLogger().error(
                        "unexpected error in custom validation filter: {}",
                        e.toString());
            }
        }
    }

    @Override
    public UIOption[] getUIOptions()
    {
        return OPTIONS;
    }
}
