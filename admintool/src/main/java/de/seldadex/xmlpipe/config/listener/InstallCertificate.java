/*
 * Sends certificate bytes as the body of a listener command whose name the caller chooses; nothing
 * from the response is kept.
 */
package de.seldadex.xmlpipe.config.listener;

public class InstallCertificate extends ListenerCommand{
  
  public InstallCertificate(String command, byte[] certificate)
  {
    super( null );
    _command = command;
    _content = certificate;
  }
  
  public void handleResponse(ListenerResponse response)
      throws ListenerConfigException { }

}
