package de.seldadex.xmlpipe.adapter.hotfolder.support;

import org.apache.camel.component.file.strategy.FileChangedExclusiveReadLockStrategy;

/**
 * Read lock of the hot folder outbox: a file is picked up only once its size and modification
 * time stop changing, so a file the backend is still writing is left alone until the read lock
 * timeout of the endpoint.
 */
public class LockStrategy extends FileChangedExclusiveReadLockStrategy
{
}
