/*
 * Lifecycle contract: initialise from a URL and port, later stop; both may throw.
 */
package de.callalor.xp.adapter.api;

import java.net.URL;

public interface IInternalAdapter2 {
    void init(URL url, int port) throws Exception;

    void stop() throws Exception;
}
