/*
 * Pairs an agreement with its integration view so that IntegrationDtoFactory.parse can write the
 * edited values back into that same agreement instead of building a new one.
 */
package de.callalor.xmlpipe.rest.cpa.integration;

import de.seldadex.xmlpipe.cpa.Agreement;

public class IntegrationDtoHolder {

    private final Agreement agreement;


    private final IntegrationDto integrationDto;

    public IntegrationDtoHolder(final Agreement agreement, final IntegrationDto integrationDto) {
        this.agreement = agreement;
        this.integrationDto = integrationDto;
    }

    public Agreement getAgreement() {
        return agreement;
    }

    public IntegrationDto getIntegrationDto() {
        return integrationDto;
    }
}
