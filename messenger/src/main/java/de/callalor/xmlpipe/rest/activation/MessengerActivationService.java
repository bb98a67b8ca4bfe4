/*
 * Connects the REST layer to the activation manager. It assembles the state DTO from the manager
 * and the activation control, recognizes and installs activation certificates, and produces
 * encrypted activation requests. To install, it reads the private key from the product
 * identification, has the factory build an Activation from that key and the certificate, and
 * passes the result with the product state checker to the manager's import.
 */
package de.callalor.xmlpipe.rest.activation;

import de.seldadex.activation.ActivationException;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.activation.util.ActivationRequestUtil;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import java.security.PrivateKey;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class MessengerActivationService
{
    private final MessengerActivation messengerActivationManager;

    private final IProductStateChecker productStateChecker;

    private final IRequestExtensionBuilder requestExtensionBuilder;

    private final ActivationFactory activationFactory;

    private final ActivationControl activationControl;

    public MessengerActivationService(final MessengerActivation messengerActivationManager,
                                      final IProductStateChecker productStateChecker,
                                      final IRequestExtensionBuilder requestExtensionBuilder,
                                      ActivationFactory activationFactory, ActivationControl activationControl)
    {
        this.messengerActivationManager = messengerActivationManager;
        this.productStateChecker = productStateChecker;
        this.requestExtensionBuilder = requestExtensionBuilder;
        this.activationFactory = activationFactory;
        this.activationControl = activationControl;
    }

    public MessengerActivationDto getMessengerActivation()
        throws ActivationException
    {
        // Each call queries the manager and the control anew. isActive is consulted twice: once
        // for the flag, and once to choose between the manager's days left and -1.
        return new MessengerActivationDto()
            .setLicenseName(messengerActivationManager.getCompanyName())
            .setTrial(messengerActivationManager.isTrialVersion())
            .setActivated(activationControl.isActive())
            .setDaysLeft(activationControl.isActive() ? messengerActivationManager.getDaysLeft() : -1)
            .setGracePeriod(messengerActivationManager.calculateGracePeriod())
            .setCluster(messengerActivationManager.isClusterModeEnabled())
            .setEbxml2(messengerActivationManager.isEbXML2MessagingEnabled())
            .setAs123(messengerActivationManager.isASxMessagingEnabled())
            .setAs4(messengerActivationManager.isAS4MessagingEnabled())
            .setAs4EC(messengerActivationManager.isAS4EllipticCurveEnabled())
            .setPlain(messengerActivationManager.isPlainMessagingEnabled())
            .setMaximumLocalPartners(messengerActivationManager.getLocalProfilesMaxSize())
            .setMaximumRemotePartners(messengerActivationManager.getRemoteProfilesMaxSize())
            .setLicenseSerialNumber(messengerActivationManager.getLicenseSerialNumber());
    }

    public void installActivation(final String activationCertificateString)
        throws ActivationException
    {
        // Rechecks the markers itself, so a non-activation string returns without any action and
        // without an exception.
        if(isValidActivation(activationCertificateString))
        {
            // The key comes from this product's identification and is handed to the factory
            // together with the certificate text.
            final PrivateKey key = messengerActivationManager.getProductIdentification().getPrivateKey();
            messengerActivationManager.importActivation(productStateChecker, activationFactory.createActivation(activationCertificateString, key));
        }
    }

    /**
     * A format check only. It is true when the trimmed text starts with the BEGIN ACTIVATION line
     * and ends with the END ACTIVATION line, and the content between them is not inspected. Null,
     * empty or whitespace-only input yields false.
     */
    public boolean isValidActivation(final String activation)
    {
        if(StringUtils.isNotBlank(activation))
        {
            // Trimming both the input and the markers makes surrounding whitespace and the
            // markers' newlines irrelevant. For example, "  -----BEGIN
            // ACTIVATION-----\r\nx\r\n-----END ACTIVATION-----  " passes.
            return activation.trim().startsWith("-----BEGIN ACTIVATION-----\n".trim())
                   && activation.trim().endsWith("\n-----END ACTIVATION-----\n".trim());
        }
        else
        {
            return false;
        }
    }

    public ActivationOrLicenseDto updateActivationRequest()
        throws ActivationException
    {
        // The steps run in order: the manager generates a request using the extension builder, the
        // util encrypts it and then Base64-encodes it, and the resulting text becomes the DTO's
        // data.
        return new ActivationOrLicenseDto()
            .setData(ActivationRequestUtil.encodeBase64(ActivationRequestUtil.encryptActivationRequest(messengerActivationManager.generateActivationRequest(requestExtensionBuilder))));
    }

}
