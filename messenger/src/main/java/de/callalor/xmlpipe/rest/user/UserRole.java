/*
 * Maps each role to its ROLE_-prefixed authority string. A static map built once gives the reverse
 * lookup from string to role.
 */
package de.callalor.xmlpipe.rest.user;

import java.util.HashMap;
import java.util.Map;

public enum UserRole {
    OPERATOR("ROLE_operator"),
    CONFIG_ADMINISTRATOR("ROLE_config_administrator"),
    ADMINISTRATOR("ROLE_administrator"),
    HTTP_ADAPTER("ROLE_httpadapter");

    private final String value;
    private final static Map<String, UserRole> nameLookup = new HashMap<>();
    UserRole(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match; an unknown or null value returns null.
     */
    public static UserRole of(final String value) {
        return nameLookup.get(value);
    }

    static {
        for (UserRole userRole : UserRole.values()) {
            nameLookup.put(userRole.getValue(), userRole);
        }
    }
}
