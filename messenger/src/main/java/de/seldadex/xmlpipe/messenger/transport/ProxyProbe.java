package de.seldadex.xmlpipe.messenger.transport;

/**
 * Connect-probe of a proxy instance.
 */
@FunctionalInterface
interface ProxyProbe {

    /**
     * A RuntimeException thrown here counts as not reachable in the selector.
     */
    boolean isReachable(final String host, final int port, final int timeoutMillis);
}
