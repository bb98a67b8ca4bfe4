/*
 * Accepts a resend filter only when exactly one side, inbound or outbound states, is filled and
 * that side holds FAILED and nothing else. Both sides filled, or both empty, is rejected.
 */
package de.callalor.xmlpipe.rest.messagemonitor.validation;

import de.callalor.xmlpipe.rest.messagemonitor.MessageFilterDto;
import de.callalor.xmlpipe.rest.messagemonitor.MessageStatus;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Collections;

import org.apache.commons.collections.CollectionUtils;

public class ResendMessagesFilterValidator implements
        ConstraintValidator<ResendMessagesFilterConstraint, MessageFilterDto> {

    @Override
    public boolean isValid(MessageFilterDto value, ConstraintValidatorContext context) {

        if (!CollectionUtils.isEmpty(value.getInboundStates())) {
            // Inbound states are set here, so outbound must be null or empty. The inbound list
            // must equal [FAILED] by element counts, so [FAILED, FAILED] or [FAILED, SENT] fails.
            return CollectionUtils.isEmpty(value.getOutboundStates()) && CollectionUtils.isEqualCollection(
                    value.getInboundStates(),
                    Collections.singletonList(MessageStatus.FAILED));
        } else if (!CollectionUtils.isEmpty(value.getOutboundStates())) {
            // Reached only with empty inbound states, so the outbound list alone decides and must
            // equal [FAILED].
            return CollectionUtils.isEmpty(value.getInboundStates()) && CollectionUtils.isEqualCollection(
                    value.getOutboundStates(),
                    Collections.singletonList(MessageStatus.FAILED));
        }

        // Both lists null or empty: a filter naming no state cannot select messages for resend.
        return false;
    }
}
