/*
 * Carries one email receiver for system event notifications over the REST API: the target address,
 * the mail subject and the SystemEvent values that trigger a mail. Field annotations declare the
 * accepted input, setters return the same instance for chaining, and equals, hashCode and toString
 * all cover the same three fields.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.system;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.validation.EmailsFormatConstraint;
import de.seldadex.xmlpipe.config.SystemEvent;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(
    description =
        "Holds the information about a system event receiver for the E-Mail notification configuration of the messenger.")
public class SystemEventReceiverDto {

  @NotNull
  @Size(max = 256)
  @EmailsFormatConstraint
  @Schema(description = "The email address to which the notification email will be sent.")
  @TrimmedField
  private String email;

  @NotBlank
  @Size(max = 256)
  @Schema(description = "The subject of the email notification.")
  @TrimmedField
  private String subject;

  /**
   * Must hold between 1 and 1000 entries, and none of them may be null.
   */
  @NotNull
  @Size(min = 1, max = 1000)
  @Schema(description = "A list of eventId's for which notification emails should be sent.")
  private List<@NotNull SystemEvent> messageEventIds;

  public String getEmail() {
    return email;
  }

  public SystemEventReceiverDto setEmail(String email) {
    this.email = email;
    return this;
  }

  public String getSubject() {
    return subject;
  }

  public SystemEventReceiverDto setSubject(String subject) {
    this.subject = subject;
    return this;
  }

  /**
   * Returns the stored list itself, so callers can modify it in place.
   */
  public List<SystemEvent> getMessageEventIds() {
    return messageEventIds;
  }

  /**
   * Copies the argument, so later changes to the caller's list do not reach this object; a null
   * argument throws NullPointerException.
   */
  public SystemEventReceiverDto setMessageEventIds(List<SystemEvent> messageEventIds) {
    this.messageEventIds = new ArrayList<>(messageEventIds);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SystemEventReceiverDto)) return false;

    SystemEventReceiverDto that = (SystemEventReceiverDto) o;

    // List equality depends on order, so the same events in another order compare unequal.
    return Objects.equals(email, that.email)
        && Objects.equals(subject, that.subject)
        && Objects.equals(messageEventIds, that.messageEventIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(email, subject, messageEventIds);
  }

  @Override
  public String toString() {
    return "SystemEventReceiverDto{"
        + "email='"
        + email
        + '\''
        + ", subject='"
        + subject
        + '\''
        + ", messageEventIds="
        + messageEventIds
        + '}';
  }
}
