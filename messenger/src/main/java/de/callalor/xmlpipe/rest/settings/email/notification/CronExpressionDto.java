/*
 * Carries one notification schedule for the REST settings API: a cron expression string plus a cap
 * on notifications per email. Validation annotations reject a missing, over-long or
 * constraint-failing expression and a cap below 1. The setters return this, which lets
 * MessengerConfigurationEmailNotificationFactory build instances in one chained expression.
 */
package de.callalor.xmlpipe.rest.settings.email.notification;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.validation.CronExpressionConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description =
        "Holds the information about a cron expression for the E-Mail notification configuration of the messenger.")
public class CronExpressionDto {

    @NotNull
    @Size(max = 256)
    @CronExpressionConstraint
    @Schema(description =
            "The cron expression string.")
    @TrimmedField
    private String cronExpression;

    @NotNull
    @Min(1)
    @Schema(description =
            "The maximum number of notifications per transmitted email. " +
                    "As a result there will be multiple eMails created if the limit per transmission is reached.")
    private Integer maxNotificationPerMail;

    public String getCronExpression() {
        return cronExpression;
    }

    /**
     * No check happens here; the constraints above apply only when the object goes through bean
     * validation.
     */
    public CronExpressionDto setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
        return this;
    }

    public Integer getMaxNotificationPerMail() {
        return maxNotificationPerMail;
    }

    public CronExpressionDto setMaxNotificationPerMail(Integer maxNotificationPerMail) {
        this.maxNotificationPerMail = maxNotificationPerMail;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern test also accepts subclasses and rejects null; both fields are compared
        // null-safely, the same fields that hashCode combines.
        if (!(o instanceof CronExpressionDto that)) return false;
        return Objects.equals(cronExpression, that.cronExpression) && Objects.equals(maxNotificationPerMail, that.maxNotificationPerMail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cronExpression, maxNotificationPerMail);
    }

    @Override
    public String toString() {
        return "CronExpressionDto{" +
                "cronExpression='" + cronExpression + '\'' +
                ", maxNotificationPerMail=" + maxNotificationPerMail +
                '}';
    }
}
