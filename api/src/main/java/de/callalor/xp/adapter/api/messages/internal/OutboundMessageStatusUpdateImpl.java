/*
 * Immutable value that describes one status update for an outbound transfer: status metadata,
 * transfer id, a final flag, a result and a detail text. Callers fill in the chained setters of
 * the builder and call build, which passes the values unchanged to the private constructor.
 * Nothing is validated, so any object field left unset stays null and the final flag stays false.
 * toString writes out all five fields.
 */
package de.callalor.xp.adapter.api.messages.internal;

import de.callalor.xp.adapter.api.domainvalues.OutboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;

public class OutboundMessageStatusUpdateImpl implements OutboundMessageStatusUpdate {

    /**
     * Each build call creates a new instance from the builder's current values. One builder can
     * therefore produce several updates, and a setter called later affects only the builds that
     * follow it.
     */
    public static class OutboundMessageStatusUpdateBuilder {

        private StatusMetaData statusMetaData;
        private TransferId transferId;
        /**
         * Defaults to false when setFinal is never called.
         */
        private boolean isFinal;
        private OutboundStatusEnum result;
        private String detailText;


        public OutboundMessageStatusUpdateBuilder setStatusMetaData(StatusMetaData statusMetaData) {
            this.statusMetaData = statusMetaData;
            return this;
        }


        public OutboundMessageStatusUpdateBuilder setTransferId(TransferId transferId) {
            this.transferId = transferId;
            return this;
        }


        public OutboundMessageStatusUpdateBuilder setFinal(boolean isFinal) {
            this.isFinal = isFinal;
            return this;
        }


        public OutboundMessageStatusUpdateBuilder setResult(OutboundStatusEnum result) {
            this.result = result;
            return this;
        }


        public OutboundMessageStatusUpdateBuilder setDetailText(String detailText) {
            this.detailText = detailText;
            return this;
        }


        public OutboundMessageStatusUpdateImpl build() {
            return new OutboundMessageStatusUpdateImpl(statusMetaData, transferId, isFinal, result,
                detailText);
        }
    }


    public static OutboundMessageStatusUpdateBuilder newBuilder() {
        return new OutboundMessageStatusUpdateBuilder();
    }

    private final StatusMetaData statusMetaData;
    private final TransferId transferId;
    private final boolean isFinal;
    private final OutboundStatusEnum result;
    private final String detailText;


    /**
     * Stores the arguments exactly as given. Unlike InboundMessageImpl, it does not check any of
     * them for null.
     */
    private OutboundMessageStatusUpdateImpl(StatusMetaData statusMetaData, TransferId transferId, boolean isFinal, OutboundStatusEnum result, String detailText) {
        this.statusMetaData = statusMetaData;
        this.transferId = transferId;
        this.isFinal = isFinal;
        this.result = result;
        this.detailText = detailText;
    }


    @Override
    public TransferId getTransferId() {
        return transferId;
    }


    @Override
    public boolean isFinal() {
        return isFinal;
    }


    @Override
    public StatusMetaData getStatusMetaData() {
        return statusMetaData;
    }


    @Override
    public OutboundStatusEnum getResult() {
        return result;
    }


    @Override
    public String getDetailText() {
        return detailText;
    }


    /**
     * Detail text is wrapped in single quotes. A null detail text comes out as detailText='null',
     * through string concatenation of null.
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
