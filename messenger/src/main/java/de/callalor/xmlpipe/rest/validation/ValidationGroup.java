package de.callalor.xmlpipe.rest.validation;

import jakarta.validation.groups.Default;

/**
 * Validation groups that can be used to group constraints for partial validation. Each group extends
 * {@link Default}, so all constraints of the default group are validated for each of these groups as well.
 */
public interface ValidationGroup {

    /**
     * Validation group for endpoints that create new resources.
     */
    public interface Create extends Default {
    }

    /**
     * Validation group for endpoints that return existing resources.
     */
    public interface Read extends Default {
    }

    /**
     * Validation group for endpoints that modify existing resources.
     */
    public interface Update extends Default {
    }

    /**
     * Validation group for endpoints that delete existing resources.
     */
    public interface Delete extends Default {
    }

}
