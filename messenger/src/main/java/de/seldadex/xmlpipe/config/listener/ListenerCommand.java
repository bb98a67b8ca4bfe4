package de.seldadex.xmlpipe.config.listener;

import de.seldadex.xmlpipe.config.ListenerConfig;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/********************************************************************************************
 *
 * The class ListenerCommand represents a single SecureListener-Command.
 *
 ********************************************************************************************
 */
public abstract class ListenerCommand
{
    protected static final Logger _log = LogManager.getLogger("Messenger.ListenerCommand");

    /**
     * Set by subclasses directly or through setCommand. AdminConnection sends it as the "command"
     * header.
     */
    protected String             _command;

    protected HashMap<String, String> _headers;

    /**
     * May stay null, and it is passed as it is into the CommandRequest.
     */
    protected byte[]             _content;

    protected final ListenerConfig listenerConfig;

    /**
     * listenerConfig may be null, as ListCertAliases passes it.
     */
    public ListenerCommand(final ListenerConfig listenerConfig)
    {
        this.listenerConfig = listenerConfig;
        _headers = new HashMap<>();
    }

    /********************************************************************************************
     * Handle the result of the request. Since the result must be transformed into Java
     * objects, each class of an individual request needs to implement its own handler.
     * 
     * @param response ListenerResponse
     ********************************************************************************************
     */
    public abstract void handleResponse(final ListenerResponse response)
            throws ListenerConfigException;

    /********************************************************************************************
     * 
     * @return the command.
     ********************************************************************************************
     */
    public String getCommand()
    {
        return _command;
    }

    /********************************************************************************************
     * Set the command for a Request
     * 
     * @param command
     ********************************************************************************************
     */
    public void setCommand(final String command)
    {
        
        _command = command;
    }

    /********************************************************************************************
     * Get the content of a Request
     * 
     * @return the content data.
     ********************************************************************************************
     */
    public byte[] getContent()
    {
        return _content;
    }

    /********************************************************************************************
     * Set the content for a Request
     * 
     * @param content byte[]
     ********************************************************************************************
     */
    public void setContent(final byte[] content)
    {
        
        _content = content;
    }


    /********************************************************************************************
     * 
     * @return the command HTTP-Headers.
     ********************************************************************************************
     */
    public HashMap<String, String> getHeaders()
    {
        // setHeaders(null) is allowed, and a fresh empty map is created on the next access.
        if (_headers == null)
        {
            _headers = new HashMap<>();
        }
        // Returns the live map, not a copy. AdminConnection adds the "command" entry to it before
        // sending.
        return _headers;
    }

    /********************************************************************************************
     * Set the command HTTP-Headers.
     * 
     * @param headers HashMap
     ********************************************************************************************
     */
    public void setHeaders(final HashMap<String, String> headers)
    {
        // The map is stored by reference, so later changes by the caller show up in the next
        // request.
        _headers = headers;
    }

}
