package de.callalor.xmlpipe.queue;

import java.util.List;

/**
 * MAX_IDLE_TIME is 5 * 60 * 1000 = 300000 ms, five minutes.
 */
public interface IEndpointQueueFactory {

    /**
     * Time in milliseconds after which an idle queue can be deleted.
     */
    long MAX_IDLE_TIME = 5 * 60 * 1000L;

    EndpointQueue createEndpointQueue(final String adapterId);

    List<String> getAllEndpointsFromQueuedMessages();

}
