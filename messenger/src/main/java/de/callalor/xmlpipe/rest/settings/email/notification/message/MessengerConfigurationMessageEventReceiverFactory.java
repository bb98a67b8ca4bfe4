/*
 * Maps a single message event receiver between the REST DTO and the config model
 * XpMessageEventReceiverDto. Both create and parse copy the email and the attachment flag directly
 * and translate event ids between Integer values and MessageLogEvent. Each subject element is
 * rebuilt by testing its concrete type and constructing the matching counterpart. The two
 * directions mirror each other, so a round trip keeps the order and kind of the three known
 * subject types.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.message.MessageLogEvent;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.IXpSubjectElement;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpMessageEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementTextDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementVariableDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementXPathDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpVariable;

import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationMessageEventReceiverFactory implements IDtoFactory<MessageEventReceiverDto, XpMessageEventReceiverDto> {

    @Override
    public MessageEventReceiverDto create(XpMessageEventReceiverDto valueObject) {
        return new MessageEventReceiverDto()
                .setEmail(valueObject.getEmail())
                .setWithHtmlAttachment(valueObject.isWithHtmlAttachment())
                .setMessageEventIds(MessageLogEvent.ofEventIds(
                        valueObject.getMessageEventIds().toArray(new Integer[0])))
                .setSubjectElements(valueObject.getSubjectElements().stream()
                        .map(element -> {
                            // The explicit casts to ISubjectElement give every branch one common
                            // return type, so the stream collects into the List<ISubjectElement>
                            // that the setter expects.
                            if (element instanceof XpSubjectElementTextDto) {
                                return (ISubjectElement) new SubjectElementTextDto()
                                        .setValue(((XpSubjectElementTextDto) element).getValue());
                            } else if (element instanceof XpSubjectElementVariableDto) {
                                // Converts by constant name: the config value's toString() text is
                                // passed to Variable.valueOf, which throws
                                // IllegalArgumentException when no Variable constant has exactly
                                // that name.
                                return (ISubjectElement) new SubjectElementVariableDto()
                                        .setValue(Variable.valueOf(((XpSubjectElementVariableDto) element).getValue().toString()));
                            } else if (element instanceof XpSubjectElementXPathDto){
                                return (ISubjectElement) new SubjectElementXPathDto()
                                        .setValue(((XpSubjectElementXPathDto) element).getValue());
                            } else {
                                // Any other IXpSubjectElement implementation aborts the whole
                                // conversion, and the message names its class.
                                throw new RuntimeException("Unknown ISubject implementation: " + element.getClass());
                            }
                        }).collect(Collectors.toList()));
    }

    @Override
    public XpMessageEventReceiverDto parse(MessageEventReceiverDto valueObject) {
        return new XpMessageEventReceiverDto()
                .setEmail(valueObject.getEmail())
                .setWithHtmlAttachment(valueObject.isWithHtmlAttachment())
                .setMessageEventIds(valueObject.getMessageEventIds().stream()
                        .map(MessageLogEvent::getEventId)
                        .collect(Collectors.toList()))
                .setSubjectElements(valueObject.getSubjectElements().stream()
                        .map(element -> {
                            if (element instanceof SubjectElementTextDto) {
                                return (IXpSubjectElement) new XpSubjectElementTextDto()
                                        .setValue(((SubjectElementTextDto) element).getValue());
                            } else if (element instanceof SubjectElementVariableDto) {
                                // The same name-based mapping in reverse: the Variable name must
                                // also exist in XpVariable, otherwise valueOf throws
                                // IllegalArgumentException.
                                return (IXpSubjectElement) new XpSubjectElementVariableDto()
                                        .setValue(XpVariable.valueOf(((SubjectElementVariableDto) element).getValue().toString()));
                            } else if (element instanceof SubjectElementXPathDto){
                                return (IXpSubjectElement) new XpSubjectElementXPathDto()
                                        .setValue(((SubjectElementXPathDto) element).getValue());
                            } else {
                                // Reached for any ISubjectElement outside the three subtypes
                                // handled above.
                                throw new RuntimeException("Unknown ISubject implementation: " + element.getClass());
                            }
                        }).collect(Collectors.toList()));
    }
}
