/*
 * Signs a message by matching its configured "/sign" option value against each signer plugin's
 * option value and passing the message to the first plugin that matches. A message with no current
 * content, or with no sign option, passes through unchanged. A value that no plugin matches is
 * logged and thrown as an error. The class also builds the UI option descriptors: a list option
 * whose choices are the plugins' option values joined by commas, and two boolean options under the
 * PKCS7 key. The plugins come from the base class, which is typed to ISigner.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.sign.SignatureException;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.Iterator;

import org.springframework.context.ApplicationContext;

/**
 * 
 *         Class to handle the creation of signatures.
 */
public class SignatureCreationFilter extends BaseFilter<ISigner> {

  public static final String EBXML_ATTACHMENT_TYPE = "Signature";

  public static final String OLD_SIGNATURE_FILE_EXTENSION = ".sig";
  public static final String PKCS7_FILE_EXTENSION = ".p7s";
  public static final String RSA_FILE_EXTENSION = ".rsa";
  public static final String ECDSA_FILE_EXTENSION = ".ecdsa";
  public static final String SMIME_FILE_EXTENSION = ".p7smime";

  public static final String PROCESSING_VALUE_SIGN_ALGORITHM_RSA = "rsa";
  public static final String PROCESSING_VALUE_SIGN_ALGORITHM_ECDSA = "ecdsa";

  /**
   * The signer is chosen per message from this option path, and the two PKCS7 keys below are
   * nested under it.
   */
  public static final String OPTION_KEY_SIGN = "/sign";
  public static final String OPTION_KEY_PKCS7 = "/sign/PKCS7-signed-data";
  public static final String OPTION_KEY_PKCS7_CERTS = "/sign/PKCS7-signed-data/includeCerts";

  /**
   * Constructor
   * 
   * @param messengerLog
   *          an instance of {@link MessengerLog}
   * @param uiConfig
   *          an instance of {@link UIConfig}
   * @param applicationContext
   *          an instance of {@link ApplicationContext}
   */
  public SignatureCreationFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
    super("SignatureCreationFilter", messengerLog, uiConfig, applicationContext);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.seldadex.xmlpipe.messenger.filter.BaseFilter#getFilterPluginClass
   * ()
   */
  @Override
  protected Class<ISigner> getFilterPluginClass() {
    // Narrows the base filter's plugin type to signers, which matches the ISigner elements
    // iterated as _plugins below.
    return ISigner.class;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.seldadex.xmlpipe.messenger.filter.BaseFilter#doFilter(de.seldadex
   * .xmlpipe.message.XpMessage)
   */
  @Override
  public void doFilter(XpMessage message) throws SignatureException, BaseFilterException {
    // Without a current content reference there is nothing to sign, so the message goes on
    // untouched.
    if (message.getCurrentContentReference() == null) {
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("No XML payload to be compressed");
      }
      return;
    }
    String signStr = null;
    try {
      // The option is resolved for the message's schema location. A missing option is swallowed
      // here, so it ends up in the null-or-empty check below.
      signStr = message.getCommunication().getPipelineOptionValueForMessage(OPTION_KEY_SIGN, message.getSchemaLocation());
    } catch (OptionNotFoundException nfe) {
      // ignore this Exception
    }
    // A null or empty value means signing is not configured for this message, which is not treated
    // as an error.
    if (signStr == null || signStr.length() == 0) {
      if (getLogger().isDebugEnabled())
        getLogger().debug("No payload signing defined in agreement");
      return;
    }

    boolean pluginFound = false;
    // Matching uses exact, case-sensitive string equality. The first match signs and the loop
    // stops, so if two plugins report the same value, only the earlier one ever runs.
    for (ISigner plugin : _plugins) {
      if (!plugin.getOptionValue().equals(signStr))
        continue;
      pluginFound = true;
      if (getLogger().isDebugEnabled())
        getLogger().debug("Going to create the signature");
      plugin.doFilter(message);
      break;
    }
    // If sign is "foo" and the plugins report only "a" and "b", this branch logs code 502 against
    // the message's database and message ids, then throws error 19009 with "foo" as its parameter.
    if (!pluginFound) {
      getLogger().fatal("Unknown signature algorithm: '" + signStr + "'");
      messageLog(502, message.getDatabaseId(), message.getMessageId(), "Unknown signature algorithm: '" + signStr + "'");
      throw new BaseFilterException(19009, new String[] { signStr }, "Unknown signature algorithm: '" + signStr + "'");
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * de.seldadex.xmlpipe.messenger.filter.BaseFilter#getUIOptions()
   */
  @Override
  public UIOption[] getUIOptions() {
    // Joins plugin option values with commas and no trailing separator: plugins reporting "x" then
    // "y" give "x,y", and no plugins give an empty string.
    StringBuilder optionValues = new StringBuilder();
    for (Iterator<ISigner> it = _plugins.iterator(); it.hasNext();) {
      ISigner plugin = it.next();
      optionValues.append(plugin.getOptionValue());
      if (it.hasNext()) {
        optionValues.append(",");
      }
    }

    // The sign list defaults to the UI config value for /sign, falling back to "SHA1withRSA". Each
    // PKCS7 flag defaults to false unless UI config says otherwise, and Boolean.parseBoolean turns
    // anything but "true" (any case) into false.
    UIOption[] result = new UIOption[] {
        new UIOption("pipelineOption.filter.sign",
                     OPTION_KEY_SIGN,
                     "list",
                     optionValues.toString(),
                     "help_header_sign",
                     "pipelineOption.filter.sign",
                     "pipelineOption.agreement.help.filter.sign",
                     "pipelineOption.profile.help.filter.sign",
                     UIOption.BOTH_PARTNERS,
                     getDefaultValueFromUIConfig(OPTION_KEY_SIGN, "SHA1withRSA"),
                     "senderCertificate"),
        new UIOption("pipelineOption.filter.sign.pkcs7",
                     OPTION_KEY_PKCS7,
                     "boolean",
                     Boolean.TRUE.toString(),
                     "help_header_sign_pkcs7",
                     "pipelineOption.filter.sign.pkcs7",
                     "pipelineOption.agreement.help.filter.sign.pkcs7",
                     "pipelineOption.profile.help.filter.sign.pkcs7",
                     UIOption.NONE,
                     Boolean.parseBoolean(getDefaultValueFromUIConfig(OPTION_KEY_PKCS7, Boolean.toString(false)))),
        new UIOption("pipelineOption.filter.sign.pkcs7.includeCerts",
                     OPTION_KEY_PKCS7_CERTS,
                     "boolean",
                     Boolean.TRUE.toString(),
                     "help_header_sign_pkcs7_includeCerts",
                     "pipelineOption.filter.sign.pkcs7.includeCerts",
                     "pipelineOption.agreement.help.filter.sign.pkcs7.includeCerts",
                     "pipelineOption.profile.help.filter.sign.pkcs7.includeCerts",
                     UIOption.NONE,
                     Boolean.parseBoolean(getDefaultValueFromUIConfig(OPTION_KEY_PKCS7_CERTS, Boolean.toString(false)))) };
    return result;
  }
}
