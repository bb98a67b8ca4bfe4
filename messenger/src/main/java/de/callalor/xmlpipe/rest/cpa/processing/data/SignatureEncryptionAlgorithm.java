/*
 * Lists the signature key algorithms, of which RSA is the only one.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

public enum SignatureEncryptionAlgorithm {
    RSA
}
