package de.seldadex.xmlpipe.adapter;

import java.io.IOException;

/**
 * Builds IMessengerCommunication instances. A null adapter puts the tool in outbound-only mode. A
 * port of 0 means no actual communication layer is present. A connectionTimeoutSeconds of zero
 * means the timeout is not used, and a negative value means no timeout at all. retries is the
 * number of connection retries to make. The second overload adds an optional extra string that the
 * implementation can pass along to its MessageToAdapter. usingDirectCommunication tells whether
 * the returned implementation works without a remote pipe.
 */
public interface IMessengerCommunicationFactory {
    
    /**
     * Get an implementation of the adapter interface.
     *
     * @param adapter The specific adapter implementation, or null if the tool is operating in outbound-only mode.
     * @param localAddress the address to connect to
     * @param port the port the communication layer is listening on, or 0 if no actual communication layer present
     * @param username Any access username required to connect to the port.
     * @param password Any required password.
     * @param connectionTimeoutSeconds connection timeout in seconds. zero means not used. only useful with negative numbers means no timeout at all.
     * @param retries The number of connection retries to make.
     * @return IMessengerCommunication implementation of the adapter interface.
     * @throws AdapterException Exception contains the processing error.
     * @throws java.io.IOException if there are problems communicating with the messenger
     */
    public IMessengerCommunication getMessengerConnection(
            ISpecificAdapter adapter, String localAddress, int port, String username, String password,
            int connectionTimeoutSeconds,
            int retries )
            throws AdapterException, IOException;


    /**
     * Get an implementation of the adapter interface.   Additional parameter is an extra optional
     * string that the implementation can pass along to its MessageToAdapter implementation.
     *
     * @param adapter The specific adapter implementation, or null if the tool is operating in outbound-only mode.
     * @param localAddress the address to connect to
     * @param port the port the communication layer is listening on, or 0 if no actual communication layer present
     * @param username Any access username required to connect to the port.
     * @param password Any required password.
     * @param connectionTimeoutSeconds connection timeout in seconds. zero means not used. only useful with negative numbers means no timeout at all.
     * @param retries The number of connection retries to make.
     * @param extra extra is an extra optional
     * string that the implementation can pass along to its MessageToAdapter implementation.
     * @return IMessengerCommunication implementation of the adapter interface.
     * @throws AdapterException Exception contains the processing error.
     * @throws java.io.IOException if there are problems communicating with the messenger
     */
    public IMessengerCommunication getMessengerConnection(
            ISpecificAdapter adapter, String localAddress, int port, String username, String password,
            int connectionTimeoutSeconds,
            int retries, String extra )
            throws AdapterException, IOException;


    /**
     *
     * @return a boolean indicating whether or not the IMessengerCommunication implementation
     * returned by this factory is direct (i.e. no remote pipe) or not.
     */
    public boolean usingDirectCommunication();
}
