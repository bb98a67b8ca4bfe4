/*
 * Callback through which an object receives the SMIMEVerifier it should use.
 */
package de.seldadex.xmlpipe.security.smime;

public interface ISMIMEVerifierAware {
  public void setSMIMEVerifier(SMIMEVerifier verifier);
}
