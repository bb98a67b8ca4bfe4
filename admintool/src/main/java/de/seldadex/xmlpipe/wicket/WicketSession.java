/*
 * Wicket session that can read attributes straight from the servlet HTTP session during a request
 * and falls back to Wicket's own attribute lookup otherwise. The user locale is read from there
 * under the Struts locale key.
 */
package de.seldadex.xmlpipe.wicket;

import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.apache.wicket.Request;
import org.apache.wicket.RequestCycle;
import org.apache.wicket.protocol.http.WebRequest;
import org.apache.wicket.protocol.http.WebSession;

/**
 * Session representation
 */
public class WicketSession extends WebSession {

    private static final long serialVersionUID = 835490162807005693L;

    public WicketSession(Request request) {
        super(request);
    }

    public Object getSessionAttribute(String key) {
        Object value;
        // Read from the HTTP session of the current request cycle if there is one.
        RequestCycle req = RequestCycle.get();
        if (req != null) {
            // The no-argument getSession creates an HTTP session if the request has none.
            HttpSession session = ((WebRequest)req.getRequest()).getHttpServletRequest().getSession();
            value = session.getAttribute(key);
        } else {
            // Used outside a request cycle, where there is no servlet request to read from.
            value = getAttribute(key);
        }
        return value;
    }

    public Locale getCallalorUserLocale() {
        // Returns null when no locale is stored, and the cast throws a ClassCastException if the
        // key holds another type.
        return (Locale) getSessionAttribute("org.apache.struts.action.LOCALE");
    }

}
