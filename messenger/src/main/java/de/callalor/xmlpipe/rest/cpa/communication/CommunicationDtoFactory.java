/*
 * Converts between an Agreement and a CommunicationDto in both directions, reading and writing
 * only the communication looked up with partner 1 first and partner 2 second. create copies that
 * communication into a new DTO and wraps it with the agreement in a CommunicationDtoHolder. parse
 * takes such a holder, writes the DTO back onto the same agreement and returns it. Rule conversion
 * is delegated to CommunicationRuleDataDtoFactory, and every rule is tagged "ChangeDestinationURL"
 * on the way in and out. A missing communication becomes a ResourceNotFoundException.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.rules.CommunicationRuleDataDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.RuleData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class CommunicationDtoFactory implements IDtoFactory<CommunicationDtoHolder, Agreement> {

    private final CommunicationRuleDataDtoFactory ruleDataDtoFactory;

    public CommunicationDtoFactory(CommunicationRuleDataDtoFactory ruleDataDtoFactory) {
        this.ruleDataDtoFactory = ruleDataDtoFactory;
    }

    @Override
    public CommunicationDtoHolder create(Agreement agreement) {
        CommunicationDto communicationDto = new CommunicationDto();
        try {
            final Communication outbound = agreement.getCommunication(agreement.getPartner1LocalId(),
                    agreement.getPartner2LocalId());

            communicationDto.setPingAllEnabled(agreement.isPingAllEnabled());
            communicationDto.setPrimaryURL(outbound.getTransportURL());
            // A blank fallback URL is not copied, so the field stays null and is left out of the
            // JSON.
            if (StringUtils.isNotBlank(outbound.getTransportFallbackURL())) {
                communicationDto.setFallbackURL(outbound.getTransportFallbackURL());
            }

            // Without stored authentication, both username and password stay null.
            communicationDto.setUsername(outbound.getTransportAuthentication() != null
                    ? outbound.getTransportAuthentication().getUser() : null);
            communicationDto.setPassword(outbound.getTransportAuthentication() != null
                    ? outbound.getTransportAuthentication().getPassword() : null);

            communicationDto.setNumberOfRetries(outbound.getNumberOfRetries());
            communicationDto.setRetryIntervals(outbound.getRetryIntervals());

            // Content rules are converted in array order, and the action type is overwritten on
            // each resulting DTO.
            Arrays.stream(outbound.getContentRules())
                    .map(ruleDataDtoFactory::create)
                    .peek(ruleData -> ruleData.setActionType("ChangeDestinationURL"))
                    .forEach(communicationDto::addRule);

        } catch (CommunicationNotFoundException e) {
            throw new ResourceNotFoundException(e);
        }
        return new CommunicationDtoHolder(agreement, communicationDto);
    }

    @Override
    public Agreement parse(CommunicationDtoHolder communicationDtoHolder) {
        Agreement agreement = communicationDtoHolder.getAgreement();
        CommunicationDto communicationDto = communicationDtoHolder.getCommunicationDto();

        try {
            final Communication outbound = agreement.getCommunication(agreement.getPartner1LocalId(),
                    agreement.getPartner2LocalId());

            // Values are written unconditionally, so nulls in the DTO replace stored values.
            agreement.setPingAllEnabled(communicationDto.isPingAllEnabled());
            outbound.setTransportURL(communicationDto.getPrimaryURL());
            // The fallback URL is written even when null or empty. In the authentication block
            // that follows, "***" with no stored authentication falls into the second branch and
            // is saved as the literal password. A password without a username matches no branch
            // and leaves the stored authentication as it was.
            outbound.setTransportFallbackURL(communicationDto.getFallbackURL());

            // sanitize communication
            if ("***".equals(communicationDto.getPassword()) && communicationDto.getUsername() != null
                    && outbound.getTransportAuthentication() != null) {
                //username set and the stored password left unchanged ("***")?
                //-> update username, keep the existing password
                outbound.setTransportAuthentication(new Authentication(communicationDto.getUsername(),
                        outbound.getTransportAuthentication().getPassword()));
            } else if (communicationDto.getUsername() != null && communicationDto.getPassword() != null) {
                //username set and a password submitted?
                //-> update existing transport authentication
                outbound.setTransportAuthentication(new Authentication(communicationDto.getUsername(),
                        communicationDto.getPassword()));
            } else if (communicationDto.getUsername() == null && communicationDto.getPassword() == null) {
                //no username and no password submitted?
                //-> delete transport authentication if one exists
                outbound.setTransportAuthentication(null);
            }

            // These are copied as they are; their ranges rely on the validation of the DTO.
            outbound.setNumberOfRetries(communicationDto.getNumberOfRetries());
            outbound.setRetryIntervals(communicationDto.getRetryIntervals());

            // A fresh list is built, so the stored rules are replaced rather than merged.
            final List<RuleData> outboundContentRules = new ArrayList<>();

            // The stream is sequential, so each rule is added before the next one reaches the
            // first peek, and size()+1 gives consecutive indices: three rules get 1, 2 and 3. Note
            // that the incoming DTOs themselves are changed.
            communicationDto.getRules().stream()
                    .peek(ruleDataDto -> ruleDataDto.setIndex(outboundContentRules.size() + 1))
                    .map(ruleDataDtoFactory::parse)
                    .peek(ruleData -> ruleData.setActionType("ChangeDestinationURL"))
                    .forEach(outboundContentRules::add);

            // The result replaces the whole content rule array; an empty DTO list clears all
            // rules.
            outbound.setContentRules(outboundContentRules.toArray(new RuleData[0]));


        } catch (CommunicationNotFoundException e) {
            throw new ResourceNotFoundException(e);
        }

        // This is the same agreement instance from the holder, now changed in place.
        return agreement;
    }
}
