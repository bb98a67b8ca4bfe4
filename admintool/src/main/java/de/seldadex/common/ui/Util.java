package de.seldadex.common.ui;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

/**
 * Helpers for the admin tool's web pages.
 */
public class Util {

    /**
     * The locale of the admin tool user: the one kept in the session under the Struts locale key
     * (set at login from the user's settings or by a language change), else the request's.
     */
    public static Locale determineUserLocale(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
            if (locale != null) {
                return locale;
            }
        }
        return request.getLocale();
    }
}
