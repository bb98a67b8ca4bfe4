/*
 * Converts between a domain Agreement and its REST integration view in both directions. create
 * reads the default adapter id and the content rules of one communication, looked up with partner
 * 2's local id first and partner 1's second. parse writes an edited view back into the same
 * agreement object carried by the IntegrationDtoHolder. Both directions set every rule's action
 * type to ChangeDestinationAdapter, and both turn a missing communication into
 * ResourceNotFoundException.
 */
package de.callalor.xmlpipe.rest.cpa.integration;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.rules.IntegrationRuleDataDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.RuleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class IntegrationDtoFactory implements IDtoFactory<IntegrationDtoHolder, Agreement> {

    private final IntegrationRuleDataDtoFactory ruleDataDtoFactory;

    public IntegrationDtoFactory(final IntegrationRuleDataDtoFactory ruleDataDtoFactory) {
        this.ruleDataDtoFactory = ruleDataDtoFactory;
    }

    @Override
    public IntegrationDtoHolder create(Agreement agreement) {
        var integrationDto = new IntegrationDto().setDefaultAdapter(agreement.getDefaultAdapterId());
        try {
            var inbound = agreement.getCommunication(agreement.getPartner2LocalId(), agreement.getPartner1LocalId());
            // Rules keep their array order, and the action type is overwritten whatever the domain
            // rule held.
            Arrays.stream(inbound.getContentRules())
                    .map(ruleDataDtoFactory::create)
                    .peek(ruleData -> ruleData.setActionType("ChangeDestinationAdapter"))
                    .forEach(integrationDto::addRule);
        } catch (CommunicationNotFoundException e) {
            throw new ResourceNotFoundException(e);
        }

        return new IntegrationDtoHolder(agreement, integrationDto);
    }


    @Override
    public Agreement parse(IntegrationDtoHolder integrationDtoHolder) {
        var agreement = integrationDtoHolder.getAgreement();
        var integrationDto = integrationDtoHolder.getIntegrationDto();

        try {
            // The lookup runs before setDefaultAdapterId, so a missing communication leaves the
            // agreement unchanged.
            var inbound = agreement.getCommunication(agreement.getPartner2LocalId(), agreement.getPartner1LocalId());
            agreement.setDefaultAdapterId(integrationDto.getDefaultAdapter());
            List<RuleData> inboundContentRules = new ArrayList<>();
            // The stream passes one element at a time through every stage, so peek reads the list
            // size before that rule is added. Three rules therefore get indices 1, 2 and 3,
            // overwriting any index the client sent.
            integrationDto.getRules().stream()
                    .peek(ruleDataDto -> ruleDataDto.setIndex(inboundContentRules.size() + 1))
                    .map(ruleDataDtoFactory::parse)
                    .peek(ruleData -> ruleData.setActionType("ChangeDestinationAdapter"))
                    .forEach(inboundContentRules::add);
            // Replaces the whole rule array, so rules absent from the DTO are removed, and an
            // empty list leaves no rules at all.
            inbound.setContentRules(inboundContentRules.toArray(new RuleData[0]));
            return agreement;
        } catch (CommunicationNotFoundException e) {
            throw new ResourceNotFoundException(e);
        }
    }
}
