/*
 * Drives user-role and user administration over REST through the shared TestMessenger, then signs
 * in as the new user to change its own language and password, and separately round-trips the
 * security settings. Order matters: the role must exist before a user can hold it, the password
 * change through /authenticate must come before login, and the user is deleted before its role.
 * Each test undoes its changes in a finally block, so the shared messenger keeps its prior users,
 * roles and settings.
 */
package de.callalor.xmlpipe.rest.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.seldadex.xmlpipe.server.TestMessenger;

/** Users, user roles, security settings and the user's own settings, through REST. */
class UserAdminRestTest
{
    @Test
    void usersRolesAndOwnSettings() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String user = "rc-admin-user";
        try
        {
            // a role of its own, given to a new user
            assertEquals(400, messenger.rest("POST", "/userRoles", "{\"id\":\"\",\"permissions\":[]}").statusCode());
            // The role starts with USER_GET only; the PUT below widens it, and the later
            // self-service calls depend on that.
            assertEquals(201, messenger.rest("POST", "/userRoles", "{\"id\":\"ROLE_rc_own\",\"permissions\":[\"USER_GET\"]}").statusCode());
            // USER_PASSWORD_POST and the two language permissions let the user reach
            // /user/password and /user/language after logging in.
            assertEquals(204, messenger.rest("PUT", "/userRoles/ROLE_rc_own",
                    "{\"id\":\"ROLE_rc_own\",\"permissions\":[\"USER_GET\",\"USER_PASSWORD_POST\",\"USER_LANGUAGE_PUT\",\"USER_LANGUAGE_GET\"]}").statusCode());
            assertTrue(messenger.rest("GET", "/userRoles/permissions", null).body().contains("SETTINGS_DATABASE_TEST_POST"));
            // The built-in administrator role cannot be removed, so the request is refused rather
            // than ignored.
            assertEquals(400, messenger.rest("DELETE", "/userRoles/ROLE_administrator", null).statusCode());

            assertEquals(400, messenger.rest("POST", "/admin/users", "{\"username\":\"\",\"password\":\"Abcdefgh12!x\",\"roles\":[]}").statusCode());
            // "weak" has 4 characters, below the 12 named in the expected message.
            HttpResponse<String> weak = messenger.rest("POST", "/admin/users", "{\"username\":\"" + user + "\",\"password\":\"weak\",\"roles\":[]}");
            assertEquals(400, weak.statusCode());
            assertTrue(weak.body().contains("must be 12 to 36 characters long"), weak.body()); // the constraint's message, not its key
            assertEquals(201, messenger.rest("POST", "/admin/users",
                    "{\"username\":\"" + user + "\",\"password\":\"Abcdefgh12!x\",\"language\":\"en\",\"roles\":[\"ROLE_rc_own\"]}").statusCode());
            JsonNode created = messenger.readJson(messenger.rest("GET", "/admin/users/" + user, null));
            assertEquals("ROLE_rc_own", created.get("roles").get(0).asText());
            // "***" in place of a password keeps the stored one; the /authenticate call with the
            // original password relies on this.
            assertEquals(204, messenger.rest("PUT", "/admin/users/" + user,
                    "{\"username\":\"" + user + "\",\"password\":\"***\",\"roles\":[\"ROLE_rc_own\",\"ROLE_dashboard\"]}").statusCode());
            assertEquals(2, messenger.readJson(messenger.rest("GET", "/admin/users/" + user, null)).get("roles").size());
            // A certificate field that cannot be read as a certificate refuses the whole update.
            assertEquals(400, messenger.rest("PUT", "/admin/users/" + user,
                    "{\"username\":\"" + user + "\",\"password\":\"***\",\"certificate\":\"no certificate\",\"roles\":[\"ROLE_rc_own\"]}").statusCode());
            assertEquals(404, messenger.rest("GET", "/admin/users/rc-nobody", null).statusCode());

            // the user's own settings
            messenger.send("POST", "/authenticate", "{\"username\":\"" + user + "\",\"password\":\"Abcdefgh12!x\",\"newPassword\":\"Zyxwvuts98!q\"}", null);
            // The /authenticate response is not checked; a token here shows the new password was
            // stored.
            String token = messenger.login(user, "Zyxwvuts98!q");
            assertNotNull(token);
            assertEquals(204, messenger.send("PUT", "/user/language", "de", token).statusCode());
            assertEquals("de", messenger.send("GET", "/user/language", null, token).body());
            // A blank language is refused, and "de" stays set.
            assertEquals(400, messenger.send("PUT", "/user/language", " ", token).statusCode());
            assertTrue(messenger.send("GET", "/user/permissions", null, token).body().contains("USER_PASSWORD_POST"));
            // A wrong current password gives 400 and leaves the password unchanged, so the next
            // call still succeeds with the current one.
            assertEquals(400, messenger.send("POST", "/user/password", "{\"currentPassword\":\"wrong\",\"newPassword\":\"Qwertzui45!p\"}", token).statusCode());
            assertEquals(204, messenger.send("POST", "/user/password", "{\"currentPassword\":\"Zyxwvuts98!q\",\"newPassword\":\"Qwertzui45!p\"}", token).statusCode());
            assertNotNull(messenger.login(user, "Qwertzui45!p"));
        }
        finally
        {
            // Responses are not checked, so cleanup goes on even if an assertion failed halfway;
            // the user goes first because it holds the role.
            messenger.rest("DELETE", "/admin/users/" + user, null);
            messenger.rest("DELETE", "/userRoles/ROLE_rc_own", null);
        }
        // A second delete answering 404 shows the finally block removed the user.
        assertEquals(404, messenger.rest("DELETE", "/admin/users/" + user, null).statusCode());
    }

    @Test
    void securitySettings() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // The whole settings object is read and sent back, so fields the test does not touch keep
        // their current values.
        ObjectNode settings = (ObjectNode) messenger.readJson(messenger.rest("GET", "/admin/securitySettings", null));
        int validity = settings.get("userPasswordValidity").asInt();
        int attempts = settings.get("userMaxFailedLoginAttempts").asInt();
        try
        {
            // ObjectNode.put changes the node in place and returns it, so the refused PUT below
            // also carries validity 90.
            assertEquals(204, messenger.rest("PUT", "/admin/securitySettings", settings.put("userPasswordValidity", 90).toString()).statusCode());
            assertEquals(90, messenger.readJson(messenger.rest("GET", "/admin/securitySettings", null)).get("userPasswordValidity").asInt());
            // Zero allowed failed attempts is out of range; the error body names the field.
            HttpResponse<String> refused = messenger.rest("PUT", "/admin/securitySettings", settings.put("userMaxFailedLoginAttempts", 0).toString());
            assertEquals(400, refused.statusCode());
            assertTrue(refused.body().contains("userMaxFailedLoginAttempts"), refused.body());
        }
        finally
        {
            // Both values go back onto the same node, undoing the two puts before the restoring
            // PUT.
            settings.put("userPasswordValidity", validity).put("userMaxFailedLoginAttempts", attempts);
            messenger.rest("PUT", "/admin/securitySettings", settings.toString());
        }
    }
}
