/*
 * Pairs the inbound and outbound option lists of a communication in one immutable holder.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.seldadex.xmlpipe.cp.Option;

import java.util.List;

public class OptionsTuple {
    private final List<Option> inboundOptions;
    private final List<Option> outboundOptions;

    /**
     * Keeps the given list references as they are; either may be null.
     */
    public OptionsTuple(List<Option> inboundOptions, List<Option> outboundOptions) {
        this.inboundOptions = inboundOptions;
        this.outboundOptions = outboundOptions;
    }

    public List<Option> getInboundOptions() {
        return inboundOptions;
    }

    public List<Option> getOutboundOptions() {
        return outboundOptions;
    }
}
