package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.LogChannel;

public interface IMessengerLog {

    /**
     * @param channel the log channel
     * @param level   the level
     */
    void registerLogChannel(LogChannel channel, int level);

    /**
     * This removes the channel for one level only. The single-argument overload takes no level.
     */
    void unregisterLogChannel(LogChannel channel, int level);

    void unregisterLogChannel(LogChannel channel);


    void resetLogChannels();

    void reinitLogChannels();

    void log2dbWithHref(int type, long mId, String msg, String href, long cId, boolean isAck);

    /**
     * Writes a fully qualified message into the message log
     */
    void log2db(int type, long mId, String msg);
}
