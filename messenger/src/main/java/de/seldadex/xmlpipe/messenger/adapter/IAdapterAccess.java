package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;

import java.io.File;

/**
 * Implemented to connect adapter to messenger
 *
 */
public interface IAdapterAccess
{
    boolean isSelfCheckOk() throws AdapterAccessException;

    String getStatusMessage() throws AdapterAccessException;

    void partnerAdded(String transportProtocolID, String partner, boolean isLast) throws AdapterAccessException;

    void partnerModifed(String transportProtocolID, String partner, String partner1, boolean isLast) throws AdapterAccessException;

    void partnerDeleted(String transportProtocolID, String partner, boolean isLast) throws AdapterAccessException;

    void agreementAdded(String transportProtocolID, String agreementID) throws AdapterAccessException;

    void agreementModified(String transportProtocolID, String agreementID) throws AdapterAccessException;

    void agreementDeleted(String transportProtocolID, String agreementID) throws AdapterAccessException;

    /**
     * The one delivery method every implementation must provide; the overloads below fall back to
     * it.
     */
    MessageResult sendInboundDocument(XpInboundMessage xpInboundMessage, File inboundStreamsFile) throws AdapterAccessException, BackEndMessageException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException;

    /**
     * This default ignores the delivery callback and uses the two-argument form. Implementations
     * that deliver through the callback must override it.
     */
    default MessageResult sendInboundDocument(
            final XpInboundMessage xpInboundMessage,
            final File inboundStreamsFile,
            final InboundDeliveryCallback deliveryCallback)
            throws AdapterAccessException, BackEndMessageException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException
    {
        return sendInboundDocument(xpInboundMessage, inboundStreamsFile);
    }

    /**
     * This default never runs beforeDelivery; it only forwards to the three-argument form. The
     * runnable takes effect only where an implementation overrides this method.
     */
    default MessageResult sendInboundDocument(
            final XpInboundMessage xpInboundMessage,
            final File inboundStreamsFile,
            final InboundDeliveryCallback deliveryCallback,
            final Runnable beforeDelivery)
            throws AdapterAccessException, BackEndMessageException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException
    {
        return sendInboundDocument(xpInboundMessage, inboundStreamsFile, deliveryCallback);
    }

    void partnerCertificateAdded(String transportProtocolID, Object x509Certificate, boolean isLast) throws AdapterAccessException;

    void partnerCertificateDeleted(String transportProtocolID, Object x509Certificate, boolean isLast) throws AdapterAccessException;
}
