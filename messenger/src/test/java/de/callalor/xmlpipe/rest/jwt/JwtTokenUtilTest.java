/*
 * Builds a JwtTokenUtil on a configuration that keeps messenger.xml in memory and fixes the three
 * JWT settings. It then checks that a token yields its user name, is bound to the requesting
 * address and expires. Servlet requests are dynamic proxies that answer only getRemoteAddr.
 */
package de.callalor.xmlpipe.rest.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.IncorrectClaimException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.userdetails.User;

class JwtTokenUtilTest {

    /**
     * Keeps messenger.xml in memory instead of the configuration database.
     */
    static class MemoryConfigDAO extends MessengerConfigDAO {
        private byte[] data = "<Messenger/>".getBytes(StandardCharsets.UTF_8);

        MemoryConfigDAO() {
            super(null);
        }

        @Override
        public de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig loadMessengerConfig(String configType) {
            return new de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig().setData(data);
        }

        @Override
        public long storeMessengerConfig(byte[] data, String configType, String username) {
            this.data = data;
            return 0;
        }
    }

    /**
     * The JWT settings only; the rest of the configuration is an empty messenger.xml.
     */
    static class JwtConfig extends MessengerConfig {
        JwtConfig() throws JAXBException {
            // The server config proxy answers every method with the same relative File, so any
            // folder the config asks for resolves to that one path.
            super(null, (IServerConfigBean) Proxy.newProxyInstance(JwtTokenUtilTest.class.getClassLoader(),
                    new Class<?>[]{IServerConfigBean.class}, (proxy, method, args) -> new File("no-config-folder")),
                    null, new MemoryConfigDAO());
        }

        @Override
        public String getJwtSecret() {
            return "0f8e2a34-6b1c-4d5e-9f00-1a2b3c4d5e6f-7a8b9c0d-1e2f-4a5b-8c6d-7e8f9a0b1c2d"; // as MessengerConfig makes one
        }

        @Override
        public long getJwtExpiration() {
            // The expired case below backdates its token by 31 minutes to fall outside this limit.
            return 30;
        }

        @Override
        public boolean isJwtIgnoreIpAddress() {
            // Because address binding stays on, a token read with another address is rejected
            // below.
            return false;
        }
    }

    private static HttpServletRequest request(String remoteAddr) {
        // Every method other than getRemoteAddr returns null, and a proxy returning null for a
        // primitive type throws NullPointerException. So generateToken may only use
        // reference-typed request methods besides the address.
        return (HttpServletRequest) Proxy.newProxyInstance(JwtTokenUtilTest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> "getRemoteAddr".equals(method.getName()) ? remoteAddr : null);
    }

    @Test
    void tokenIsBoundToAddressAndExpires() throws Exception {
        JwtTokenUtil jwtTokenUtil = new JwtTokenUtil(new JwtConfig());
        User user = new User("alice", "pw", java.util.List.of());

        String token = jwtTokenUtil.generateToken(user, request("192.0.2.1"), new Date());
        // Reading with the issuing address yields the user name, while another address or a
        // differing non-null third argument raises IncorrectClaimException.
        assertEquals("alice", jwtTokenUtil.getUsernameFromToken(token, "192.0.2.1", null));
        assertThrows(IncorrectClaimException.class, () -> jwtTokenUtil.getUsernameFromToken(token, "192.0.2.2", null));
        assertThrows(IncorrectClaimException.class, () -> jwtTokenUtil.getUsernameFromToken(token, "192.0.2.1", "198.51.100.7"));

        // The issue time is 31 minutes in the past, so the token has already expired when it is
        // read.
        String expired = jwtTokenUtil.generateToken(user, request("192.0.2.1"),
                new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31)));
        assertThrows(ExpiredJwtException.class, () -> jwtTokenUtil.getUsernameFromToken(expired, "192.0.2.1", null));
    }
}
