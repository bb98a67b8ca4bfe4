/*
 * Secures an outgoing payload by encrypting its root element for the partner named in the
 * EdaReceiver directive, then signing the encrypted document. Encryption must come first, because
 * the inbound filter verifies the signature before it decrypts. The Document produced by
 * encryption is passed straight to signing, then written as the payload file name plus ".xmlsec"
 * and set as the message's content. The algorithms depend on the XML encryption version property:
 * "1.0" selects RSA_OAEP with AES_256, "1.1" selects RSA_OAEP_11 with AES_256_GCM. Encryption
 * failures are logged under 541 and thrown as XmlCryptException; signing failures are logged under
 * 521 and thrown as XmlSignatureException.
 */
package de.seldadex.xmlpipe.messenger.filter.eda;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.IFilterPlugin;
import de.seldadex.xmlpipe.messenger.util.XmlEncryptionUtil;
import de.seldadex.xmlpipe.messenger.util.XmlSignatureUtil;
import de.seldadex.xmlpipe.messenger.util.XmlUtil;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

/**
 * XMLSecOutboundFilter.
 */
public class XMLSecOutboundFilter extends AbstractXMLSecFilter {

  /**
   * DEFAULT_XMLENCRYPTION_VERSION
   */
  private static final String DEFAULT_XMLENCRYPTION_VERSION = "1.0";

  /**
   * PROPERTY_XMLENCRYPTION_VERSION
   */
  private static final String PROPERTY_XMLENCRYPTION_VERSION = "callalor.xmlencryption.version";

  /**
   * Property name to tell if XML sec should be skipped.
   */
  protected static final String PROCESSING_DIRECTIVE_EDASKIPXMLSECURITY = "EdaSkipXmlSecurity";

  /**
   * The option of the XMLSecFilter.
   */
  private static final UIOption[] OPTIONS = {
    new UIOption("pipelineOption.filter.xmlsec",
      OPTION_PATH,
      "boolean",
      Boolean.TRUE.toString(),
      "help_header_xmlsec",
      "pipelineOption.filter.xmlsec",
      "pipelineOption.agreement.help.filter.xmlsec",
      "pipelineOption.profile.help.filter.xmlsec",
      UIOption.BOTH_PARTNERS)};

  /**
   * An instance of Profiles.
   */
  private final Profiles profiles;

  /**
   * An instance of CertificateUtility.
   */
  private final CertificateUtility certificateUtility;

  /**
   * An instance of XmlSignatureUtil for XML signature.
   */
  private final XmlSignatureUtil xmlSignatureUtil;

  /**
   * An instance of XmlEncryptionUtil for XML encryption.
   */
  private final XmlEncryptionUtil xmlEncryptionUtil;

  /**
   * An instance of IMessengerProperties to retrieve XML encryption parameters.
   */
  private final IMessengerProperties messengerProperties;

  /**
   * An instance of PartnerCertificateManager.
   */
  private final PartnerCertificateManager partnerCertificateManager;


  /**
   * Creates an instance of XMLSecOutboundFilter.
   * @param profiles an instance Profiles
   * @param certificateUtility an instance CertificateUtility
   * @param xmlSignatureUtil an instance XmlSignatureUtil
   * @param xmlEncryptionUtil an instance XmlEncryptionUtil
   * @param messengerProperties an instance IMessengerProperties
   * @param partnerCertificateManager an instance PartnerCertificateManager
   * @param messengerLog an instance MessengerLog
   * @param uiConfig an instance UIConfig
   * @param applicationContext an instance ApplicationContext
   */
  public XMLSecOutboundFilter(final Profiles profiles,
                              final CertificateUtility certificateUtility,
                              final XmlSignatureUtil xmlSignatureUtil,
                              final XmlEncryptionUtil xmlEncryptionUtil,
                              final IMessengerProperties messengerProperties,
                              final PartnerCertificateManager partnerCertificateManager,
                              final MessengerLog messengerLog,
                              final UIConfig uiConfig,
                              final ApplicationContext applicationContext) {
    // The name passed here identifies this filter to BaseFilter.
    super("XMLSecOutboundFilter", messengerLog, uiConfig, applicationContext);
    this.profiles = profiles;
    this.certificateUtility = certificateUtility;
    this.xmlSignatureUtil = xmlSignatureUtil;
    this.xmlEncryptionUtil = xmlEncryptionUtil;
    this.messengerProperties = messengerProperties;
    this.partnerCertificateManager = partnerCertificateManager;
  }

  @Override
  protected Class<IFilterPlugin> getFilterPluginClass() {
    return null;
  }

  /**
   * Reads the version property on each call, defaulting to "1.0"; "1.0" gives RSA_OAEP, "1.1"
   * gives RSA_OAEP_11, and any other value, e.g. "2.0", throws a RuntimeException.
   */
  private XmlEncryptionUtil.XmlEncryptionType getSymmetricKeyEncryptionAlgorithm() {
    String version = messengerProperties.getProperty(PROPERTY_XMLENCRYPTION_VERSION, DEFAULT_XMLENCRYPTION_VERSION);
    if (DEFAULT_XMLENCRYPTION_VERSION.equals(version)) {
      return XmlEncryptionUtil.XmlEncryptionType.RSA_OAEP;
    }
    else if ("1.1".equals(version)) {
      return XmlEncryptionUtil.XmlEncryptionType.RSA_OAEP_11;
    }
    throw new RuntimeException("unsupported XML Encryption version configured in callalor-messenger.properties :" + version);
  }

  /**
   * Reads the same property as the key algorithm, so both always agree: "1.0" gives AES_256, "1.1"
   * gives AES_256_GCM, and any other value throws a RuntimeException.
   */
  private XmlEncryptionUtil.XmlEncryptionType getSymmetricDataEncryptionAlgorithm() {
    String version = messengerProperties.getProperty(PROPERTY_XMLENCRYPTION_VERSION, DEFAULT_XMLENCRYPTION_VERSION);
    if (DEFAULT_XMLENCRYPTION_VERSION.equals(version)) {
      return XmlEncryptionUtil.XmlEncryptionType.AES_256;
    }
    else if ("1.1".equals(version)) {
      return XmlEncryptionUtil.XmlEncryptionType.AES_256_GCM;
    }
    throw new RuntimeException("unsupported XML Encryption version configured in callalor-messenger.properties :" + version);
  }

  @Override
  public void doFilter(final XpMessage xpMessage) throws BaseFilterException {

    // The directive is read and then removed before the enabled check, so it affects only this
    // pass and is cleared even when the filter is disabled.
    String skipXmlSecurity = xpMessage.getProcessingDirective(PROCESSING_DIRECTIVE_EDASKIPXMLSECURITY);
    // clear the properties so that the signature is always computed
    xpMessage.removeProcessingDirective(PROCESSING_DIRECTIVE_EDASKIPXMLSECURITY);

    // After this check only a directive value of "true" in any case skips the filter, since
    // Boolean.parseBoolean returns false for anything else, e.g. "yes".
    if (!isEnabled(xpMessage)) {
      return;
    }

    // for some reason this Filter should not be used:
    if (skipXmlSecurity != null && Boolean.parseBoolean(skipXmlSecurity)) {
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("The filter is skipped: processing directive " + PROCESSING_DIRECTIVE_EDASKIPXMLSECURITY + " is set.");
      }
      return;
    }

    // The receiver id is used as a profile internal id; without it there is no certificate to
    // encrypt for, so the filter skips quietly.
    String endReceiverId = xpMessage.getProcessingDirective(PROCESSING_DIRECTIVE_EDA_RECEIVER);
    if (endReceiverId == null) {
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("The filter is skipped: EdaReceiver is not set.");
      }
      return;
    }

    getLogger().info("Creating xmlSec (EDA) for the message '{} using the partner '{}'.", xpMessage.getMessageId(), endReceiverId);

    // Called with false before encryption; the inbound filter calls it with true after decryption.
    updateProcessedOriginalFilename(xpMessage, false);

    // The output file name is derived from this file, so it is kept after the content reference is
    // replaced.
    File payload = xpMessage.getCurrentContentReference();
    Document edaDocument = null;

    try {
      // PartnerCertificateManager picks the certificate for this pipeline; a null result is thrown
      // inside the try, so it is logged under 541 like any other encryption failure.
      X509Certificate receiverCertificate = getReceiverCertificate(endReceiverId, xpMessage);
      if (receiverCertificate == null) {
        throw new XmlCryptException(-1, "No VALID certificate is installed for receiver: " + endReceiverId);
      }

      edaDocument = XmlUtil.getDocument(payload);
      // Both algorithm getters run here, so an unsupported version property raises a
      // RuntimeException that reaches the catch below.
      edaDocument = xmlEncryptionUtil.encrypt(edaDocument, edaDocument.getDocumentElement(),
        receiverCertificate, true, getSymmetricDataEncryptionAlgorithm(), getSymmetricKeyEncryptionAlgorithm());
      String usingPrefix = "(partner '" + endReceiverId + "') ";
      String usingInfoText = certificateUtility.toUsingInfoText(receiverCertificate, usingPrefix + "used certificate");
      messageLog(90, xpMessage.getDatabaseId(), xpMessage.getMessageId(), usingInfoText);
      // Logs the data encryption algorithm under 90, together with the certificate used.
      messageLog(90, xpMessage.getDatabaseId(), xpMessage.getMessageId(), xmlEncryptionUtil.encryptionTypeToString(getSymmetricDataEncryptionAlgorithm()));

      getLogger().debug("XML Enctryption: {}", usingInfoText);
      getLogger().info("XML Encryption: {}. Message is successfully encrypted.", usingPrefix);
      getLogger().info("XML Encryption: {}. {}", usingPrefix, xmlEncryptionUtil.encryptionTypeToString(getSymmetricDataEncryptionAlgorithm()));
    }
    catch (Exception e) {
      // The 541 entry uses the exception message for a LocalizedException and toString otherwise;
      // the text is then prefixed with "Error while encrypting: ".
      String errorMSG = "Error while encrypting: ";
      if (e instanceof LocalizedException) {
        messageLog(541, xpMessage.getDatabaseId(), xpMessage.getMessageId(), e.getMessage());
        errorMSG += e.getMessage();
      } else {
        messageLog(541, xpMessage.getDatabaseId(), xpMessage.getMessageId(), e.toString());
        errorMSG += e.toString();
      }
      getLogger().error("XML Encryption: {}", errorMSG);
      try {
        // Reading the algorithm again throws when the version property is unsupported; that case
        // is swallowed so the XmlCryptException below is still thrown.
        messageLog(541, xpMessage.getDatabaseId(), xpMessage.getMessageId(), xmlEncryptionUtil.encryptionTypeToString(getSymmetricDataEncryptionAlgorithm()));
      }
      catch (RuntimeException versionException) {
        // unsupported version: already reported in errorMSG
      }

      throw new XmlCryptException(-1, errorMSG);
    }

    // after encryption: signing using the Outbound EDA Sender
    try {
      // The signing key comes from the communication's processing sign key, not from a partner
      // profile.
      SignCertInfo senderSignCertInfo = getSenderSignCertInfo(xpMessage);
      if (senderSignCertInfo == null) {
        throw new XmlSignatureException(-1, "No VALID certificate is installed for sender: " + xpMessage.getSenderInternalId());
      }

      // The first chain entry is used as the signer certificate; an empty chain throws here and is
      // logged under 521 by the catch.
      X509Certificate senderCertificate = senderSignCertInfo.getCertificateChain()[0];
      PrivateKey senderPrivateKey = senderSignCertInfo.getPrivateKey();

      xmlSignatureUtil.sign(edaDocument, senderCertificate, senderPrivateKey);
      String usingInfoText = certificateUtility.toUsingInfoText(senderCertificate);
      messageLog(73, xpMessage.getDatabaseId(), xpMessage.getMessageId(), usingInfoText);
      getLogger().debug("XML Signature: " + usingInfoText);
      getLogger().info("XML Signature: message is successfully signed.");
      // save the encrypted and signed document in file
      File xmlSecFile = new File(payload.getParent(), payload.getName() + getDefaultExtension());
      // The file is written next to the payload with ".xmlsec" appended, e.g. "order.xml" becomes
      // "order.xml.xmlsec".
      XmlUtil.writeDocument(xmlSecFile, edaDocument);
      // The content reference changes only after the write succeeds, so a failed write leaves the
      // original payload in place.
      xpMessage.setCurrentContentReference(xmlSecFile);
    }
    catch (Exception e) {
      String errorMSG = "Error while signing: ";
      if (e instanceof LocalizedException) {
        errorMSG += e.getMessage();
      } else {
        errorMSG += e.toString();
      }
      messageLog(521, xpMessage.getDatabaseId(), xpMessage.getMessageId(), errorMSG);
      getLogger().error("XML Signature: {}", errorMSG);
      // The thrown message carries its own prefix in front of the logged text.
      throw new XmlSignatureException(-1, "XML Siganture: " + errorMSG);
    }
  }

  /**
   * The profile is looked up by internal id, and the certificate is then chosen for this
   * communication's pipeline id.
   */
  private X509Certificate getReceiverCertificate(final String receiverInternalId, final XpMessage xpMessage) throws Exception {
    CppPartner endReceiver = profiles.getProfileForInternalId(receiverInternalId, true);
    return partnerCertificateManager.getPipelineCertificate(endReceiver, xpMessage.getCommunication().getPipelineId());
  }

  private SignCertInfo getSenderSignCertInfo(final XpMessage xpMessage) throws Exception {
    return xpMessage.getCommunication().getProcessingSignKey();
  }

  @Override
  public UIOption[] getUIOptions() {
    // Exposes one boolean option at OPTION_PATH, defaulting to "true", for both partners; the
    // inbound filter reads the same path.
    return OPTIONS;
  }

}
