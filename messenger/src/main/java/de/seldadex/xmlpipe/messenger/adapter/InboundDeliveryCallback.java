/*
 * Callback that performs a delivery from an untyped info object and may throw IOException.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import java.io.IOException;

@FunctionalInterface
public interface InboundDeliveryCallback
{
    void deliver(Object deliverInfo) throws IOException;
}
