/*
 * Checks the password encoder both ways: new hashes carry the {bcrypt} prefix and verify only the
 * right password, and the two older hex digest formats are still accepted.
 */
package de.seldadex.xmlpipe.security.acegi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class CallalorPasswordEncoderTest {

    private final CallalorPasswordEncoder encoder = new CallalorPasswordEncoder();

    @Test
    void matchesWhatItEncodedAndRejectsOtherPasswords() {
        String encoded = encoder.encode("Secret-1");
        assertTrue(encoded.startsWith("{bcrypt}"));
        assertTrue(encoder.matches("Secret-1", encoded));
        assertFalse(encoder.matches("Secret-2", encoded));
    }

    @Test
    void matchesMigratedHashesOfFormerVersions() throws Exception {
        // as migrated by CallalorUserDetailsServiceImpl: {SHA-1}hash and {SHA-512}{salt}hash of password + "{salt}"
        String sha1 = "{SHA-1}" + hex("SHA-1", "Secret-1");
        // The salt ab12 appears twice: once in braces after the prefix, and once appended as
        // {ab12} to the password before hashing, so a match needs Secret-1{ab12} rebuilt.
        String sha512 = "{SHA-512}{ab12}" + hex("SHA-512", "Secret-1{ab12}");
        assertTrue(encoder.matches("Secret-1", sha1));
        assertTrue(encoder.matches("Secret-1", sha512));
        assertFalse(encoder.matches("Secret-2", sha512));
    }

    /**
     * Digests the UTF-8 bytes of the text and formats the result as lowercase hex, which is what
     * HexFormat.of() produces.
     */
    private static String hex(String algorithm, String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
