package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.Locale;

import org.passay.AbstractMessageResolver;

/**
 * Resolves passay messages from the password validation resources for a locale.
 */
public class PassayMessageResolver extends AbstractMessageResolver {

    private final Locale _locale;

    public PassayMessageResolver(Locale locale) {
        this._locale = locale;
    }

    /**
     * Looks up each passay code, for example HISTORY_VIOLATION, in the shared password validation
     * messages for this locale.
     */
    @Override
    protected String getMessage(String code) {
        return XmlPipeForm._passwordValidation.getMessage(_locale, code);
    }
}
