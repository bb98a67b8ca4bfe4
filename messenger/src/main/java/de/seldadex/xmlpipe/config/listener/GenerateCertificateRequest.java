package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.administration.certs.CertRequest;

/**
 * Generate a certificate request for the listener server certificate
 * from the given parameters.
 *
 */
public class GenerateCertificateRequest extends ListenerCommand
{
  /**
   * The request object.
   */
  private final CertRequest _csr;
  
  
  /**
   * Class constructor
   * 
   * @param csr request object
   */
  public GenerateCertificateRequest(final CertRequest csr)
  {
    super(null);
    
    this._csr = csr;
    // The command name is fixed. The CertRequest fields are mapped one-to-one to headers below.
    this._command = "getServerCertificateRequest";
    
    // Blank fields are left out entirely rather than sent as empty headers.
    this.putIfNotBlank("X-Callalor-SecureListener-CN", this._csr.getCn());
    this.putIfNotBlank("X-Callalor-SecureListener-OU", this._csr.getOu());
    this.putIfNotBlank("X-Callalor-SecureListener-O", this._csr.getO());
    this.putIfNotBlank("X-Callalor-SecureListener-L", this._csr.getL());
    this.putIfNotBlank("X-Callalor-SecureListener-ST", this._csr.getSt());
    this.putIfNotBlank("X-Callalor-SecureListener-C", this._csr.getC());
    this.putIfNotBlank("X-Callalor-SecureListener-EMAIL", this._csr.getEmail());
    this.putIfNotBlank("X-Callalor-SecureListener-PHONE", this._csr.getPhone());
    this.putIfNotBlank("X-Callalor-SecureListener-SAN", this._csr.getSan());
    this.putIfNotBlank("X-Callalor-SecureListener-FAX", this._csr.getFax());
    this.putIfNotBlank("X-Callalor-SecureListener-KeyPass", this._csr.getPassword());
    this.putIfNotBlank("X-Callalor-SecureListener-KeyPair", this._csr.getKeyPair());
    this.putIfNotBlank("X-Callalor-SecureListener-Keylength", this._csr.getKeyLength());
  }
  
  
  /**
   * Put an entry to the list of request headers if the value is not blank.
   *
   * @param key String
   * @param value String
   */
  private void putIfNotBlank(final String key, final String value)
  {
    // For example, "  " is skipped, while " x " is sent untrimmed.
    if ((value != null) && (value.trim().length() > 0))
    {
      this._headers.put(key, value);
    }
  }
  
  
  @Override
  public void handleResponse(final ListenerResponse response)
                       throws ListenerConfigException
  {
    // The response body is written into the same CertRequest object the caller passed in.
    this._csr.setRequest(response.getContent());
  }
  
  
  /**
   * Return the request object.
   *
   * @return CertRequest
   */
  public CertRequest getCertRequest()
  {
    return this._csr;
  }
}
