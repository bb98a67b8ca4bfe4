package de.seldadex.xmlpipe.messenger.transport;

/**
 * implemented by classes that are aware of {@link XpHttpClientManager}
 */
public interface IXpHttpClientManagerAware {

    /**
     * Receives the manager from which the implementing class obtains its HTTP clients.
     */
    void setXpHttpClientManager(final XpHttpClientManager xpHttpClientManager);
}
