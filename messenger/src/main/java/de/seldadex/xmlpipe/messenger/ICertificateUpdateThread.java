/*
 * Runnable that callers start and later stop through shutdown.
 */
package de.seldadex.xmlpipe.messenger;

public interface ICertificateUpdateThread extends Runnable {
    public void start();

    public void shutdown();
}
