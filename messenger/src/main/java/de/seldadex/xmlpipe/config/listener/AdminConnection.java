/*
 * Sends listener commands over the websocket client's config endpoints and turns each reply into a
 * ListenerResponse. executeCommand fans one command out to every endpoint through
 * executeCommandSingle, which builds the request, checks that the endpoint is authenticated, and
 * derives success or failure from the X-Error reply header. Only successful replies reach the
 * command's own handleResponse, so a command gets one handleResponse call per endpoint that
 * succeeded.
 */
package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.administration.CommandRequest;
import de.callalor.securelistener.administration.CommandResponse;
import de.callalor.xmlpipe.websocket.ConfigEndpoint;
import de.callalor.xmlpipe.websocket.WebsocketClient;

import java.util.HashSet;
import java.util.Map;

public class AdminConnection
{
    private final WebsocketClient websocketClient;

    public AdminConnection(WebsocketClient websocketClient)
    {
        this.websocketClient = websocketClient;
    }

    /**
     * Executes the command on all connected config endpoints. Fails only if no endpoint succeeded.
     *
     * @param command ListenerCommand
     */
    public void executeCommand(final ListenerCommand command) throws ListenerConfigException
    {
        // Holding the client's monitor keeps two executeCommand calls on the same client from
        // interleaving their sends.
        synchronized (websocketClient)
        {
            if (websocketClient.getConfigEndpoints().isEmpty())
            {
                throw new ListenerConfigException(47001,
                        "No Listener is connected");
            }
            ListenerConfigException exception = null;
            boolean commandSucceeded = false;
            // Iterates over a copy of the endpoint collection, so changes to the client's
            // endpoints during sending do not disturb the loop.
            for (ConfigEndpoint configEndpoint : new HashSet<>(websocketClient.getConfigEndpoints()))
            {
                try
                {
                    executeCommandSingle(command, configEndpoint);
                    commandSucceeded = true;
                }
                catch (ListenerConfigException e)
                {
                    // Only the most recent failure is kept; earlier ones are dropped.
                    exception = e;
                }
                catch (Exception e)
                {
                    // Other exceptions are wrapped with code 0 so that callers see a single
                    // exception type.
                    exception = new ListenerConfigException(0,
                            e.getMessage(),
                            e);
                }
            }
            // One success discards every failure; for example, endpoint A failing and endpoint B
            // succeeding ends without an exception.
            if (!commandSucceeded && exception != null)
            {
                throw exception;
            }
        }
    }

    /**
     * Executes the command on a single config endpoint.
     *
     * @param command ListenerCommand
     */
    public void executeCommandSingle(final ListenerCommand command, ConfigEndpoint configEndpoint) throws ListenerConfigException
    {
        Map<String, String> commandHeaders = command.getHeaders();
        // getHeaders returns the command's own map, so the "command" header is written into the
        // command itself and stays there for later calls.
        commandHeaders.put("command", command.getCommand());
        CommandRequest commandRequest = new CommandRequest(commandHeaders, command.getContent());

        // An unauthenticated endpoint fails with 47001, reporting its last recorded error message
        // if it has one.
        if (!configEndpoint.isAuthenticated())
        {
            Throwable t = configEndpoint.getLastThrowable();
            if (t != null)
            {
                throw new ListenerConfigException(47001,
                        t.getMessage());
            }
            throw new ListenerConfigException(47001, "Listener is not connected");
        }

        CommandResponse commandResponse = configEndpoint.sendCommand(commandRequest);
        String errorText = commandResponse.getHeader("X-Error");
        // The status comes only from the X-Error header: when it is absent the result is 200 with
        // "OK", and when it is present the result is 500 with the header text.
        int statusCode = 500;
        if (errorText == null)
        {
            errorText = "OK";
            statusCode = 200;
        }
        ListenerResponse response = new ListenerResponse(statusCode, errorText,
                commandResponse.getHeaders(),
                commandResponse.getData());
        // 500/100 is 5, so any reply carrying X-Error throws 47003 and handleResponse is skipped.
        if (statusCode/100 != 2)
        {
            throw new ListenerConfigException(47003,
                new String[]{response.getResponseMessage()},
                response.getResponseMessage());
        }
        command.handleResponse(response);
    }

}
