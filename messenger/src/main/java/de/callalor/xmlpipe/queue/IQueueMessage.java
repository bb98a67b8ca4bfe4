/*
 * Declares a comparable queued message with a unique id, target endpoint and delivery-state hooks.
 */
package de.callalor.xmlpipe.queue;

public interface IQueueMessage extends Comparable<IQueueMessage> {

    long getUniqueId();

    String getEndpoint();

    boolean canBeSent();

    void setNextTry();

    void deliveryStarted();

    void deliveryFinished();

}
