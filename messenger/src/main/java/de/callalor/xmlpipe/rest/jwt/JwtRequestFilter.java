/*
 * Authenticates each request once by putting an authentication into the Spring security context
 * before the rest of the chain runs. A TLS client certificate that equals a trusted keystore entry
 * is tried first. Otherwise a Bearer JWT is checked against the blacklist, the token utility
 * parses it for the username, and the user's authorities are loaded. Failed or missing credentials
 * are only logged, and the request goes on unauthenticated, so later security rules decide the
 * outcome.
 */
package de.callalor.xmlpipe.rest.jwt;

import de.callalor.xmlpipe.rest.authorization.Permissions;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.IncorrectClaimException;
import io.jsonwebtoken.MissingClaimException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * A {@link OncePerRequestFilter} is used to validate the JSON Web Token.
 *
 */
@Component
public class JwtRequestFilter extends OncePerRequestFilter {

    /**
     * The servlet container exposes the client certificate chain of a TLS connection under this
     * request attribute, and it is read as an X509Certificate array.
     */
    private static final String JAVAX_SERVLET_REQUEST_X509CERTIFICATE = "jakarta.servlet.request.X509Certificate";

    /**
     * Audit logger: each successful authentication logs the user, remote and local address, method
     * and path.
     */
    private static final Logger LOG = LogManager.getLogger("Audit." + JwtRequestFilter.class.getName());

    private final CallalorUserDetailsServiceImpl jwtUserDetailsService;

    private final JwtTokenUtil jwtTokenUtil;

    private final TokenBlacklistService tokenBlacklistService;

    private final SSLKeystoreBean keystoreBean;

    public JwtRequestFilter(CallalorUserDetailsServiceImpl jwtUserDetailsService, JwtTokenUtil jwtTokenUtil,
            TokenBlacklistService tokenBlacklistService, SSLKeystoreBean keystoreBean) {
        this.jwtUserDetailsService = jwtUserDetailsService;
        this.jwtTokenUtil = jwtTokenUtil;
        this.tokenBlacklistService = tokenBlacklistService;
        this.keystoreBean = keystoreBean;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {

        // Certificate authentication comes first, so a matching client certificate makes any
        // Authorization header irrelevant.
        Optional<UserDetails> certAuthUser = checkCertificateAuthentication(request);
        if (certAuthUser.isPresent()) {
            // successful ssl client certificate authentication
            UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken =
                new UsernamePasswordAuthenticationToken(certAuthUser.get(),
                    null, certAuthUser.get().getAuthorities());
            // The details carry the remote address and session id of the request into the
            // authentication.
            usernamePasswordAuthenticationToken.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
            LOG.info("{'{}', '{}' -> '{}'} {} {}", certAuthUser.get().getUsername(), request.getRemoteAddr(),
                request.getLocalAddr(), request.getMethod(), request.getPathInfo());
            SecurityContextHolder.getContext().setAuthentication(usernamePasswordAuthenticationToken);
        } else {
            final String requestTokenHeader = request.getHeader("Authorization");
            String username;
            String jwtToken;
            // Only a header of the form "Bearer <token>" is used; a missing header or another
            // scheme goes to the else branch, which only logs.
            if (requestTokenHeader != null && requestTokenHeader.startsWith("Bearer ")) {
                // Seven is the length of the "Bearer " prefix including the space, so the rest is
                // the raw token.
                jwtToken = requestTokenHeader.substring(7);
                try {
                    // A blacklisted token is rejected before parsing, so its signature and expiry
                    // are never checked and no authentication is set.
                    if (!tokenBlacklistService.isBlacklisted(jwtToken)) {
                        // Parsing checks the signature and expiry. Unless IP checks are switched
                        // off, it also checks that the token's remote address and forwarded-for
                        // claims match this request. Any mismatch throws and lands in the catch
                        // blocks below.
                        username = jwtTokenUtil.getUsernameFromToken(
                            jwtToken, request.getRemoteAddr(), request.getHeader("X-Forwarded-For"));
                        UserDetails userDetails = this.jwtUserDetailsService.loadUserByUsername(username);
                        final Collection<? extends GrantedAuthority> authorities;
                        // When two-factor login is enforced but this user has not enabled TOTP,
                        // the user's real authorities are replaced by a fixed set of nine
                        // self-service permissions covering their own user data, language,
                        // password and TOTP setup.
                        if (jwtUserDetailsService.isTwoFactorsEnforced()
                                && !jwtUserDetailsService.isTotpEnabled(username)) {
                            // user can only choose/generate TOTP when two factors is enforced and user has currently
                            // not activated two factors. All other permissions are prohibited to not cause confusion
                            authorities = Set.of(
                                Permissions.getSimpleGrantedAuthorityFor("USER_GET"),
                                Permissions.getSimpleGrantedAuthorityFor("USER_LANGUAGE_GET"),
                                Permissions.getSimpleGrantedAuthorityFor("USER_LANGUAGE_PUT"),
                                Permissions.getSimpleGrantedAuthorityFor("USER_LANGUAGE_DELETE"),
                                Permissions.getSimpleGrantedAuthorityFor("USER_PASSWORD_POST"),
                                Permissions.getSimpleGrantedAuthorityFor(
                                        "USER_GENERATE_TOTP_SECRET_POST"),
                                Permissions.getSimpleGrantedAuthorityFor("USER_ENABLE_TOTP_POST"),
                                Permissions.getSimpleGrantedAuthorityFor("USER_DISABLE_TOTP_POST"),
                                Permissions.getSimpleGrantedAuthorityFor("USER_IS_TOTP_ENABLED_GET")
                            );
                        } else {
                            authorities = userDetails.getAuthorities();
                        }
                        // Credentials are null because the token is already verified; the
                        // authorities chosen above, which may differ from the user's own, decide
                        // access.
                        UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken =
                            new UsernamePasswordAuthenticationToken(userDetails, null, authorities);
                        LOG.info("{'{}', '{}' -> '{}'} {} {}", userDetails.getUsername(), request.getRemoteAddr(),
                            request.getLocalAddr(), request.getMethod(), request.getPathInfo());
                        usernamePasswordAuthenticationToken.setDetails(new WebAuthenticationDetailsSource()
                            .buildDetails(request));
                        SecurityContextHolder.getContext().setAuthentication(usernamePasswordAuthenticationToken);
                    } else {
                        LOG.info("blacklisted JsonWebToken received from '{}'", request.getRemoteAddr());
                    }
                } catch (ExpiredJwtException e) {
                    // Each parse failure is logged by category and swallowed, leaving the security
                    // context without an authentication.
                    LOG.error("JWT Token has expired. Message is: {}", e.getMessage());
                } catch (io.jsonwebtoken.security.SecurityException e) {
                    LOG.error("JWT Token signature incorrect. Message is: {}", e.getMessage());
                } catch (MissingClaimException | IncorrectClaimException e) {
                    // These come from the IP claim requirements, for example a token issued to one
                    // remote address but sent from another.
                    LOG.error("JWT Token has invalid claims. Message is: {}", e.getMessage());
                } catch (Exception e) {
                    // Any other failure, such as loadUserByUsername not finding the user, is
                    // logged with its stack trace.
                    LOG.error("Invalid JWT token. ", e);
                }
            } else {
                // The "Header present" flag tells a missing Authorization header apart from one
                // that uses another scheme.
                LOG.info("{'', '{}' -> '{}'} {} {} "
                    + "Authentication header with Bearer value is missing. Header present={}",
                    request.getRemoteAddr(), request.getLocalAddr(), request.getMethod(), request.getPathInfo(),
                    requestTokenHeader != null);
            }
        }

        // The chain always continues, whether the request is authenticated or not; rejection is
        // left to the later authorization checks.
        chain.doFilter(request, response);
    }

    /**
     * Returns the user named by the trusted alias whose certificate equals the client's leaf
     * certificate, or empty for a non-secure request, no certificate, no match or any error.
     */
    private Optional<UserDetails> checkCertificateAuthentication(HttpServletRequest request)
            throws ServletException {

        try {
            if (request.isSecure()) {
                // Index 0 of this chain is the client's own certificate, and that is the one
                // compared below.
                X509Certificate[] certChain = (X509Certificate[]) request.getAttribute(JAVAX_SERVLET_REQUEST_X509CERTIFICATE);
                if (certChain != null && certChain.length != 0) {
                    // Each trust store alias also serves as a username: on a match, the alias is
                    // loaded as the user.
                    Enumeration<String> sslAliases = keystoreBean.getTrustSSLAliases();
                    while (sslAliases.hasMoreElements()) {
                        String alias = sslAliases.nextElement();
                        X509Certificate certificate = keystoreBean.getSSLTrustCertificate(alias);
                        if (certificate.equals(certChain[0])) {
                            return Optional.of(jwtUserDetailsService.loadUserByUsername(alias));
                        }
                    }
                } else {
                    return Optional.empty();
                }
            }
        } catch (Exception e) {
            // Errors, including a failed user lookup, are logged only at debug level and give an
            // empty result, so JWT authentication is tried next.
            LOG.debug(e.getMessage(), e);
        }
        return Optional.empty();
    }

}
