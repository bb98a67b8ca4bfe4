/*
 * Holds a user name and password in a mutable object whose setters store their argument and return
 * the same instance.
 */
package de.seldadex.xmlpipe.config.model.common.authentication;

import java.util.Objects;

/**
 * User name and password of a server the messenger logs in to. The password is left out of
 * toString.
 */
public class XpAuthenticationDto {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public XpAuthenticationDto setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public XpAuthenticationDto setPassword(String password) {
        this.password = password;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpAuthenticationDto that)) {
            return false;
        }
        // Both fields count, so two instances with the same user name but different passwords are
        // unequal, and null matches only null.
        return Objects.equals(username, that.username) && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, password);
    }

    @Override
    public String toString() {
        // The name sits inside quotes, so a null name prints as 'null'.
        return "XpAuthenticationDto{username='" + username + "'}";
    }
}
