/*
 * Converts system event receiver settings in both directions between the REST
 * SystemEventReceiverDto and the XpSystemEventReceiverDto config model. Email and subject are
 * copied unchanged, and only the event list is translated entry by entry through SystemEvent: to
 * SystemEvent values on create and back to their codes on parse.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.system;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;

import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationSystemEventReceiverFactory
    implements IDtoFactory<SystemEventReceiverDto, XpSystemEventReceiverDto> {
  @Override
  public SystemEventReceiverDto create(XpSystemEventReceiverDto valueObject) {
    // A null event list on the source throws NullPointerException at stream(), and
    // setMessageEventIds then copies the collected list again.
    return new SystemEventReceiverDto()
        .setEmail(valueObject.getEmail())
        .setSubject(valueObject.getSubject())
        .setMessageEventIds(
            valueObject.getMessageEventIds().stream()
                .map(SystemEvent::getSystemEvent)
                .collect(Collectors.toList()));
  }

  @Override
  public XpSystemEventReceiverDto parse(SystemEventReceiverDto valueObject) {
    return new XpSystemEventReceiverDto()
        .setEmail(valueObject.getEmail())
        .setSubject(valueObject.getSubject())
        .setMessageEventIds(
            valueObject.getMessageEventIds().stream()
                .map(SystemEvent::getCode)
                .collect(Collectors.toList()));
  }
}
