/*
 * Carries the Messenger logging settings over the REST API: separate log levels for the Messenger
 * and for its JDBC access, a switch for writing only errors to the database, and how many days ok
 * events are kept. Field annotations declare the accepted input, setters return the instance for
 * chaining, and equals, hashCode and toString all use the four fields.
 */
package de.callalor.xmlpipe.rest.settings.logging;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the logging configuration of the messenger.")
public class LoggingDto {

  /**
   * Must be non-null: MessengerConfigurationLoggingFactory converts it to XpLogLevel by name, and
   * a null value there throws NullPointerException.
   */
  @NotNull
  @Schema(
      description =
          "The logging level for the Messenger including all Message Processing. It is recommended, to use INFO level at maximum to avoid too much output."
              + "<ul><li>OFF turns logging off completely</li>"
              + "<li>...</li>"
              + "<li>TRACE logs all the messages output by the system</li></ul>"
              + "Please note that the logging level can have an effect on the performance of your system. "
              + "In particular, it is advisable to use DEBUG or TRACE logging only in connection with error tracking and analysis.")
  private LogLevel messengerLogLevel;

  @NotNull
  @Schema(
      description =
          "The logging level for the JDBC/database access of the Messenger. It is recommended, to use INFO level at maximum to avoid too much output."
              + "<ul><li>OFF turns logging off completely</li>"
              + "<li>...</li>"
              + "<li>TRACE logs all the messages output by the system</li></ul>"
              + "Please note that the logging level can have an effect on the performance of your system. "
              + "In particular, it is advisable to use DEBUG or TRACE logging only in connection with error tracking and analysis.")
  private LogLevel jdbcLogLevel;

  /**
   * A primitive boolean, so an omitted value is simply false and no annotation catches it.
   */
  @Schema(
      description =
          "Logging all the message related events in the database reduces the performance but offers a better audit trail. "
              + "This option allows to decide between maximum performance and maximum audit level.")
  private boolean logOnlyErrorsInDb;

  @NotNull
  @Min(1)
  @Max(90)
  @Schema(description = "The number of days after ok event will be deleted automatically.")
  private Integer okEventAge;

  public LogLevel getMessengerLogLevel() {
    return messengerLogLevel;
  }

  public LoggingDto setMessengerLogLevel(LogLevel messengerLogLevel) {
    this.messengerLogLevel = messengerLogLevel;
    return this;
  }

  public LogLevel getJdbcLogLevel() {
    return jdbcLogLevel;
  }

  public LoggingDto setJdbcLogLevel(LogLevel jdbcLogLevel) {
    this.jdbcLogLevel = jdbcLogLevel;
    return this;
  }

  public boolean isLogOnlyErrorsInDb() {
    return logOnlyErrorsInDb;
  }

  public LoggingDto setLogOnlyErrorsInDb(boolean logOnlyErrorsInDb) {
    this.logOnlyErrorsInDb = logOnlyErrorsInDb;
    return this;
  }

  public Integer getOkEventAge() {
    return okEventAge;
  }

  public LoggingDto setOkEventAge(Integer okEventAge) {
    this.okEventAge = okEventAge;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LoggingDto)) {
      return false;
    }

    // The enum levels are compared with == because each constant exists only once. okEventAge uses
    // Objects.equals because == on Integer compares references, which only matches reliably for
    // cached values from -128 to 127.
    LoggingDto that = (LoggingDto) o;

    return logOnlyErrorsInDb == that.logOnlyErrorsInDb
        && messengerLogLevel == that.messengerLogLevel
        && jdbcLogLevel == that.jdbcLogLevel
        && Objects.equals(okEventAge, that.okEventAge);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(messengerLogLevel, jdbcLogLevel, logOnlyErrorsInDb, okEventAge);
  }

  @Override
  public String toString() {
    return "LoggingDto{"
        + "messengerLogLevel="
        + messengerLogLevel
        + ", jdbcLogLevel="
        + jdbcLogLevel
        + ", logOnlyErrorsInDb="
        + logOnlyErrorsInDb
        + ", okEventAge="
        + okEventAge
        + '}';
  }
}
