/*
 * Callback through which an object receives the SMIMEEncrypter it should use.
 */
package de.seldadex.xmlpipe.security.smime;

public interface ISMIMEEncrypterAware {
  public void setSMIMEEncrypter(SMIMEEncrypter encrypter);
}
