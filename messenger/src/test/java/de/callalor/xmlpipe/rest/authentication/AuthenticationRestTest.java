/*
 * Drives the running test messenger through REST to check its login rules. A user created by the
 * admin must change the expired password in the login call. The user's token then works only for
 * the role's permissions. A refresh gives a second token that outlives logout of the first, and
 * repeated wrong passwords lock the account. The second test switches TOTP on and off with codes
 * computed from the returned secret, and shows a client role narrowing which adapters and local
 * partners the user may read. Each test removes what it created in a finally block.
 */
package de.callalor.xmlpipe.rest.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.callalor.xmlpipe.rest.cpp.PartnerRestTest;
import de.seldadex.xmlpipe.server.TestMessenger;
import dev.samstevens.totp.code.DefaultCodeGenerator;

/** Login, password expiry, lock-out, token refresh and logout, TOTP and the permission checks, through REST. */
class AuthenticationRestTest
{
    private static final String PASSWORD = "Abcdefgh12!x";
    private static final String NEW_PASSWORD = "Zyxwvuts98!q";

    private final ObjectMapper json = new ObjectMapper();

    /**
     * Posts all four login fields at once; Jackson writes a null String as JSON null, so one
     * helper serves plain login, password change and TOTP login. The raw response is returned so
     * callers can check the status code and the body text.
     */
    private HttpResponse<String> login(TestMessenger messenger, String user, String password, String newPassword, String totp) throws Exception
    {
        return messenger.send("POST", "/authenticate", json.createObjectNode().put("username", user).put("password", password)
                .put("newPassword", newPassword).put("totp", totp).toString(), null);
    }

    /**
     * Creates the user through the admin API with the shared PASSWORD and the given roles, asserts
     * 201, and returns the name for use in later calls and cleanup.
     */
    private String createUser(TestMessenger messenger, String user, String... roles) throws Exception
    {
        HttpResponse<String> created = messenger.rest("POST", "/admin/users", json.createObjectNode().put("username", user)
                .put("password", PASSWORD).put("language", "en").set("roles", json.valueToTree(roles)).toString());
        assertEquals(201, created.statusCode(), created.body());
        return user;
    }

    @Test
    void passwordExpiryLockOutRefreshAndLogout() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String user = createUser(messenger, "rc-auth-user", "ROLE_dashboard");
        try
        {
            // a password set by an administrator has expired: it must be changed in the login call
            assertTrue(login(messenger, user, PASSWORD, null, null).body().contains("UserCredentialsExpiredException"));
            // A new password that is too short is refused with 400 before the valid change goes
            // through.
            assertEquals(400, login(messenger, user, PASSWORD, "short", null).statusCode());
            assertEquals(200, login(messenger, user, PASSWORD, NEW_PASSWORD, null).statusCode());
            // The assertNull at the end relies on this helper giving null when the login is
            // refused.
            String token = messenger.login(user, NEW_PASSWORD);
            assertNotNull(token);

            // a permission the role lacks is refused, one it has is granted
            assertEquals(403, messenger.send("GET", "/admin/users", null, token).statusCode());
            assertEquals(200, messenger.send("GET", "/status/messengerInfo", null, token).statusCode());

            HttpResponse<String> refreshed = messenger.send("GET", "/refreshToken", null, token);
            assertEquals(200, refreshed.statusCode());
            String newToken = messenger.readJson(refreshed).get("token").asText();
            // Logout invalidates only the token it is called with: the old token then gets 401
            // while the refreshed one still gets 200.
            assertEquals(200, messenger.send("GET", "/logout", null, token).statusCode());
            assertEquals(401, messenger.send("GET", "/status/messengerInfo", null, token).statusCode());
            assertEquals(200, messenger.send("GET", "/status/messengerInfo", null, newToken).statusCode());

            // wrong passwords: refused, then the account is locked for the configured number of failures
            int attempts = messenger.readJson(messenger.rest("GET", "/admin/securitySettings", null)).get("userMaxFailedLoginAttempts").asInt();
            for (int i = 0; i < attempts; i++)
            {
                assertEquals(401, login(messenger, user, "wrong", null, null).statusCode());
            }
            HttpResponse<String> locked = login(messenger, user, NEW_PASSWORD, null, null);
            assertTrue(locked.body().contains("LockedException"), locked.body());
            assertNull(messenger.login(user, NEW_PASSWORD));
        }
        finally
        {
            messenger.rest("DELETE", "/admin/users/" + user, null);
        }
    }

    @Test
    void totpAndClientRoleAccess() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String user = createUser(messenger, "rc-totp-user", "ROLE_user_settings", "ROLE_adapter_view", "ROLE_partner_view");
        // The current client roles are saved as raw JSON so the finally block can put them back
        // unchanged.
        String clientRoles = messenger.rest("GET", "/clientRoles", null).body();
        String partner = PartnerRestTest.createPartner(messenger, false, "rc-access-local");
        try
        {
            // Changes the expired admin-set password; the result is not checked here because the
            // first test covers it.
            login(messenger, user, PASSWORD, NEW_PASSWORD, null);
            String token = messenger.login(user, NEW_PASSWORD);

            // An empty password gets 400; the correct one returns the secret that totp(secret)
            // uses below.
            assertEquals(400, messenger.send("POST", "/user/generateTotpSecret", "{\"password\":\"\"}", token).statusCode());
            HttpResponse<String> secretResponse = messenger.send("POST", "/user/generateTotpSecret", "{\"password\":\"" + NEW_PASSWORD + "\"}", token);
            String secret = messenger.readJson(secretResponse).get("totpSecret").asText();
            // A fixed code is refused with 401, while the code for the current time window enables
            // TOTP with 204.
            assertEquals(401, messenger.send("POST", "/user/enableTotp", "{\"totp\":\"000000\"}", token).statusCode());
            assertEquals(204, messenger.send("POST", "/user/enableTotp", "{\"totp\":\"" + totp(secret) + "\"}", token).statusCode());
            assertTrue(messenger.readJson(messenger.send("GET", "/user/isTotpEnabled", null, token)).get("totpEnabled").asBoolean());

            // Once TOTP is on, login without a code, or with a wrong one, is answered with a
            // message in the body instead of a token.
            assertTrue(login(messenger, user, NEW_PASSWORD, null, null).body().contains("Please provide TOTP"));
            assertTrue(login(messenger, user, NEW_PASSWORD, null, "123456").body().contains("TOTP not valid"));
            assertEquals(200, login(messenger, user, NEW_PASSWORD, null, totp(secret)).statusCode());

            assertEquals(401, messenger.send("POST", "/user/disableTotp", "{\"password\":\"wrong\"}", token).statusCode());
            assertEquals(204, messenger.send("POST", "/user/disableTotp", "{\"password\":\"" + NEW_PASSWORD + "\"}", token).statusCode());
            // After TOTP is disabled, a login with only the password succeeds again.
            assertNotNull(messenger.login(user, NEW_PASSWORD));

            // a client role limits the user to the adapters and local partners it names
            assertEquals(200, messenger.send("GET", "/adapters/TestAdapter", null, token).statusCode());
            assertEquals(200, messenger.send("GET", "/partner/" + partner, null, token).statusCode());
            // Replaces the whole role list with one role, naming only the adapter id RcOnly and no
            // partners, for this user. The user then gets 403 on TestAdapter and on the local
            // partner, while the admin token still gets 200.
            assertEquals(204, messenger.rest("PUT", "/clientRoles",
                    "[{\"description\":\"rc role\",\"partnerIds\":[],\"adapterIds\":[\"RcOnly\"],\"userIds\":[\"" + user + "\"]}]").statusCode());
            assertEquals(403, messenger.send("GET", "/adapters/TestAdapter", null, token).statusCode());
            assertEquals(403, messenger.send("GET", "/partner/" + partner, null, token).statusCode());
            assertEquals(200, messenger.rest("GET", "/adapters/TestAdapter", null).statusCode());
            // A client role with an empty description is refused with 400.
            assertEquals(400, messenger.rest("PUT", "/clientRoles", "[{\"description\":\"\",\"userIds\":[\"" + user + "\"]}]").statusCode());
        }
        finally
        {
            messenger.rest("PUT", "/clientRoles", clientRoles);
            messenger.rest("DELETE", "/admin/users/" + user, null);
            messenger.rest("DELETE", "/partner/" + partner, null);
        }
    }

    /**
     * Computes the current code from the secret with the time step counter used by authenticator
     * apps. The counter is Unix seconds divided into 30-second steps, e.g. 1,000,000,015 s gives
     * step 33,333,333.
     */
    private static String totp(String secret) throws Exception
    {
        return new DefaultCodeGenerator().generate(secret, Math.floorDiv(System.currentTimeMillis() / 1000, 30));
    }
}
