package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.administration.certs.Certificate;

/**
 * Return the alias of the client-certificate.
 * 
 */
public class GetAlias extends ListenerCommand
{
  /**
   * The alias of the certificate.
   */
  private String _alias;
  
  /**
   * Class constructor
   *
   * @param command contains the definition of the ListenerCommand as a String.
   * @param cert the certificate to identify the local holding element
   */
  public GetAlias(final String command, final Certificate cert)
  {
    super(null);
    
    this._command = command;
    // The certificate bytes are sent as the request body, and cert must not be null.
    this._content = cert.getCertificate();
  }
  
  
  @Override
  public void handleResponse(final ListenerResponse response)
                      throws ListenerConfigException
  {
    // The alias is null when the listener returns no alias header.
    this._alias =
      response.getHeaders().get("X-Callalor-SecureListener-CertAlias") != null
                              ? response.getHeaders()
                                                .get("X-Callalor-SecureListener-CertAlias")
                                                 : null;
  }
  
  
  /**
   * Return the alias of the client-certificate.
   *
   * @return String
   */
  public String getAlias()
  {
    // Returns null until a response has been handled.
    return this._alias;
  }
}
