/*
 * Lists each key-pair choice with the algorithm or curve name to request and its key size in bits.
 * Ed25519 and Ed448 carry a null size because their curves fix the key length.
 */
package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

public enum KeyPairAlgorithm {
    RSA_2048("RSA", 2048),
    RSA_4096("RSA", 4096),
    Ed25519("Ed25519", null),
    Ed448("Ed448", null),
    secp256r1("secp256r1", 256),
    secp384r1("secp384r1",384),
    secp521r1("secp521r1",521),
    brainpoolP256r1("brainpoolP256r1", 256),
    brainpoolP384r1("brainpoolP384r1", 384),
    brainpoolP512r1("brainpoolP512r1", 512);

    private String algorithm;
    /**
     * Boxed so it can be null; callers must allow for null on the two EdDSA entries.
     */
    private Integer length;

    KeyPairAlgorithm(String algorithm, Integer length) {
        this.algorithm = algorithm;
        this.length = length;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public Integer getLength() {
        return length;
    }
}
