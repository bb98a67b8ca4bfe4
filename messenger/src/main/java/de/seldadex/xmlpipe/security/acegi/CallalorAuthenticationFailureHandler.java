/*
 * Authentication failure handler that sends users with expired credentials to a password-change
 * page instead of the failure URL. For a UserCredentialsExpiredException it puts a token granting
 * only ROLE_changepass into the security context and redirects to the configured URL. Every other
 * exception goes to SimpleUrlAuthenticationFailureHandler and its default failure URL.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.io.IOException;
import java.util.Collections;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.security.web.util.UrlUtils;
import org.springframework.util.Assert;

public class CallalorAuthenticationFailureHandler
    extends SimpleUrlAuthenticationFailureHandler
{
    private final String credentialsExpiredForwardUrl;
    
    public CallalorAuthenticationFailureHandler(String defaultFailureUrl, String credentialsExpiredForwardUrl)
    {
        super(defaultFailureUrl);
        // Spring accepts only URLs that start with "/" or are absolute; any other value makes the
        // constructor throw IllegalArgumentException.
        Assert.isTrue(UrlUtils.isValidRedirectUrl(credentialsExpiredForwardUrl),
                "'" + credentialsExpiredForwardUrl + "' is not a valid redirect URL");
        this.credentialsExpiredForwardUrl = credentialsExpiredForwardUrl;
    }
    
    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response,
            AuthenticationException exception) throws IOException, ServletException
    {
        if (exception instanceof UserCredentialsExpiredException)
        {
            // The token gets the user's name and password but only the ROLE_changepass authority,
            // so the user's own roles are not granted during the password change.
            UserDetails user = ((UserCredentialsExpiredException)exception).getUser();
            // programmatically log in the user so that he can change his password
            UsernamePasswordAuthenticationToken authentication = new UsernamePasswordAuthenticationToken(user.getUsername(),
                    user.getPassword(), Collections.singleton(new SimpleGrantedAuthority("ROLE_changepass")));
            SecurityContextHolder.getContext().setAuthentication(authentication);
            // encodeRedirectURL can append the session id, so the context set just above stays
            // reachable after the redirect.
            new DefaultRedirectStrategy().sendRedirect(request, response,
                    response.encodeRedirectURL(credentialsExpiredForwardUrl));
        }
        else
        {
            super.onAuthenticationFailure(request,response, exception);
        }
    }
}
