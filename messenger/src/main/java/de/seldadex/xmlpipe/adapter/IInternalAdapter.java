/*
 * Lifecycle contract for an internal adapter: set up from a configuration URL and stopped; either
 * step may throw any Exception.
 */
package de.seldadex.xmlpipe.adapter;

import java.net.URL;

public interface IInternalAdapter {

    public abstract void init(URL configURL) throws Exception;

    public abstract void stop() throws Exception;

}
