/*
 * Picks the task factory for a queue message by its runtime type and hands the message on. Only
 * InboundQueueMessage is handled; any other type gets an IllegalArgumentException naming the
 * class.
 */
package de.callalor.xmlpipe.queue;

public class QueueMessageSendingTaskFactory {

	private final QueueMessageSendingInboundTaskFactory queueMessageSendingInboundTaskFactory;

	public QueueMessageSendingTaskFactory(QueueMessageSendingInboundTaskFactory queueMessageSendingInboundTaskFactory) {
		this.queueMessageSendingInboundTaskFactory = queueMessageSendingInboundTaskFactory;
	}

	public <T extends IQueueMessage> IQueueMessageSendingTask createTask(final T queueMessage) {
		if (queueMessage instanceof InboundQueueMessage) {
			return queueMessageSendingInboundTaskFactory.createTask((InboundQueueMessage) queueMessage);
		}
		// A null message fails the instanceof check and then throws NullPointerException here,
		// from getClass.
		throw new IllegalArgumentException(String.format("Unsupported queue message type: %s",  queueMessage.getClass().getSimpleName()));
	}
}
