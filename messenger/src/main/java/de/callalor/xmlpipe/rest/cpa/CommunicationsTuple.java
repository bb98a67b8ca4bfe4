package de.callalor.xmlpipe.rest.cpa;

import de.seldadex.xmlpipe.cpa.Communication;

/**
 * This is mainly a struct-like class to hold both communications in one function result.
 */
public class CommunicationsTuple {

    private final Communication inbound;

    private final Communication outbound;

    /**
     * Either side may be null, since nothing is checked. The final fields keep the pair fixed
     * after construction.
     */
    public CommunicationsTuple(Communication inbound, Communication outbound) {
        this.inbound = inbound;
        this.outbound = outbound;
    }

    public Communication getInbound() {
        return inbound;
    }

    public Communication getOutbound() {
        return outbound;
    }
}
