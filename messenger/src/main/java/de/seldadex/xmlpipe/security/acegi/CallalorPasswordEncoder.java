package de.seldadex.xmlpipe.security.acegi;

import java.util.Map;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.DelegatingPasswordEncoder;
import org.springframework.security.crypto.password.MessageDigestPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Encoder of the user passwords. New passwords are stored as "{bcrypt}..."; the migrated hashes of
 * former versions still match: "{SHA-1}hexhash" (unsalted) and "{SHA-512}{salt}hexhash" (hash of
 * password + "{salt}").
 */
public class CallalorPasswordEncoder extends DelegatingPasswordEncoder {

    private static final String ENCODING_ID = "bcrypt";

    @SuppressWarnings("deprecation")
    public CallalorPasswordEncoder() {
        super(ENCODING_ID, Map.<String, PasswordEncoder>of(
                ENCODING_ID, new BCryptPasswordEncoder(),
                "SHA-1", new MessageDigestPasswordEncoder("SHA-1"),
                "SHA-512", new MessageDigestPasswordEncoder("SHA-512")));
    }
}
