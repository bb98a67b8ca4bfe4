/*
 * Pairs a cron expression string with a maximum number of notifications per mail; both start out
 * null and are set through setters that return this. equals and hashCode cover both fields, so two
 * entries with the same expression but different limits are not equal.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification;

import java.util.Objects;

public class XpCronExpressionDto {
    private String cronExpression;
    /**
     * A wrapper Integer, so it may be null when no limit is set.
     */
    private Integer maxNotificationPerMail;


    public String getCronExpression() {
        return cronExpression;
    }

    public XpCronExpressionDto setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
        return this;
    }

    public Integer getMaxNotificationPerMail() {
        return maxNotificationPerMail;
    }

    public XpCronExpressionDto setMaxNotificationPerMail(Integer maxNotificationPerMail) {
        this.maxNotificationPerMail = maxNotificationPerMail;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpCronExpressionDto that)) {
            return false;
        }
        // Objects.equals treats two null values as equal for either field.
        return Objects.equals(cronExpression, that.cronExpression) &&
                Objects.equals(maxNotificationPerMail, that.maxNotificationPerMail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cronExpression, maxNotificationPerMail);
    }

    @Override
    public String toString() {
        return
                "XpCronExpressionDto{" +
                        "cronExpression='" + cronExpression + '\'' +
                        ", maxNotificationPerMail=" + maxNotificationPerMail +
                        '}';
    }
}
