/*
 * Marker type for message-sending tasks run as Callables that return no value.
 */
package de.callalor.xmlpipe.queue;

import java.util.concurrent.Callable;

public interface IQueueMessageSendingTask extends Callable<Void> {
}
