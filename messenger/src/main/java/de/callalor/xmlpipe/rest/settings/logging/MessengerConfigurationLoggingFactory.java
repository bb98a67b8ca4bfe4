/*
 * Converts logging settings between LoggingDto and XpLoggingDto. Each log level is translated
 * across the two enums by name, and the flag and event age are copied unchanged.
 */
package de.callalor.xmlpipe.rest.settings.logging;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLogLevel;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLoggingDto;

import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationLoggingFactory
    implements IDtoFactory<LoggingDto, XpLoggingDto> {

  @Override
  public LoggingDto create(XpLoggingDto valueObject) {
    // LogLevel.valueOf throws IllegalArgumentException if XpLogLevel's toString yields a name that
    // LogLevel does not declare, and a null level throws NullPointerException.
    return new LoggingDto()
        .setJdbcLogLevel(LogLevel.valueOf(valueObject.getJdbcLogLevel().toString()))
        .setMessengerLogLevel(LogLevel.valueOf(valueObject.getMessengerLogLevel().toString()))
        .setLogOnlyErrorsInDb(valueObject.isLogOnlyErrorsInDb())
        .setOkEventAge(valueObject.getOkEventAge());
  }

  @Override
  public XpLoggingDto parse(LoggingDto valueObject) {
    // LogLevel does not override toString, so the constant name, such as WARN, is looked up in
    // XpLogLevel.
    return new XpLoggingDto()
        .setJdbcLogLevel(XpLogLevel.valueOf(valueObject.getJdbcLogLevel().toString()))
        .setMessengerLogLevel(XpLogLevel.valueOf(valueObject.getMessengerLogLevel().toString()))
        .setLogOnlyErrorsInDb(valueObject.isLogOnlyErrorsInDb())
        .setOkEventAge(valueObject.getOkEventAge());
  }
}
