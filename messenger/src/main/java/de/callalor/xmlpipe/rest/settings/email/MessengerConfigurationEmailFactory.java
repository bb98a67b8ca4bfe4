/*
 * Converts email settings between the REST EmailDto tree and the backend XpEmailDto tree by hand,
 * field by field, in both directions. create and parse mirror each other. An inbound part is
 * produced only when it exists and has an interval above zero; otherwise it becomes null. An
 * outbound part is produced whenever one exists. Protocol enums are converted through toString and
 * valueOf, so each constant's string form must name a constant of the target enum. Authentication
 * objects are rebuilt as new instances with the same username and password.
 */
package de.callalor.xmlpipe.rest.settings.email;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;
import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundProtocol;

import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationEmailFactory implements IDtoFactory<EmailDto, XpEmailDto> {


    /**
     * Backend to REST. backendDto must be non-null, since its getters are called straight away.
     */
    @Override
    public EmailDto create(XpEmailDto backendDto) {
        // For inbound, an interval of 0 or null yields a null inbound part, dropping host, folder
        // and credentials entirely. An interval of 300 copies every field. In that branch
        // authentication and protocol must be non-null, because their getters are called
        // unchecked. For outbound, a null authentication or protocol stays null, while host and
        // from are copied as they are.
        return new EmailDto()
                .setInbound(
                        backendDto.getInbound() != null && backendDto.getInbound().getInterval() != null && backendDto.getInbound().getInterval() > 0
                                ? new EmailInboundDto()
                                .setAuthentication(new AuthenticationDto()
                                        .setUsername(backendDto.getInbound().getAuthentication().getUsername())
                                        .setPassword(backendDto.getInbound().getAuthentication().getPassword()))
                                .setHost(backendDto.getInbound().getHost())
                                .setInterval(backendDto.getInbound().getInterval())
                                .setProtocol(EmailInboundProtocol.valueOf(backendDto.getInbound().getProtocol().toString()))
                                .setInboxFolderName(backendDto.getInbound().getInboxFolderName())
                                : null
                )
                .setOutbound(
                        backendDto.getOutbound() != null
                                ? new EmailOutboundDto()
                                .setAuthentication(
                                        backendDto.getOutbound().getAuthentication() != null ?
                                                new AuthenticationDto()
                                                        .setUsername(backendDto.getOutbound().getAuthentication().getUsername())
                                                        .setPassword(backendDto.getOutbound().getAuthentication().getPassword())
                                                : null
                                )
                                .setHost(backendDto.getOutbound().getHost())
                                .setProtocol(backendDto.getOutbound().getProtocol() != null ? XpEmailOutboundProtocol.valueOf(backendDto.getOutbound().getProtocol().toString()) : null)
                                .setFrom(backendDto.getOutbound().getFrom())
                                : null
                );
    }

    /**
     * REST to backend, the mirror of create. dto must be non-null.
     */
    @Override
    public XpEmailDto parse(EmailDto dto) {
        // Same inbound rule: for example, an interval of 0 from the client gives a null backend
        // inbound part, which turns polling off. When bean validation has run on EmailInboundDto,
        // authentication and protocol are present for the unchecked getters here. The outbound
        // protocol is already the backend enum, so its round trip by name returns the same
        // constant.
        return new XpEmailDto()
                .setInbound(
                        dto.getInbound() != null && dto.getInbound().getInterval() != null && dto.getInbound().getInterval() > 0
                                ? new XpEmailInboundDto()
                                .setAuthentication(new XpAuthenticationDto()
                                        .setUsername(dto.getInbound().getAuthentication().getUsername())
                                        .setPassword(dto.getInbound().getAuthentication().getPassword()))
                                .setHost(dto.getInbound().getHost())
                                .setInterval(dto.getInbound().getInterval())
                                .setProtocol(XpEmailInboundProtocol.valueOf(dto.getInbound().getProtocol().toString()))
                                .setInboxFolderName(dto.getInbound().getInboxFolderName())
                                : null
                )
                .setOutbound(
                        dto.getOutbound() != null
                                ? new XpEmailOutboundDto()
                                .setAuthentication(
                                        dto.getOutbound().getAuthentication() != null ?
                                                new XpAuthenticationDto()
                                                        .setUsername(dto.getOutbound().getAuthentication().getUsername())
                                                        .setPassword(dto.getOutbound().getAuthentication().getPassword())
                                                : null
                                )
                                .setHost(dto.getOutbound().getHost())
                                .setProtocol(dto.getOutbound().getProtocol() != null ? XpEmailOutboundProtocol.valueOf(dto.getOutbound().getProtocol().toString()) : null)
                                .setFrom(dto.getOutbound().getFrom())
                                : null
                );
    }
}
