/*
 * Builds an AdapterDto from an AdapterInfo by copying each of its eleven properties one to one. It
 * is registered as a Spring component so it can be injected wherever the create-factory interface
 * is required.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.seldadex.xmlpipe.adapter.AdapterInfo;

import org.springframework.stereotype.Component;

@Component
public class AdapterDtoFactory implements IDtoCreateFactory<AdapterDto, AdapterInfo> {

  @Override
  public AdapterDto create(AdapterInfo adapterInfo) {
    // No conversion or defaulting happens here: a null id or address from the source passes
    // straight into the DTO. Its NotNull constraints are not checked at this point.
    return new AdapterDto()
        .setId(adapterInfo.getId())
        .setAddress(adapterInfo.getAddress())
        .setSupportsAcknowledgements(adapterInfo.supportsAcknowledgements())
        .setSupportsAttachments(adapterInfo.supportsAttachments())
        .setAcceptsPartnerChangeEvents(adapterInfo.acceptsPartnerChangeEvents())
        .setAcceptsPartnerCertificateChangeEvents(adapterInfo.acceptsPartnerCertificateChangeEvents())
        .setAcceptsAgreementChangeEvents(adapterInfo.acceptsAgreementChangeEvents())
        .setSupportsStatusResponses(adapterInfo.supportsStatusResponses())
        .setSupportsErrorNotifications(adapterInfo.supportsErrorNotifications())
        .setProcessingTimeout(adapterInfo.getProcessingTimeout())
        .setMaximumThreads(adapterInfo.getMaximumThreads());
  }
}
