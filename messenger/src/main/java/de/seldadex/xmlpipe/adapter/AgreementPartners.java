/*
 * Holds an immutable pair of local and remote partner IDs and joins them into one key at
 * construction. Hashing, equality and ordering all use that key, so instances can serve as hash
 * keys or be sorted.
 */
package de.seldadex.xmlpipe.adapter;

/**
 * Tiny helper class to keep a pair of agreement partner IDs.
 *
 */
public class AgreementPartners implements Comparable {
    private final String _localPartnerId;
    private final String _remotePartnerId;
    private final String _compareKey;

    public AgreementPartners(String localPartnerId, String remotePartnerId) {
        _localPartnerId = localPartnerId;
        _remotePartnerId = remotePartnerId;
        // For local "A" and remote "B" the key is "A_B".
        _compareKey = _localPartnerId + "_" + _remotePartnerId;
    }

    public String getLocalPartnerId() {
        return _localPartnerId;
    }

    public String getRemotePartnerId() {
        return _remotePartnerId;
    }

    public int hashCode() {
        return _compareKey.hashCode();
    }

    public int compareTo(Object o) {
        if (o instanceof AgreementPartners)
            return _compareKey.compareTo(((AgreementPartners) o)._compareKey);

        // Any object of another type compares as greater than this one.
        return -1;
    }

    public boolean equals(Object o) {
        if (o instanceof AgreementPartners)
            return ((AgreementPartners) o)._compareKey.equals(_compareKey);

        return false;
    }
}
