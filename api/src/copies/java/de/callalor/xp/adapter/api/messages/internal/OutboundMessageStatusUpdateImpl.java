package de.callalor.xp.adapter.api.messages.internal;

import de.callalor.xp.adapter.api.domainvalues.OutboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;

/**
 * Represents a change in the status of an outbound message with additional data about the consequences of the
 * status change.
 */
public class OutboundMessageStatusUpdateImpl implements OutboundMessageStatusUpdate {

  private final StatusMetaData statusMetaData;
  private final TransferId transferId;
  private final boolean isFinal;
  private final OutboundStatusEnum result;
  private final String detailText;

  /**
   * Nothing is required. Unset fields are null in the built update, and isFinal stays false unless
   * setFinal(true) is called.
   */
  public static class OutboundMessageStatusUpdateBuilder {

    private StatusMetaData statusMetaData;
    private TransferId transferId;
    private boolean isFinal;
    private OutboundStatusEnum result;
    private String detailText;

    /**
     * @param statusMetaData the context data for this message status update.
     */
    public OutboundMessageStatusUpdateBuilder setStatusMetaData(final StatusMetaData statusMetaData) {
      this.statusMetaData = statusMetaData;
      return this;
    }

    /**
     * @param transferId the transfer id of the message which is to be updated
     */
    public OutboundMessageStatusUpdateBuilder setTransferId(final TransferId transferId) {
      this.transferId = transferId;
      return this;
    }

    /**
     * @param isFinal whether this status update is the final status update for the transfer, meaning that no further
     *                updates should be expected
     */
    public OutboundMessageStatusUpdateBuilder setFinal(final boolean isFinal) {
      this.isFinal = isFinal;
      return this;
    }

    /**
     * @param result The {@link OutboundStatusEnum} of the message.
     */
    public OutboundMessageStatusUpdateBuilder setResult(final OutboundStatusEnum result) {
      this.result = result;
      return this;
    }

    /**
     * @param detailText an optional description giving more detail on the outcome
     * of the message's transmission.
     */
    public OutboundMessageStatusUpdateBuilder setDetailText(final String detailText) {
      this.detailText = detailText;
      return this;
    }

    /**
     *
     * @return OutboundMessageStatusUpdate which reflects the values set in this builder
     */
    public OutboundMessageStatusUpdateImpl build() {
      // Each call creates a new update from the current values. One builder can therefore produce
      // several updates that differ only in the fields changed between calls.
      return new OutboundMessageStatusUpdateImpl(statusMetaData, transferId, isFinal, result, detailText);
    }
  }

  public static OutboundMessageStatusUpdateBuilder newBuilder() {
    return new OutboundMessageStatusUpdateBuilder();
  }

  /**
   * Private so that instances come only from the builder. Values are stored as given, without
   * checks.
   */
  private OutboundMessageStatusUpdateImpl(final StatusMetaData statusMetaData, final TransferId transferId,
                                          final boolean isFinal, final OutboundStatusEnum result,
                                          final String detailText) {
    this.statusMetaData = statusMetaData;
    this.transferId = transferId;
    this.isFinal = isFinal;
    this.result = result;
    this.detailText = detailText;
  }

  @Override
  public TransferId getTransferId() {
    return this.transferId;
  }

  @Override
  public boolean isFinal() {
    return this.isFinal;
  }

  @Override
  public StatusMetaData getStatusMetaData() {
    return this.statusMetaData;
  }

  @Override
  public OutboundStatusEnum getResult() {
    return this.result;
  }

  @Override
  public String getDetailText() {
    return this.detailText;
  }

  /**
   * detailText is shown in single quotes, so an unset value prints as 'null'.
   */
  @Override
  public String toString() {
    return "OutboundMessageStatusUpdate{" +
        "statusMetaData=" + statusMetaData +
        ", transferId=" + transferId +
        ", isFinal=" + isFinal +
        ", result=" + result +
        ", detailText='" + detailText + '\'' +
        '}';
  }
}
