/*
 * Holds the activation data returned by MessengerActivationController: the messenger and license
 * names, the days left and the grace period. The setters return this so that calls can be chained.
 */
package de.callalor.xmlpipe.rest.activation;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

@Validated
public class MessengerActivationDto {
    @Size(max = 100)
    @NotNull
    private String messengerName;

    @Size(max = 100)
    @NotNull
    private String licenseName;
    @NotNull
    private Long daysLeft;
    @NotNull
    private Long gracePeriod;

    public MessengerActivationDto() { }

    public String getMessengerName() {
        return messengerName;
    }

    public MessengerActivationDto setMessengerName(String messengerName) {
        this.messengerName = messengerName;
        return this;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public MessengerActivationDto setLicenseName(String licenseName) {
        this.licenseName = licenseName;
        return this;
    }

    public Long getDaysLeft() {
        return daysLeft;
    }

    public MessengerActivationDto setDaysLeft(Long daysLeft) {
        this.daysLeft = daysLeft;
        return this;
    }

    public Long getGracePeriod() {
        return gracePeriod;
    }

    public MessengerActivationDto setGracePeriod(Long gracePeriod) {
        this.gracePeriod = gracePeriod;
        return this;
    }
}
