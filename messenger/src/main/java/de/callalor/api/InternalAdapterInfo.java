/*
 * Describes an adapter that runs inside the messenger process, holding a fixed INTERNAL address
 * and always reporting direct communication. One constructor wraps an ISpecificAdapter and leaves
 * all four handlers null. The other copies the id, timeout, capability flags, thread limit and
 * handlers from an InternalAdapter.
 */
package de.callalor.api;

import de.callalor.api.internal.InternalAdapter;
import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;

public class InternalAdapterInfo extends AdapterInfo {

  private final MessageHandler messageHandler;
  private final AdapterStatusRequestHandler adapterStatusRequestHandler;
  private final OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler;
  private final ErrorNotificationHandler errorNotificationHandler;

  private final Class<?> adapterImplementationClass;

  /**
   * Capabilities come from the superclass constructor here; callers of the handler getters get
   * null for adapters built this way.
   */
  public InternalAdapterInfo(final ISpecificAdapter adapter) {
    super(adapter);
    setAddress("INTERNAL");
    // getClass() records the runtime class of the passed adapter, not the declared parameter type.
    adapterImplementationClass = adapter.getClass();
    messageHandler = null;
    adapterStatusRequestHandler = null;
    outboundMessageStatusUpdateHandler = null;
    errorNotificationHandler = null;
  }

  public InternalAdapterInfo(final InternalAdapter adapter) {
    // The superclass receives the adapter id, the fixed INTERNAL address and the processing
    // timeout read from the adapter's own info object.
    super(adapter.getAdapterInfo().getId(), "INTERNAL",
        adapter.getAdapterInfo().getProcessingTimeout());
    adapterImplementationClass = adapter.getClass();
    final de.callalor.xp.adapter.api.domainvalues.AdapterInfo adapterInfo = adapter.getAdapterInfo();
    setAddress("INTERNAL");
    setSupportsAcknowledgements(adapterInfo.isSupportStatusUpdate());
    // Status responses mirror the status-update flag, so both switch on or off together.
    setSupportsStatusResponses(
        adapterInfo.isSupportStatusUpdate()); // currently there is no difference when it comes to status updates and status responses
    setSupportsErrorNotification(adapterInfo.isSupportErrorNotification());
    setSupportsArchive(adapterInfo.isSupportArchiving());
    setSupportsInboundMessagePolling(adapterInfo.isSupportInboundMessagePolling());
    setMaximumThreads(adapter.getMaximumThreads());
    messageHandler = adapter.getMessageHandler();
    adapterStatusRequestHandler = adapter.getAdapterStatusRequestHandler();
    outboundMessageStatusUpdateHandler = adapter.getOutboundMessageStatusUpdateHandler();
    errorNotificationHandler = adapter.getErrorNotificationHandler();
  }

  @Override
  public boolean isUsingDirectCommunication() {
    return true;
  }

  @Override
  public Class<?> getAdapterImplementationClass() {
    return adapterImplementationClass;
  }

  public MessageHandler getMessageHandler() {
    return messageHandler;
  }

  public AdapterStatusRequestHandler getAdapterStatusRequestHandler() {
    return adapterStatusRequestHandler;
  }

  public OutboundMessageStatusUpdateHandler getOutboundMessageStatusUpdateHandler() {
    return outboundMessageStatusUpdateHandler;
  }

  public ErrorNotificationHandler getErrorNotificationHandler() {
    return errorNotificationHandler;
  }

}
