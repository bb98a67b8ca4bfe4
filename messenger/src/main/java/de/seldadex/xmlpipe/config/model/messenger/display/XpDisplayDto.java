/*
 * Holds display settings for a messenger: its name, an integer colour adjustment and the
 * environment type, each set through setters that return this for chaining. It does not override
 * equals or hashCode, so two instances are equal only when they are the same object.
 */
package de.seldadex.xmlpipe.config.model.messenger.display;

import de.seldadex.xmlpipe.config.messenger.EnvironmentType;

public class XpDisplayDto {
    private String messengerName;
    /**
     * Stays 0 until set, because it is a primitive int.
     */
    private int colorAdjustment;

    private EnvironmentType environment;

    /**
     * Gets the name of this Messenger
     * @return Name of the Messenger
     */
    public String getMessengerName() {
        return messengerName;
    }
    /**
     * Sets the name of this Messenger
     * @return this
     */
    public XpDisplayDto setMessengerName(String messengerName) {
        this.messengerName = messengerName;
        return this;
    }

    public int getColorAdjustment() {
        return colorAdjustment;
    }

    public XpDisplayDto setColorAdjustment(int colorAdjustment) {
        this.colorAdjustment = colorAdjustment;
        return this;
    }

    public EnvironmentType getEnvironment() {
        return environment;
    }

    public XpDisplayDto setEnvironment(EnvironmentType environment) {
        this.environment = environment;
        return this;
    }
}
