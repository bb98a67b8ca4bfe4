/*
 * Servlet filter that rejects requests from an authenticated user other than the one configured in
 * HttpAdapterConfig. When no accepted user is configured, or the security context holds no
 * authentication, the request passes unchanged down the chain. A name mismatch ends the request
 * with a 403 status and a short text body.
 */
package de.callalor.xmlpipe.httpadapter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.GenericFilterBean;

@Component
public class CustomAuthenticationFilter extends GenericFilterBean {
    private final HttpAdapterConfig httpAdapterConfig;

    public CustomAuthenticationFilter(final HttpAdapterConfig httpAdapterConfig) {
        this.httpAdapterConfig = httpAdapterConfig;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String accessUser = httpAdapterConfig.getAcceptedUser();

        // A null or blank accepted user, as produced by the empty default property, turns the
        // check off for every request.
        if (accessUser != null && !accessUser.isBlank()) {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            // Requests without an authentication in the security context are not blocked here and
            // go on down the chain.
            if (authentication != null) {
                if (!accessUser.equals(authentication.getName())) {
                    response.getWriter()
                            .append("User not accepted by configuration.");
                    ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
                    // Returning without calling the chain keeps later filters and the target
                    // handler from running for a rejected user.
                    return;
                }
            }
        }
        filterChain.doFilter(request, response);
    }
}
