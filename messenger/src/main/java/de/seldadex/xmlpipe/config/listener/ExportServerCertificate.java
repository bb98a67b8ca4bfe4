package de.seldadex.xmlpipe.config.listener;

/**
 * Generate a PKCS12 file/content from the existing server certificate and
 * its private key.
 *
 */
public class ExportServerCertificate extends ListenerCommand
{
  /**
   * The PKCS12 file content.
   */
  private byte[] _pkcs12;
  
  
  /**
   * Class constructor
   * 
   * @param id the certificate id
   * @param password the private key password
   */
  public ExportServerCertificate(final String id, final String password)
  {
    super(null);
    
    this._command = "exportServerCertificate";
    
    // The alias selects the certificate, and the password is sent as a header with the command.
    this._headers.put("X-Callalor-SecureListener-CertAlias", id);
    this._headers.put("X-Callalor-SecureListener-KeyPass", password);
  }
  
  
  @Override
  public void handleResponse(final ListenerResponse response)
                       throws ListenerConfigException
  {
    // The response body is the PKCS12 content. getPKCS12 returns null until a successful response
    // has been handled.
    this._pkcs12 = response.getContent();
  }
  
  
  /**
   * Return the content of the PKCS12 file.
   *
   * @return byte[]
   */
  public byte[] getPKCS12()
  {
    return this._pkcs12;
  }
}
