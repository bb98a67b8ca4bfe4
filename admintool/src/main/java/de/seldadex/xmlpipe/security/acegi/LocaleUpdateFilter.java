/*
 * Servlet filter that, once per HTTP session, copies the locale stored on the logged-in
 * CallalorUser into the session attribute Struts uses for its locale, then marks the session so
 * later requests skip the work. It never creates a session and hands each request on down the
 * chain.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class LocaleUpdateFilter implements Filter {
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

    HttpSession httpSession = null;
    try {
      // getSession(false) avoids creating a session for anonymous requests; an invalidated session
      // is treated as none.
      httpSession = ((HttpServletRequest) request).getSession(false);
    } catch (IllegalStateException e) {
      // session does not exist anymore
    }

    try {
      if (httpSession != null) {
        // apply the user's locale only once per session
        SecurityContext context = SecurityContextHolder.getContext();
        Object localeUpdated = httpSession.getAttribute("org.apache.struts.action.LOCALE.updated");
        // The marker is only set when the principal is a CallalorUser, so for other principals
        // this check repeats on every request; a user without a locale still gets the marker and
        // keeps any existing session locale.
        if (context != null && localeUpdated == null) {
          Authentication auth = context.getAuthentication();
          Object user = auth.getPrincipal();
          if (user instanceof CallalorUser) {
            CallalorUser callalorUser = (CallalorUser) user;

            // if a locale is set in the user object, copy it into the session
            Locale locale = callalorUser.getLocale();
            if (locale != null) {
              httpSession.setAttribute("org.apache.struts.action.LOCALE", locale);
            }
            httpSession.setAttribute("org.apache.struts.action.LOCALE.updated", "true");
          }
        }
      }

    } catch (Throwable e) {
      // Any error, such as a null authentication causing a NullPointerException, is swallowed; the
      // finally block still passes the request on.
      return;
    } finally {
      chain.doFilter(request, response);
    }
  }

  public void destroy() {
  }
}
