/*
 * Declares a callback that receives the raw bytes for a channel id, together with local and remote
 * URIs, and answers with a ChannelResult.
 */
package de.seldadex.xmlpipe.adapter;

public interface IDataChannelListener {

    public abstract ChannelResult receiveData(String channelId, byte[] data, String localUri, String remoteUri);
}
