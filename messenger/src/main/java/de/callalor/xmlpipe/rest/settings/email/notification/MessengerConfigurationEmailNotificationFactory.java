/*
 * Converts the email notification settings in both directions between the REST-facing
 * EmailNotificationDto and the config model XpEmailNotificationDto: create builds the REST form
 * and parse builds the config form. Cron expressions are copied field by field inline. Each
 * receiver list is handed element by element to the injected message or system receiver factory.
 * Both directions keep the order and length of every list.
 */
package de.callalor.xmlpipe.rest.settings.email.notification;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.email.notification.message.MessageEventReceiverDto;
import de.callalor.xmlpipe.rest.settings.email.notification.system.SystemEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpCronExpressionDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpEmailNotificationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpMessageEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;

import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationEmailNotificationFactory
        implements IDtoFactory<EmailNotificationDto, XpEmailNotificationDto> {

    private final IDtoFactory<SystemEventReceiverDto, XpSystemEventReceiverDto> systemEventReceiverFactory;
    private final IDtoFactory<MessageEventReceiverDto, XpMessageEventReceiverDto> messageEventReceiverFactory;

    public MessengerConfigurationEmailNotificationFactory(
            final IDtoFactory<SystemEventReceiverDto, XpSystemEventReceiverDto> systemEventReceiverFactory,
            final IDtoFactory<MessageEventReceiverDto, XpMessageEventReceiverDto> messageEventReceiverFactory) {
        // Fails at construction with a NullPointerException naming the missing dependency, rather
        // than on the first conversion.
        this.systemEventReceiverFactory = Objects.requireNonNull(systemEventReceiverFactory,
                "MessengerConfigurationEmailNotificationFactory requires SystemEventReceiverFactory.");
        this.messageEventReceiverFactory = Objects.requireNonNull(messageEventReceiverFactory,
                "MessengerConfigurationEmailNotificationFactory requires MessageEventReceiverFactory.");
    }

    @Override
    public EmailNotificationDto create(XpEmailNotificationDto valueObject) {
        // Builds the three lists in the order cron, message receivers, system receivers; each is
        // collected into a fresh list, which the setter copies again. A null list on the config
        // object throws NullPointerException at stream(). For example, two cron entries, one
        // message receiver and no system receivers give lists of sizes 2, 1 and 0.
        return new EmailNotificationDto()
                .setCronExpressions(valueObject.getCronExpressions().stream()
                        .map(expression -> new CronExpressionDto()
                                .setCronExpression(expression.getCronExpression())
                                .setMaxNotificationPerMail(expression.getMaxNotificationPerMail()))
                        .collect(Collectors.toList()))
                .setMessageEventReceivers(valueObject.getMessageEventReceivers().stream()
                        .map(messageEventReceiverFactory::create)
                        .collect(Collectors.toList()))
                .setSystemEventReceivers(valueObject.getSystemEventReceivers().stream()
                        .map(systemEventReceiverFactory::create)
                        .collect(Collectors.toList()));
    }

    @Override
    public XpEmailNotificationDto parse(EmailNotificationDto valueObject) {
        // Mirrors create: cron values move unchanged into XpCronExpressionDto and each receiver
        // goes through the nested factory's parse, so an exception from any nested parse aborts
        // the whole conversion.
        return new XpEmailNotificationDto()
                .setCronExpressions(valueObject.getCronExpressions().stream()
                        .map(expression -> new XpCronExpressionDto()
                                .setCronExpression(expression.getCronExpression())
                                .setMaxNotificationPerMail(expression.getMaxNotificationPerMail()))
                        .collect(Collectors.toList()))
                .setMessageEventReceivers(valueObject.getMessageEventReceivers().stream()
                        .map(messageEventReceiverFactory::parse)
                        .collect(Collectors.toList()))
                .setSystemEventReceivers(valueObject.getSystemEventReceivers().stream()
                        .map(systemEventReceiverFactory::parse)
                        .collect(Collectors.toList()));
    }
}
