/*
 * Callback through which an object receives the SMIMESigner it should use.
 */
package de.seldadex.xmlpipe.security.smime;

public interface ISMIMESignerAware {
  public void setSMIMESigner(SMIMESigner signer);
}
