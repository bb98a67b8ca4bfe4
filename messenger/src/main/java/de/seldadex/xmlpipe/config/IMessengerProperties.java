package de.seldadex.xmlpipe.config;

import java.io.File;
import java.io.IOException;

/**
 * Access to messenger properties, including executor pool sizes for outbound, inbound and
 * websocket work.
 */
public interface IMessengerProperties
{
  public abstract int getOutboundQueueExecutorCorePoolSize();

  public abstract int getOutboundQueueExecutorMaxPoolSize();

  public abstract int getInboundQueueExecutorCorePoolSize();

  public abstract int getInboundQueueExecutorMaxPoolSize();

  public abstract String getProperty(final String key);

  public abstract String getProperty(final String key, final String defaultValue);

  boolean isDeveloperMode();

  /**
   * Websocket notification pool size
   *
   * @return Pool size
   */
  public abstract int getWebsocketExecutorCorePoolSize();

  /**
   * Websocket notification pool maximum size
   *
   * @return Maximum size of pool
   */
  public abstract int getWebsocketExecutorMaxPoolSize();

  /**
   * Websocket notification maximum queue size
   *
   * @return Maximum pool queue size
   */
  public abstract int getWebsocketExecutorMaxQueueSize();

  /**
   * Writes the merged properties to the given file; write failures surface as IOException.
   */
  void storeMergedProperties(final File filename) throws IOException;
}
