/*
 * Converts between stored RuleData and the integration rule DTO, mapping the rule's action value
 * to the adapter id; the other fields map as in the communication rule factory.
 */
package de.callalor.xmlpipe.rest.cpa.rules;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.privatepartneragreement.RuleType;
import de.seldadex.xmlpipe.cpa.RuleData;

import org.springframework.stereotype.Component;

@Component
public class IntegrationRuleDataDtoFactory implements IDtoFactory<IntegrationRuleDataDto, RuleData> {
    @Override
    public IntegrationRuleDataDto create(RuleData valueObject) {
        IntegrationRuleDataDto ruleDataDto = new IntegrationRuleDataDto();
        ruleDataDto.setActionType(valueObject.getActionType());
        ruleDataDto.setIndex(valueObject.getId());
        // Unknown operator strings leave the DTO's operator null, so a later parse of that same
        // DTO would throw.
        ruleDataDto.setOperator(RuleOperator.of(valueObject.getOperator()));
        ruleDataDto.setXpath(valueObject.getXpath());
        ruleDataDto.setValue(valueObject.getXpathValue());
        ruleDataDto.setAdapterId(valueObject.getActionValue());
        return ruleDataDto;
    }

    @Override
    public RuleData parse(IntegrationRuleDataDto valueObject) {
        RuleType.Trigger trigger = new RuleType.Trigger();
        trigger.setOperator(valueObject.getOperator().getName());
        trigger.setValue(valueObject.getValue());
        trigger.setXPath(valueObject.getXpath());
        RuleType.Action action = new RuleType.Action();
        // The action type comes only from code, since the DTO never reads it from JSON; a DTO
        // built from a request leaves it null here.
        action.setType(valueObject.getActionType());
        action.setValue(valueObject.getAdapterId());
        return new RuleData(valueObject.getIndex(), trigger, action);
    }
}
