package de.callalor.xmlpipe.rest.configuration;

import de.seldadex.xmlpipe.config.IMessengerProperties;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The filter ensures that the Cache-Control is set to "no-store" to prevent the browser
 * from caching data.
 * <p>
 * In addition, the HTTP Strict Transport Security (HSTS) header is set if enabled via the
 * property "callalor.messenger.rest.hsts".
 * </p>
 */
@Component
public class ResponseHeaderFilter implements Filter {

    /**
     * Stays false until init reads the property, so no HSTS header is sent before the filter has
     * been initialised.
     */
    private boolean useHTST = false;

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        response.setHeader("Cache-Control", "no-store");
        if (useHTST) {
            // 63072000 seconds is 730 days, that is two years.
            response.setHeader("Strict-Transport-Security", "max-age=63072000");
        }
        // Both headers are set before the chain runs, while the response is not yet committed.
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        ApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(filterConfig.getServletContext());
        final IMessengerProperties messengerProperties = ctx.getBean(IMessengerProperties.class);
        // Only "true", in any letter case, enables HSTS. A missing property falls back to "false",
        // and any other value disables it.
        useHTST = Boolean.parseBoolean(messengerProperties.getProperty("callalor.messenger.rest.hsts", "false"));
    }

    @Override
    public void destroy() {
    }
}
