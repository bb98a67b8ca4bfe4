package de.seldadex.xmlpipe.uiconfig;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * Exception which is thrown by class de.seldadex.xmlpipe.uiconfig.UIConfig when an error occurred
 */
class UIConfigException extends XMLPipeException {

    /**
     * Kept fixed so serialized instances stay compatible across changes to the class.
     */
    private static final long serialVersionUID = 5716600900764258817L;

    /**
     * Only this constructor is public. The class and its other constructors are package-private,
     * so those are reachable only from this package.
     */
    public UIConfigException() {
        // The fixed error number 50000 marks an exception created without details.
        super(50000, "An unspecified UIConfigException occurred!");
    }

    /**
     * @param errorNumber
     * @param arguments
     * @param message
     * @param cause
     */
    UIConfigException(final int errorNumber, final String[] arguments,
            final String message, final Throwable cause) {
        super(errorNumber, arguments, message, cause);
    }

    /**
     * @param errorNumber
     * @param arguments
     * @param message
     */
    UIConfigException(final int errorNumber, final String[] arguments, final String message) {
        super(errorNumber, arguments, message);
    }

    /**
     * @param errorNumber
     * @param cause
     */
    UIConfigException(final int errorNumber, final Throwable cause) {
        super(errorNumber, cause);
    }

    /**
     * @param errorNumber
     * @param message
     * @param cause
     */
    UIConfigException(final int errorNumber, final String message, final Throwable cause) {
        super(errorNumber, message, cause);
    }

    /**
     * @param errorNumber
     * @param message
     */
    UIConfigException(final int errorNumber, final String message) {
        super(errorNumber, message);
    }

}
