/*
 * Specific adapter contract that adds an accessor for an instance identifier.
 */
package de.callalor.api.websocket;

import de.seldadex.xmlpipe.adapter.ISpecificAdapter;

public interface IWebSocketSpecificAdapter extends ISpecificAdapter {

    String getInstanceId();

}
