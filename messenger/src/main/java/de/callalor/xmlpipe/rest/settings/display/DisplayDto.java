/*
 * Carries a messenger's display settings across the REST layer. It holds a required name, an
 * optional environment and a color adjustment that bean validation keeps between 0 and 359.
 * MessengerConfigurationDisplayFactory maps it to and from the backend display object.
 */
package de.callalor.xmlpipe.rest.settings.display;

import de.seldadex.xmlpipe.config.messenger.EnvironmentType;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

public class DisplayDto {
    @NotNull
    private String messengerName;
    /**
     * May be null here, because MessengerConfigurationDisplayFactory.parse fills in PRODUCTION
     * before it maps to the backend form.
     */
    private EnvironmentType environment;
    /**
     * The range is 0 to 359 inclusive. The field is a primitive int, so a value left out of the
     * request arrives as 0 and passes both checks.
     */
    @Min(0)
    @Max(359)
    private int colorAdjustment;

    public String getMessengerName() {
        return messengerName;
    }

    public void setMessengerName(String messengerName) {
        this.messengerName = messengerName;
    }

    public int getColorAdjustment() {
        return colorAdjustment;
    }

    public void setColorAdjustment(int colorAdjustment) {
        this.colorAdjustment = colorAdjustment;
    }

    public EnvironmentType getEnvironment() {
        return environment;
    }

    public void setEnvironment(EnvironmentType environment) {
        this.environment = environment;
    }
}
