// Stand-in for the external secure listener's protocol constants
// (de.callalor.securelistener.administration.Constants); only the members the messenger uses.
package de.callalor.securelistener.administration;

public final class Constants {

    /**
     * Final binary frame that ends a transmission; its first byte is the completion indicator,
     * 0 = ok (1 = abort).
     */
    public static final byte[] TRANSMISSION_OK = {0};

    private Constants() {
    }
}
