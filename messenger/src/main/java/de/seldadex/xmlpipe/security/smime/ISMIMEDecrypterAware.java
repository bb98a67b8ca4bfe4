/*
 * Callback through which an object receives the SMIMEDecrypter it should use.
 */
package de.seldadex.xmlpipe.security.smime;

public interface ISMIMEDecrypterAware {
  public void setSMIMEDecrypter(SMIMEDecrypter decrypter);
}
