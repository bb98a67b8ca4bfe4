/*
 * Defines how the messenger talks to one adapter: health and status queries, notices when
 * partners, agreements or partner certificates are added, changed or removed, and delivery of an
 * inbound message. The two longer sendInboundDocument overloads fall back by default toward the
 * two-argument form and drop their extra arguments. An implementation therefore overrides them
 * only when it uses the callback or the beforeDelivery runnable.
 */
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

    void partnerAdded(String internalId, String displayName, boolean isLocal) throws AdapterAccessException;

    void partnerModifed(String internalId, String oldInternalId, String displayName, boolean isLocal) throws AdapterAccessException;

    void partnerDeleted(String internalId, String displayName, boolean isLocal) throws AdapterAccessException;

    void agreementAdded(String localPartnerId, String remotePartnerId) throws AdapterAccessException;

    void agreementModified(String localPartnerId, String remotePartnerId) throws AdapterAccessException;

    void agreementDeleted(String localPartnerId, String remotePartnerId) throws AdapterAccessException;

    /**
     * Core delivery method that both default overloads end up calling unless an implementation
     * overrides them.
     */
    MessageResult sendInboundDocument(XpInboundMessage xpInboundMessage, File workInboundFolder) throws AdapterAccessException, BackEndMessageException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException;

    default MessageResult sendInboundDocument(
            final XpInboundMessage xpInboundMessage,
            final File workInboundFolder,
            final InboundDeliveryCallback deliveryCallback)
            throws AdapterAccessException, BackEndMessageException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException
    {
        // The default ignores deliveryCallback.
        return sendInboundDocument(xpInboundMessage, workInboundFolder);
    }

    default MessageResult sendInboundDocument(
            final XpInboundMessage xpInboundMessage,
            final File workInboundFolder,
            final InboundDeliveryCallback deliveryCallback,
            final Runnable beforeDelivery)
            throws AdapterAccessException, BackEndMessageException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException
    {
        // The default never runs beforeDelivery and delegates to the three-argument overload, so
        // an override of that one still takes effect here.
        return sendInboundDocument(xpInboundMessage, workInboundFolder, deliveryCallback);
    }

    /**
     * The certificate is typed as Object, so implementations must check and cast it themselves.
     */
    void partnerCertificateAdded(String internalId, Object x509Certificate, boolean isLocal) throws AdapterAccessException;

    void partnerCertificateDeleted(String internalId, Object x509Certificate, boolean isLocal) throws AdapterAccessException;
}
