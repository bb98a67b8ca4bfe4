package de.callalor.xmlpipe.rest.settings.validation;

import de.seldadex.xmlpipe.config.ProxyHostList;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * {@link HttpProxyHostsConstraint} validator for the comma-separated proxy-hosts list. The value is split
 * into tokens by {@link ProxyHostList}; the tokens are then checked for count, length, case-insensitive
 * duplicates and for being a host name, an IPv4 address or a parseable IPv6 literal.
 */
public class HttpProxyHostsValidator implements ConstraintValidator<HttpProxyHostsConstraint, String> {
    /** The largest number of proxy servers tolerated in the proxy-hosts field. */
    public static final int MAX_HOSTS = 10;

    /** The maximum length of a single proxy-host token. */
    public static final int MAX_TOKEN_LENGTH = 253;

    private static final Pattern HOST_NAME = Pattern.compile("^[\\p{L}\\p{N}_][\\p{L}\\p{N}_.-]*$");
    private static final Pattern IPV6_CHARSET = Pattern.compile("^[0-9A-Fa-f:.]+$");

    /** The reason a proxy-hosts value is invalid, or {@link #NONE} if it is valid. */
    public enum Problem {
        NONE,
        EMPTY,
        TOO_MANY,
        TOKEN_TOO_LONG,
        DUPLICATE,
        INVALID_TOKEN
    }

    @Override
    public boolean isValid(final String value, final ConstraintValidatorContext context) {
        // null and blank are handled by @NotBlank; this constraint validates the non-blank list.
        return value == null || value.isBlank() || validate(value) == Problem.NONE;
    }

    /**
     * Validates a raw proxy-hosts string.
     *
     * @param raw
     *     the raw field value
     *
     * @return {@link Problem#NONE} for a valid value, otherwise the problem
     */
    public static Problem validate(final String raw) {
        // Production path, where InetAddress.getByName decides whether an IPv6 candidate is
        // well-formed.
        return validate(raw, InetAddress::getByName);
    }

    /**
     * The parser is a parameter so callers in this package can substitute it.
     */
    static Problem validate(final String raw, final LiteralParser literalParser) {
        if (raw == null) {
            return Problem.NONE;
        }

        // The checks run in a fixed order and the first failure is returned. For example, 11
        // tokens give TOO_MANY even if one of them is also malformed.
        final List<String> tokens = ProxyHostList.tokenize(raw);
        if (tokens.isEmpty()) {
            return Problem.EMPTY;
        }
        if (tokens.size() > MAX_HOSTS) {
            return Problem.TOO_MANY;
        }
        for (final String token : tokens) {
            if (token.length() > MAX_TOKEN_LENGTH) {
                return Problem.TOKEN_TOO_LONG;
            }
        }

        final Set<String> seen = new HashSet<>();
        for (final String token : tokens) {
            // Locale.ROOT keeps case folding locale-independent. "Proxy.A" and "proxy.a" count as
            // duplicates.
            if (!seen.add(token.toLowerCase(Locale.ROOT))) {
                return Problem.DUPLICATE;
            }
        }

        for (final String token : tokens) {
            // The IPv6 path is tried only for tokens that fail the host-name pattern.
            if (!isHostNameOrIpv4(token) && !isIpv6Literal(token, literalParser)) {
                return Problem.INVALID_TOKEN;
            }
        }

        return Problem.NONE;
    }

    private static boolean isHostNameOrIpv4(final String token) {
        return HOST_NAME.matcher(token).matches();
    }

    private static boolean isIpv6Literal(final String token, final LiteralParser literalParser) {
        // Only tokens with at least two colons and nothing but hex digits, ':' and '.' can be IPv6 literals.
        if (token.chars().filter(c -> c == ':').count() < 2 || !IPV6_CHARSET.matcher(token).matches()) {
            return false;
        }
        // A literal must not start with '.'.
        if (token.charAt(0) == '.') {
            return false;
        }
        try {
            // The parsed address is discarded. Only whether UnknownHostException is thrown
            // matters.
            literalParser.parse(token);
            return true;
        } catch (final UnknownHostException e) {
            return false;
        }
    }

    @FunctionalInterface
    interface LiteralParser {
        void parse(String literal) throws UnknownHostException;
    }
}
