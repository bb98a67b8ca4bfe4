/*
 * Builds the listener command that asks for a server certificate signing request: the constructor
 * turns the CertRequest's subject and key settings into request headers, and handleResponse stores
 * the returned content back into that same CertRequest, which getCertRequest then returns.
 */
package de.seldadex.xmlpipe.config.listener;

import de.callalor.securelistener.administration.certs.CertRequest;

public class GenerateCertificateRequest extends ListenerCommand {
  private final CertRequest _csr;

  public GenerateCertificateRequest(CertRequest csr) {
    super(null);
    _csr = csr;
    _command = "getServerCertificateRequest";
    _headers.put("X-Callalor-SecureListener-CN", _csr.getCn());
    _headers.put("X-Callalor-SecureListener-OU", _csr.getOu());
    _headers.put("X-Callalor-SecureListener-O", _csr.getO());
    // Locality, state, phone and fax are optional and sent only when non-empty; the other fields
    // are always put, even when null.
    if (_csr.getL() != null && _csr.getL().length() > 0)
      _headers.put("X-Callalor-SecureListener-L", _csr.getL());
    if (_csr.getSt() != null && _csr.getSt().length() > 0)
      _headers.put("X-Callalor-SecureListener-ST", _csr.getSt());
    _headers.put("X-Callalor-SecureListener-C", _csr.getC());
    _headers.put("X-Callalor-SecureListener-EMAIL", _csr.getEmail());
    if (_csr.getPhone() != null && _csr.getPhone().length() > 0)
      _headers.put("X-Callalor-SecureListener-PHONE", _csr.getPhone());
    if (_csr.getFax() != null && _csr.getFax().length() > 0)
      _headers.put("X-Callalor-SecureListener-FAX", _csr.getFax());
    _headers.put("X-Callalor-SecureListener-KeyPass", _csr.getPassword());
    _headers.put("X-Callalor-SecureListener-KeyPair", _csr.getKeyPair());
    _headers.put("X-Callalor-SecureListener-Keylength", _csr.getKeyLength());
    
  }

  public void handleResponse(ListenerResponse response)
      throws ListenerConfigException {
        // AdminConnection calls this only for a successful response; the response body becomes the
        // CSR, mutating the object passed to the constructor.
        _csr.setRequest(response.getContent());
  }

  public CertRequest getCertRequest() {
    return _csr;
  }

}
