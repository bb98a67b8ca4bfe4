package de.seldadex.xmlpipe.cpp;

/**
 * The Class ProfileNotFoundException which is thrown if a partner profile
 * cannot be found.
 *
 */
public class ProfileNotFoundException extends ProfileException {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 8993700717739490038L;

    /**
     * Instantiates a new default ProfileNotFoundException .
     */
    public ProfileNotFoundException() {
        // The default uses number 23000, not the generic 1000.
        super(23000, "An unspecified ProfileNotFoundException occurred!");
    }

    /**
     * Instantiates a new ProfileNotFoundException with a specified message.
     *
     * @param number the number
     * @param message the message.
     */
    public ProfileNotFoundException(final int number, final String message) {
        // Public, unlike the matching ProfileException constructor, so callers outside the package
        // can choose the number.
        super(number, message);
    }

    /**
     * Instantiates a new ProfileNotFoundException with arguments for the
     * message.
     *
     * @param number the number
     * @param arguments the arguments for message formatting
     * @param message the message
     */
    ProfileNotFoundException(final int number, final String[] arguments,
                             final String message) {
        // Package-private; formatting arguments can only be supplied from within this package.
        super(number, arguments, message);
    }
}
