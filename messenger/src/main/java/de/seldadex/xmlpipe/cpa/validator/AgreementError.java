package de.seldadex.xmlpipe.cpa.validator;

/**
 * Fehler bei der Bearbeitung eines Agreements.
 */
public class AgreementError {

    /**
     * Pfad auf das XML Element, was den Fehler verursacht hat.
     */
    private String _path;

    /**
     * ResourceBundle Key mit der Fehlermeldung.
     */
    private String _messageKey;

    /**
     * Parameter der Fehlermeldung.
     */
    private String[] _messageArgs;

    /**
     * Erzeugt einen Fehler.
     *
     * @param path
     *            Pfads des Fehlers.
     * @param messageKey
     *            Fehlermeldungs Key.
     * @param msgArgs
     *            Parameter der Fehlermeldung.
     */
    public AgreementError(final String path, final String messageKey, final String[] msgArgs) {
        // All three values are stored as given; the args array is not copied, so later changes to
        // it by the caller show up in this error. Null is accepted for each value.
        _path = path;
        _messageKey = messageKey;
        _messageArgs = msgArgs;
    }

    /**
     * @return Fehlermeldungs-Key.
     */
    public String getMessageKey() {
        return _messageKey;
    }

    /**
     * @param messageKey
     *            Fehlermeldungs-Key.
     */
    public void setMessageKey(final String messageKey) {
        _messageKey = messageKey;
    }

    /**
     * @return Pfad.
     */
    public String getPath() {
        return _path;
    }

    /**
     * @param path Pfad.
     */
    public void setPath(final String path) {
        _path = path;
    }

    /**
     * @return Fehlermeldungs-Parameter.
     */
    public String[] getMessageArgs() {
        // Returns the array held by this error itself, so a caller that modifies it changes this
        // error's arguments.
        return _messageArgs;
    }

    /**
     * @param messageArgs Fehlermeldungs-Parameter.
     */
    public void setMessageArgs(final String[] messageArgs) {
        _messageArgs = messageArgs;
    }
}
