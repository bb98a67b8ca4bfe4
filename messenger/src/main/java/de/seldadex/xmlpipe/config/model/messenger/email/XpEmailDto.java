/*
 * Holds an inbound and an outbound email settings object, either of which may be null, with
 * chaining setters and equality based on both.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

import java.util.Objects;

public class XpEmailDto {

    private XpEmailInboundDto inboundDto;

    private XpEmailOutboundDto outboundDto;

    public XpEmailInboundDto getInbound() {
        return inboundDto;
    }

    /**
     * Returns this so setter calls can chain; a null argument is stored as given.
     */
    public XpEmailDto setInbound(final XpEmailInboundDto inboundDto) {
        this.inboundDto = inboundDto;
        return this;
    }

    public XpEmailOutboundDto getOutbound() {
        return outboundDto;
    }

    public XpEmailDto setOutbound(final XpEmailOutboundDto outboundDto) {
        this.outboundDto = outboundDto;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails instanceof, so equals(null) is false.
        if (!(o instanceof final XpEmailDto that)) {
            return false;
        }
        // Objects.equals treats two null parts as equal.
        return Objects.equals(inboundDto, that.inboundDto) && Objects.equals(outboundDto, that.outboundDto);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping equal objects' hash codes
        // equal.
        return Objects.hash(inboundDto, outboundDto);
    }

    @Override
    public String toString() {
        // A null part prints as "null".
        return "XpEmailDto{" +
               "inboundDto=" + inboundDto +
               ", outboundDto=" + outboundDto +
               '}';
    }
}
