/*
 * Splits a raw host list into tokens at runs of commas, semicolons and whitespace, and strips one
 * enclosing pair of square brackets from each token. It then drops duplicates that differ only in
 * letter case, keeping the first spelling and the first-seen order.
 */
package de.seldadex.xmlpipe.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class ProxyHostList {
    private static final Pattern SEPARATORS = Pattern.compile("[,;\\s]+");

    private ProxyHostList() {
    }

    public static List<String> parse(final String raw) {
        final Map<String, String> byKey = new LinkedHashMap<>();
        for (final String token : tokenize(raw)) {
            // Lower-casing with Locale.ROOT makes "Proxy:8080" and "proxy:8080" one key.
            // putIfAbsent keeps the first spelling, and LinkedHashMap keeps insertion order.
            byKey.putIfAbsent(token.toLowerCase(Locale.ROOT), token);
        }
        return List.copyOf(byKey.values());
    }

    public static List<String> tokenize(final String raw) {
        if (raw == null || raw.isBlank()) {
            return List.of();
        }
        final List<String> tokens = new ArrayList<>();
        for (final String part : SEPARATORS.split(raw)) {
            // Pattern.split gives a leading empty string when the input starts with a separator,
            // so " a,b" yields "", "a" and "b". That empty token is skipped here.
            if (!part.isEmpty()) {
                tokens.add(stripBrackets(part));
            }
        }
        return tokens;
    }

    private static String stripBrackets(final String token) {
        // Brackets are removed only when both are present, so "[::1]" becomes "::1" while "[::1"
        // stays as it is, and "[]" becomes empty.
        if (token.length() >= 2 && token.charAt(0) == '[' && token.charAt(token.length() - 1) == ']') {
            return token.substring(1, token.length() - 1);
        }
        return token;
    }
}
