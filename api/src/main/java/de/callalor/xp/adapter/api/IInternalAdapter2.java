/*
 * Lifecycle contract: init with a path specs URL and a port, later stop.
 */
package de.callalor.xp.adapter.api;

import java.net.URL;

public interface IInternalAdapter2 {
	void init(URL pathSpecsFile, int port) throws Exception;

	void stop() throws Exception;
}
