/*
 * Checks the XML signature on an incoming secured payload, then decrypts it and swaps the
 * message's payload for the plain document. It runs only when isEnabled passes and an EdaSender
 * processing directive names the sending partner. The signature is checked against all
 * certificates in that partner's profile, and the signature element is then removed from the
 * in-memory Document. That same Document is then decrypted with every key of the receiver profile,
 * found by the communication's receiver local id. Signature failures are logged under 521 and
 * thrown as XmlSignatureException; decryption failures are logged under 542 and thrown as
 * XmlCryptException.
 */
package de.seldadex.xmlpipe.messenger.filter.eda;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.IFilterPlugin;
import de.seldadex.xmlpipe.messenger.util.XmlDecryptionResult;
import de.seldadex.xmlpipe.messenger.util.XmlEncryptionUtil;
import de.seldadex.xmlpipe.messenger.util.XmlSignatureUtil;
import de.seldadex.xmlpipe.messenger.util.XmlSignatureValidationResult;
import de.seldadex.xmlpipe.messenger.util.XmlUtil;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

/**
 * XMLSecInboundFilter.
 */
public class XMLSecInboundFilter extends AbstractXMLSecFilter {

  /**
   * Instance of XmlSignatureUtil for XML signature verification.
   */
  private final XmlSignatureUtil xmlSignatureUtil;

  /**
   * Instance of CertificateUtility.
   */
  private final CertificateUtility certificateUtility;

  /**
   * Instance of XmlEncryptionUtil.
   */
  private final XmlEncryptionUtil xmlEncryptionUtil;

  /**
   * Instance of Profiles.
   */
  private final Profiles profiles;


  /**
   * Creates an instance of XMLSecInboundFilter.
   * @param xmlSignatureUtil an instance XmlSignatureUtil
   * @param certificateUtility an instance CertificateUtility
   * @param xmlEncryptionUtil an instance XmlEncryptionUtil
   * @param profiles an instance Profiles
   * @param messengerLog an instance MessengerLog
   * @param uiConfig the UIConfig
   * @param applicationContext an instance ApplicationContext
   */
  public XMLSecInboundFilter(final XmlSignatureUtil xmlSignatureUtil,
                             final CertificateUtility certificateUtility,
                             final XmlEncryptionUtil xmlEncryptionUtil,
                             final Profiles profiles,
                             final MessengerLog messengerLog,
                             final UIConfig uiConfig,
                             final ApplicationContext applicationContext) {
    // The name passed here identifies this filter to BaseFilter.
    super("XMLSecInboundFilter", messengerLog, uiConfig, applicationContext);
    this.xmlSignatureUtil = xmlSignatureUtil;
    this.certificateUtility = certificateUtility;
    this.xmlEncryptionUtil = xmlEncryptionUtil;
    this.profiles = profiles;
  }

  @Override
  protected Class<IFilterPlugin> getFilterPluginClass() {
    return null;
  }

  @Override
  public void doFilter(final XpMessage xpMessage) throws BaseFilterException {
    // isEnabled is false for a null message, a missing, blank or non-true pipeline option, or a
    // message with no current content reference; the message then passes through untouched.
    if (!isEnabled(xpMessage)) {
      return;
    }

    // The sender id is used as a profile internal id; without it there are no certificates to
    // verify against, so the filter skips instead of failing.
    String endSenderId = xpMessage.getProcessingDirective(PROCESSING_DIRECTIVE_EDA_SENDER);
    if (endSenderId == null) {
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("The filter is skipped: EdaSender is not set.");
      }
      return;
    }

    getLogger().info("Upack message '{}' from the xmlSec (EDA) using the partner '{}'.", xpMessage.getMessageId(), endSenderId);

    // verifying the signature using the certificates of the EDA sender
    File xmlSecFile = xpMessage.getCurrentContentReference();
    Document document;
    try {

      // A null or empty result is thrown inside the try, so the catch below also logs it under 521
      // and wraps it in a new XmlSignatureException.
      Collection<X509Certificate> endSenderValidCerts = getSenderCertificates(endSenderId, xpMessage);
      if (endSenderValidCerts == null || endSenderValidCerts.size() == 0) {
        throw new XmlSignatureException(-1, "No certificate installed for sender: " + endSenderId);
      }

      // The Document is parsed once and shared with the decryption step; every failure path in
      // this try ends in a throw, so the second block only runs with document assigned.
      document = XmlUtil.getDocument(xmlSecFile);
      XmlSignatureValidationResult validationResult = xmlSignatureUtil.isSignatureValid(document, endSenderValidCerts);
      if (!validationResult.isValid()) {

        // Both the short error message and the full result text are logged, so the message log
        // shows what failed and the details of the check.
        messageLog(521, xpMessage.getDatabaseId(), xpMessage.getMessageId(), validationResult.getErrorMessage());
        messageLog(521, xpMessage.getDatabaseId(), xpMessage.getMessageId(), validationResult.toString());
        getLogger().error("XML Signature: {}", validationResult.getErrorMessage());
        getLogger().error("XML Signature: {}", validationResult.toString());

        // This throw is caught by the catch below, which logs 521 a second time and rethrows with
        // the "Error while verifying signature: " prefix.
        throw new XmlSignatureException(-1, validationResult.getErrorMessage());
      }
      else {
        // For a sender "P1" the prefix reads "(partner 'P1') ", used in both the log entry and the
        // info text.
        String usingPrefix = "(partner '" + endSenderId + "') ";
        String usingInfoText = certificateUtility.toUsingInfoText(validationResult.getCertificate(), usingPrefix + "used certificate");
        messageLog(72, xpMessage.getDatabaseId(), xpMessage.getMessageId(), usingInfoText);
        messageLog(72, xpMessage.getDatabaseId(), xpMessage.getMessageId(), validationResult.toString());
        if (getLogger().isDebugEnabled()) {
          getLogger().debug("XML Signature: {}", usingInfoText);
        }
        getLogger().info("XML Signature: {}. Message Signature successfully verified.", usingPrefix);
        getLogger().info("XML Signature: {}. {}", usingPrefix, validationResult.toString());

        // The signature element is dropped before decryption, so the decrypted file written later
        // no longer holds it.
        xmlSignatureUtil.deleteSignatureTag(document);
      }
    }
    catch (Exception e) {
      // A LocalizedException adds only its message; any other exception adds toString, which
      // includes the class name, e.g. "Error while verifying signature: java.io.IOException: x".
      String errorMSG = "Error while verifying signature: ";
      if (e instanceof LocalizedException) {
        errorMSG += e.getMessage();
      } else {
        errorMSG += e.toString();
      }
      messageLog(521, xpMessage.getDatabaseId(), xpMessage.getMessageId(), errorMSG);
      throw new XmlSignatureException(-1, errorMSG);
    }

    // after verifying signature: decrypting using the keys of the receiver
    try {
      // The receiver is found through the communication's receiver local id, not a processing
      // directive; the error text below shows getReceiverInternalId.
      List<SignCertInfo> receiverSignCertInfos = getReceiverSignCertInfos(xpMessage);
      if (receiverSignCertInfos == null || receiverSignCertInfos.size() == 0) {
        throw new XmlCryptException(-1, "No Certificate installed for receiver: " + xpMessage.getReceiverInternalId());
      }
      // All receiver keys go to decrypt; the result reports whether it decrypted, an error
      // message, and the certificate that was used.
      XmlDecryptionResult decryptionResult = xmlEncryptionUtil.decrypt(document, receiverSignCertInfos);
      if (!decryptionResult.isDecrypted()) {
        messageLog(542, xpMessage.getDatabaseId(), xpMessage.getMessageId(), decryptionResult.getErrorMessage());
        messageLog(542, xpMessage.getDatabaseId(), xpMessage.getMessageId(), decryptionResult.toString());
        getLogger().error("XML Encryption: {}", decryptionResult.getErrorMessage());
        getLogger().error("XML Encryption: {}", decryptionResult.toString());

        throw new XmlCryptException(-1, "Error while decrypting: " + decryptionResult.getErrorMessage());
      }
      else {
        String usingInfoText = certificateUtility.toUsingInfoText(decryptionResult.getCertificate());
        messageLog(91, xpMessage.getDatabaseId(), xpMessage.getMessageId(), usingInfoText);
        messageLog(91, xpMessage.getDatabaseId(), xpMessage.getMessageId(), decryptionResult.toString());
        getLogger().debug("XML Encryption: {}", usingInfoText);
        getLogger().info("XML Encryption: message is successfully decrypted.");
        getLogger().info("XML Encryption: {}", decryptionResult.toString());

        // The returned name is used for the decrypted file, which is written in the same directory
        // as the secured file.
        String payloadFilename = updateCurrentPayloadFilename(xpMessage, true);

        // save the decrypted document in file
        File xmlFile = new File(xmlSecFile.getParent(), payloadFilename);
        XmlUtil.writeDocument(xmlFile, document);
        // The content reference changes only after writeDocument returns, so a failed write leaves
        // the message pointing at the secured file.
        xpMessage.setCurrentContentReference(xmlFile);
        // Called with true after decryption; the outbound filter calls it with false before
        // encryption.
        updateProcessedOriginalFilename(xpMessage, true);
      }
    }
    catch (Exception e) {
      // Same error text scheme as the signature step, logged under 542 and thrown as
      // XmlCryptException.
      String errorMSG = "Error while decrypting: ";
      if (e instanceof LocalizedException) {
        errorMSG += e.getMessage();
      } else {
        errorMSG += e.toString();
      }
      messageLog(542, xpMessage.getDatabaseId(), xpMessage.getMessageId(), errorMSG);
      throw new XmlCryptException(-1, errorMSG);
    }
  }

  /**
   *  Finds all receiver keys using the LocalId of the receiver of the given message.
   * @param xpMessage an instance XpMessage
   * @return the list of certificates for decryption
   * @throws ProfileNotFoundException on error
   * @throws ProfileException on error
   */
  private List<SignCertInfo> getReceiverSignCertInfos(final XpMessage xpMessage) throws ProfileNotFoundException, ProfileException {
    String receiverLocalId = xpMessage.getCommunication().getReceiverLocalId();
    CppPartner receiver = profiles.getProfileForLocalId(receiverLocalId, true);
    // All keys of the profile are returned, so decryption can be tried with each of them.
    return receiver.getAllKeys();
  }

  /**
   * Returns the sender's certificates.
   * @param endSenderInternalId sender's InternalId
   * @param xpMessage an instance XpMessage
   * @return the sender's certificates
   * @throws ProfileNotFoundException on error
   * @throws ProfileException on error
   */
  private Collection<X509Certificate> getSenderCertificates(final String endSenderInternalId, final XpMessage xpMessage)
      throws ProfileNotFoundException, ProfileException {
    CppPartner endSender = profiles.getProfileForInternalId(endSenderInternalId, true);
    // Every certificate of the sender profile is a candidate for signature validation.
    return endSender.getAllCertificates();
  }


  /**
   * The shared OPTION_PATH switch is exposed only through XMLSecOutboundFilter's option list.
   */
  @Override
  public UIOption[] getUIOptions() {
    // No options
    return new UIOption[0];
  }

}
