package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.message.BackEndMessage;

import java.io.OutputStream;
import java.util.List;

/**
 * A messenger adapter provides a set of core functions to the outside
 * world. These core functions are defined by this interface.
 *
 */
public interface IMessengerCommunication {

    /**
     * Send an outbound document to the specified receiver.
     *
     * @param doc            Document to send.
     * @param adapterId      The ID of the adapter that sends the document.
     */
    MessageResult sendOutboundDocument(BackEndMessage doc, String adapterId)
            throws AdapterException;

    /**
     * Obtain a list of names which are configured in this adapter.
     * <p/>
     *
     * @return String array of partner IDs.
     */
    String[] getFullPartnerList()
            throws AdapterException;

    /**
     * Obtain a list of names which are handled locally.
     * <p/>
     *
     * @return String array of local partner IDs.
     */
    String[] getLocalPartnerList()
            throws AdapterException;

    /**
     * Obtain a list of names of remote partners.
     * <p/>
     *
     * @return String array of PartnerIDs.
     */
    String[] getRemotePartnerList()
            throws AdapterException;


    /**
     * Check if a partner exists with the specified name.
     * <p/>
     *
     * @param partnerId The name of the business partner to check.
     * @return <b>true</b> if the specified partner exists.
     */
    boolean partnerExists(String partnerId)
            throws AdapterException;

    /**
     * Sends a ping message to the endpoints of the specified receiver.
     *
     * @param sender   The sending partner.
     * @param receiver The partner receiving the ping message.
     * @param clientId Client identifier.
     * @return Message results. Entries will correspond to the receiver addresses.
     */
    List<MessageResult> pingPartnerEndpoints(String sender, String receiver, String clientId)
            throws AdapterException;

    /**
     * Sends a ping message from the sending partner to the partner.
     *
     * @param sender   The sending partner.
     * @param receiver The partner receiving the ping message.
     * @param adapterId The ID of the adapter that sends the ping message.
     * @return Messaging result.
     */
    MessageResult pingPartner(String sender, String receiver, String adapterId)
            throws AdapterException;

    /**
     * Sends a status request message using the sender and receiver as specified.
     * <p/>
     *
     * @param sender    The sending partner.
     * @param receiver  The receiving partner.
     * @param messageId The original message ID for which status is checked.
     * @param adapterId The ID of the adapter that sends the request.
     * @return Status of the message.
     */
    MessageResult sendStatusRequest(String sender, String receiver, String messageId, String adapterId)
            throws AdapterException;

    /**
     * Registers the specified adapter.
     * <p/>
     *
     * @param adapter The adapter to be registered.
     * @return Message result.
     */
    MessageResult registerAdapter(ISpecificAdapter adapter)
            throws AdapterException;

    /**
     * Unregisters the specified adapter.
     * <p/>
     *
     * @param name The name of the adapter to be unregistered.
     * @return Message result.
     */
    MessageResult unregisterAdapter(String name)
            throws AdapterException;

    /**
     * Archive a business message.
     * <p/>
     *
     * @param doc       The business message to be archived.
     * @param adapterId The ID of the adapter that archives the business message.
     * @return Message result.
     */
    MessageResult archiveDocument(BackEndMessage doc, String adapterId)
            throws AdapterException;

    /**
     * Writes the selected business message into an output stream as XML.
     * <p/>
     *
     * @param messageId Message id of the document that was archived.
     * @param out The output stream onto which this message is written.
     */
    void writeXmlDocumentTo(String messageId, OutputStream out)
            throws AdapterException;

    /**
     * Writes the selected business message into an output stream as HTML.
     * <p/>
     *
     * @param messageId Message id of the document that was archived.
     * @param out Output stream.
     */
    void writeHtmlDocumentTo(String messageId, OutputStream out)
            throws AdapterException;


    /**
     * Gets the name of this adapter.
     */
    String getName();

    /**
     * Reports the connected state of the generic adapter.
     *
     * @return <b>true</b> if the adapter is connected, <b>false</b> otherwise.
     */
    boolean isConnected();

    /**
     * Obtains the available schema sets between a sender and a receiver.
     *
     * @param from Sending entity.
     * @param to Receiving entity.
     * @return A list of available schema sets.
     */
    String[] getSchemaSets(String from, String to)
            throws AdapterException;

    /**
     * Send any type of data to a receiver.
     *
     * @param senderId          Identifier of the sender.
     * @param receiverId        Identifier of the receiver.
     * @param serviceIdentifier Identifier of the service.
     * @param data              Data wrapped into a byte array to be sent.
     * @param dataType          "Mimetype"-like identifier of the data type.
     * @param testMessage       If <code>true</code> declares the message to be a test message.
     * @return ChannelResult.
     */
    ChannelResult sendData(String senderId, String receiverId, String serviceIdentifier, byte[] data, String dataType, boolean testMessage) throws AdapterException;

    /**
     * Register a service.
     *
     * @param serviceIdentifier Unique identifier of this service.
     * @param serviceName Implementation defined name of the service.
     * @return ChannelResult.
     */
    ChannelResult registerService(String serviceIdentifier, String serviceName)
            throws AdapterException;

    /**
     * Unregister a service.
     * <p/>
     *
     * @param serviceIdentifier Unique identifier of this service.
     * @param serviceName Implementation defined name of the service.
     * @return ChannelResult.
     */
    ChannelResult unregisterService(String serviceIdentifier, String serviceName)
            throws AdapterException;

    /**
     * Query the list of services registered between sender and receiver.
     * <p/>
     *
     * @param senderId    Identifier of the sender.
     * @param receiverId  Identifier of the receiver.
     * @param filter Filter expression for the entries to be returned.
     * @return ChannelResult.
     */
    ChannelResult queryServiceList(String senderId, String receiverId, String filter)
            throws AdapterException;

    /**
     * Query the list of partner pairs for which agreements are currently in effect.
     * <p/>
     *
     * @return List of AgreementPartners entries.
     */
    AgreementPartners[] getAgreementPartnersList()
            throws AdapterException;

    /**
     * Sends a request for the submission status of a particular local message.
     *
     * @param messageId The original message ID for which status is checked.
     * @param adapterId The ID of the adapter that sends the request.
     * @return Status of the message.
     */
    StatusResult sendLocalStatusRequest(String messageId, String adapterId)
            throws AdapterException;
}
