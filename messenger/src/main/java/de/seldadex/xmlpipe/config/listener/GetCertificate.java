package de.seldadex.xmlpipe.config.listener;

/**
 * Return a client-certificate.
 * 
 */
public class GetCertificate extends ListenerCommand
{
  /**
   * Class constructor
   * 
   * @param command contains the definition of the ListenerCommand as a String.
   * @param alias The holding element of the remote certificate.
   */
  public GetCertificate(final String command, final String alias)
  {
    super(null);
    
    this._command = command;
    
    // With a null alias, no alias header is sent.
    if (alias != null)
    {
      this._headers.put("X-Callalor-SecureListener-CertAlias", alias);
    }
  }
  
  
  @Override
  public void handleResponse(final ListenerResponse response) throws ListenerConfigException
  {
    // The response body replaces _content, which getCertificate returns. It stays null until a
    // response has been handled.
    this._content = response.getContent();
  }
  
  
  /**
   * Return the client-certificate.
   *
   * @return byte[]
   */
  public byte[] getCertificate()
  {
    return this._content;
  }
}
