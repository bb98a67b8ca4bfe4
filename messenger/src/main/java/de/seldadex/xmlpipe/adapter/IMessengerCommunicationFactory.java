package de.seldadex.xmlpipe.adapter;

import java.io.IOException;

/**
 * Builds IMessengerCommunication instances. A null adapter puts the tool in outbound-only mode.
 * The second overload adds the IP the messenger uses to connect back to the adapter.
 * usingDirectCommunication tells whether the returned implementation works without a remote pipe.
 */
public interface IMessengerCommunicationFactory {
    
    /**
     * Get an implementation of the adapter interface.
     *
     * @param adapter The specific adapter implementation, or null if the tool is operating in outbound-only mode.
     * @param messengerHost The Messenger host address
     * @param messengerPort The Messenger port
     * @param messengerPath The path on this Messenger server instance
     * @param logCategory the name used for log messages of this adapter
     * @param processingTimeout the time after which sending requests to the Messenger are aborted
     * @param serverPort the port the http server of the adapter listens on
     * @return IMessengerCommunication implementation of the adapter interface.
     * @throws AdapterException Exception contains the processing error.
     * @throws java.io.IOException if there are problems communicating with the messenger
     */
    public IMessengerCommunication getMessengerConnection(
            ISpecificAdapter adapter, String messengerHost, int messengerPort, String messengerPath, String logCategory,
            int processingTimeout,
            int serverPort )
            throws AdapterException, IOException;


    /**
     * Get an implementation of the adapter interface.   Additional parameter is the IP the
     * messenger uses to connect back to the adapter.
     *
     * @param adapter The specific adapter implementation, or null if the tool is operating in outbound-only mode.
     * @param messengerHost The Messenger host address
     * @param messengerPort The Messenger port
     * @param messengerPath The path on this Messenger server instance
     * @param logCategory the name used for log messages of this adapter
     * @param processingTimeout the time after which sending requests to the Messenger are aborted
     * @param serverPort the port the http server of the adapter listens on
     * @param adapterIP the ip to be used for the connection back to the adapter
     * @return IMessengerCommunication implementation of the adapter interface.
     * @throws AdapterException Exception contains the processing error.
     * @throws java.io.IOException if there are problems communicating with the messenger
     */
    public IMessengerCommunication getMessengerConnection(
            ISpecificAdapter adapter, String messengerHost, int messengerPort, String messengerPath, String logCategory,
            int processingTimeout,
            int serverPort, String adapterIP )
            throws AdapterException, IOException;


    /**
     *
     * @return a boolean indicating whether or not the IMessengerCommunication implementation
     * returned by this factory is direct (i.e. no remote pipe) or not.
     */
    public boolean usingDirectCommunication();
}
