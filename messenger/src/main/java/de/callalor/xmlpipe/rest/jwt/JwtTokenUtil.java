/*
 * Issues and verifies HS512-signed JWTs that bind a username to the client address that asked for
 * them. generateToken stores the remote address and the X-Forwarded-For header as claims.
 * getUsernameFromToken checks the signature and expiry and, unless configured off, that both
 * claims match the current request, then returns the subject. getTokenExpirationDate reads the
 * expiry for the blacklist, and all three methods share the one key built in the constructor.
 */
package de.callalor.xmlpipe.rest.jwt;

import de.seldadex.xmlpipe.config.MessengerConfig;

import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.security.Keys;
import io.jsonwebtoken.security.WeakKeyException;

import jakarta.servlet.http.HttpServletRequest;

import java.security.Key;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

/**
 * Create and validate the JSON Web Token.
 *
 */
@Component
public class JwtTokenUtil {

    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    /**
     * Token lifetime in milliseconds, converted from the configured minutes; for example, 30
     * minutes gives 1800000.
     */
    public final long jwtTokenValidity;

    private static final String REMOTE_IP = "remoteIP";

    private static final String FORWARDED_FOR = "forwardedFor";

    private static final String EMPTY_STRING = "";

    private final boolean ignoreIpAddress;

    private final String secret;

    private Key key;

    public JwtTokenUtil(MessengerConfig messengerConfig) {
        this.secret = messengerConfig.getJwtSecret();
        this.jwtTokenValidity = TimeUnit.MINUTES.toMillis(messengerConfig.getJwtExpiration());
        this.ignoreIpAddress = messengerConfig.isJwtIgnoreIpAddress();
        try {
            // The key bytes are the Base64 text of the secret, not a decoded form, so every 3
            // secret bytes become 4 key bytes. For example, a 24-byte secret gives 32 bytes, the
            // 256-bit minimum below which WeakKeyException is thrown.
            key = Keys.hmacShaKeyFor(Base64.getEncoder().encode(secret.getBytes()));
        } catch (WeakKeyException e) {
            log.warn("JWT Secret is too short, using a secure one until its fixed. Error: {}", e.getMessage());
            // This fallback key is random per instance, so tokens signed with it fail verification
            // after a restart or on another instance.
            key = Keys.secretKeyFor(SignatureAlgorithm.HS512);
        }
    }

    // retrieve username from jwt token
    public String getUsernameFromToken(String token, String remoteIp, String forwardedFor) {
        JwtParser jwtParser = Jwts.parser()
                .setSigningKey(key)
                .build();
        // With IP checks on, the parser also requires both claims to equal this request's values;
        // a null forwardedFor is compared as the empty string, which is what generateToken stores.
        if (!ignoreIpAddress) {
            jwtParser = Jwts.parser()
                    .setSigningKey(key)
                    .require(REMOTE_IP, remoteIp)
                    .require(FORWARDED_FOR, Objects.requireNonNullElse(forwardedFor, EMPTY_STRING))
                    .build();
        }
        return jwtParser
                .parseClaimsJws(token)
                .getBody()
                .getSubject();
    }

    /**
     * Checks the signature and expiry but not the IP claims, so an already expired token throws
     * here instead of returning a date.
     */
    public OffsetDateTime getTokenExpirationDate(String token) {
        JwtParser jwtParser = Jwts.parser()
                .setSigningKey(key)
                .build();
        return OffsetDateTime.ofInstant(jwtParser.parseClaimsJws(token).getBody().getExpiration().toInstant(), ZoneOffset.UTC);
    }

    // generate token for user
    public String generateToken(UserDetails userDetails, HttpServletRequest request, Date now) {
        // Servlet header lookup ignores case, so this reads the same header the filter passes in
        // as X-Forwarded-For.
        String forwardedFor = Objects.requireNonNullElse(request.getHeader("X-forwarded-for"), EMPTY_STRING);
        Map<String, Object> claims = new HashMap<>();
        claims.put(REMOTE_IP, request.getRemoteAddr());
        claims.put(FORWARDED_FOR, forwardedFor);
        // The random SALT and random id make every token unique, even for the same user, address
        // and time.
        claims.put("SALT", UUID.randomUUID().toString());
        String subject = userDetails.getUsername();
        return Jwts.builder()
                // add custom claims
                .setClaims(claims)
                // add unique id
                .setId(UUID.randomUUID().toString())
                // add user-name
                .setSubject(subject)
                // add token creation time
                .setIssuedAt(now)
                // add token expiration date
                .setExpiration(new Date(now.getTime() + jwtTokenValidity))
                // generate token with secret key using HS512 algorithm
                .signWith(key, SignatureAlgorithm.HS512)
                // compact the JwtBuilder to the final String built
                .compact();
    }

}
