package de.callalor.xmlpipe.rest.cpa.communication;

import de.seldadex.xmlpipe.cpa.Agreement;

/**
 * A class to simplify accessing the agreement while operating on the DTO.
 * This allows keeping the agreement-identifying information out of the CommunicationDto class.
 */
public class CommunicationDtoHolder {

    private final Agreement agreement;

    private final CommunicationDto communicationDto;

    /**
     * No null checks are made. create returns the agreement alongside the DTO, and parse takes
     * both back out, so the DTO itself carries no agreement identity.
     */
    public CommunicationDtoHolder(final Agreement agreement, final CommunicationDto communicationDto) {
        this.agreement = agreement;
        this.communicationDto = communicationDto;
    }

    public Agreement getAgreement() {
        return agreement;
    }

    public CommunicationDto getCommunicationDto() {
        return communicationDto;
    }
}
