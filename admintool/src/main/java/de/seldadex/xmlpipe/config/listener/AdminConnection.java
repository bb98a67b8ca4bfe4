package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.administration.CommandRequest;
import de.callalor.securelistener.administration.CommandResponse;
import de.callalor.xmlpipe.websocket.ConfigEndpoint;
import de.callalor.xmlpipe.websocket.WebsocketClient;

import java.util.Map;

/**
 * This class allows the Messenger to connect to the configured Listener.
 */
public class AdminConnection {

  private final WebsocketClient websocketClient;
  
  public AdminConnection(WebsocketClient websocketClient) {
    this.websocketClient = websocketClient;
  }
  
  /**
   * Executes the given command over an admin connection to the listener.
   * If another thread is already executing a command, we
   * block this thread until the other thread has finished.
   * 
   * @param command
   * @throws ListenerConfigException
   */
  public synchronized void executeCommand(
      ListenerCommand command)
          throws ListenerConfigException {
    
    // The command name is sent as the "command" header, next to the command's own headers.
    Map<String, String> commandHeaders = command.getHeaders();
    commandHeaders.put("command", command.getCommand());
    
    CommandRequest commandRequest = new CommandRequest(commandHeaders, command.getContent());
    ConfigEndpoint configEndpoint = this.websocketClient.getConfigEndpoint();
    // Nothing is sent unless the endpoint is authenticated. The message of the endpoint's last
    // throwable is preferred over the generic text, and both cases use code 47001.
    if (!configEndpoint.isAuthenticated()) {
      Throwable t = configEndpoint.getLastThrowable();
      if (t != null) {
        throw new ListenerConfigException(47001, t.getMessage());  
      }
      throw new ListenerConfigException(47001, "Listener is not connected");  
    }
    CommandResponse commandResponse = configEndpoint.sendCommand(commandRequest);
    // Any X-Error header means failure: status 500 with the header text as message. Without it the
    // status is 200 "OK".
    String errorText = commandResponse.getHeader("X-Error");
    int statusCode = 500;
    if (errorText == null) {
      errorText = "OK";
      statusCode = 200;
    }
    
    ListenerResponse response = new ListenerResponse(statusCode, errorText, commandResponse.getHeaders(), commandResponse.getData());
    
    // Only a 2xx status reaches handleResponse, which here means only responses without X-Error.
    if ((statusCode / 100) != 2) {
      throw new ListenerConfigException(47003, new String[] {response.getResponseMessage()}, response.getResponseMessage());
    }
    command.handleResponse(response);
  }
  
  
  public boolean isConnected() {
    return this.websocketClient.getConfigEndpoint().isAuthenticated();
  }
}
