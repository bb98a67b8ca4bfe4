/*
 * String-based id that either comes from the caller or is generated as random URL-safe text by
 * generate.
 */
package de.callalor.xp.adapter.api.domainvalues;

import java.security.SecureRandom;
import java.util.Base64;

public class TransferId extends StringValue {

    /**
     * One shared SecureRandom serves every generate call, so no new generator is created for each
     * id.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @SuppressWarnings("WeakerAccess")
    public TransferId(String value) {
        super(value);
    }

    /**
     * A new random id: 10 random bytes as 14 URL-safe Base64 characters without padding.
     */
    public static TransferId generate() {
        final byte[] bytes = new byte[10];
        SECURE_RANDOM.nextBytes(bytes);
        return new TransferId(Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
    }

}
