/*
 * Converts between stored RuleData and the communication rule DTO: create copies the rule's fields
 * into the DTO, and parse builds a trigger and an action and wraps them with the index in a new
 * RuleData.
 */
package de.callalor.xmlpipe.rest.cpa.rules;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.privatepartneragreement.RuleType;
import de.seldadex.xmlpipe.cpa.RuleData;

import org.springframework.stereotype.Component;

@Component
public class CommunicationRuleDataDtoFactory implements IDtoFactory<CommunicationRuleDataDto, RuleData> {
    @Override
    public CommunicationRuleDataDto create(RuleData valueObject) {
        CommunicationRuleDataDto ruleDataDto = new CommunicationRuleDataDto();
        ruleDataDto.setActionType(valueObject.getActionType());
        ruleDataDto.setIndex(valueObject.getId());
        // An operator string with no matching constant leaves the DTO's operator null.
        ruleDataDto.setOperator(RuleOperator.of(valueObject.getOperator()));
        ruleDataDto.setXpath(valueObject.getXpath());
        ruleDataDto.setValue(valueObject.getXpathValue());
        ruleDataDto.setUrl(valueObject.getActionValue());
        return ruleDataDto;
    }

    @Override
    public RuleData parse(CommunicationRuleDataDto valueObject) {
        RuleType.Trigger trigger = new RuleType.Trigger();
        // Throws NullPointerException if the operator is null, which only the DTO's NotNull
        // validation rules out.
        trigger.setOperator(valueObject.getOperator().getName());
        trigger.setValue(valueObject.getValue());
        trigger.setXPath(valueObject.getXpath());
        RuleType.Action action = new RuleType.Action();
        action.setType(valueObject.getActionType());
        action.setValue(valueObject.getUrl());
        return new RuleData(valueObject.getIndex(), trigger, action);
    }
}
