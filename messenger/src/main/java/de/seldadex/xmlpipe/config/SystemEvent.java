/*
 * Lists system events, each with a numeric code and a description. A static map from code to event
 * is filled once from values() when the enum initializes, so a lookup by code is a single map get.
 */
package de.seldadex.xmlpipe.config;

import java.util.HashMap;
import java.util.Map;

public enum SystemEvent {

    BRUTE_FORCE_LOGIN_ATTACK(1001, "Brute Force Login Attack"),

    REMOTE_PARTNER_CERTIFICATE_EXPIRATION_WARNING(1002, "Remote Partner Certificate will expire in 30 days"),
    LOCAL_PARTNER_CERTIFICATE_EXPIRATION_WARNING(1003, "Local Partner Certificate will expire in 30 days"),

    REMOTE_PARTNER_CERTIFICATE_EXPIRED_ERROR(1004, "Remote Partner Certificate has expired"),
    LOCAL_PARTNER_CERTIFICATE_EXPIRED_ERROR(1005, "Local Partner Certificate has expired"),

    ACTIVATION_SERVER_UNREACHABLE(1006, "Activation Server Unreachable"),
    NEW_CERTIFICATE_INSTALLED(1007, "Installed new Local Partner Certificate"),

    REMOTE_PARTNER_DISABLED_AFTER_DTD_REJECTION(1008, "Remote Partner disabled after DTD rejection");

    private final int code;
    private final String description;

    /**
     * The static block runs after all constants exist. A duplicate code would keep the later
     * constant, but the codes 1001 to 1008 are distinct.
     */
    private static final Map<Integer, SystemEvent> EVENTS = new HashMap<>();
    static {
        for (SystemEvent systemEvent : values()) {
            EVENTS.put(systemEvent.code, systemEvent);
        }
    }

    SystemEvent(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public static SystemEvent getSystemEvent(int code) {
        // An unknown code such as 999 returns null.
        return EVENTS.get(code);
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getFullDescription() {
        // Example: NEW_CERTIFICATE_INSTALLED gives "1007: Installed new Local Partner
        // Certificate".
        return code + ": " + description;
    }
}
