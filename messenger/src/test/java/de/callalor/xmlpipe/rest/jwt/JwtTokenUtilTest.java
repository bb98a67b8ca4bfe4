package de.callalor.xmlpipe.rest.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.seldadex.xmlpipe.config.MessengerConfig;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.IncorrectClaimException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.bind.JAXBException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.userdetails.User;

import sun.misc.Unsafe;

class JwtTokenUtilTest {

    /**
     * The JWT settings only; made without the constructor, which needs the configuration database.
     */
    static class JwtConfig extends MessengerConfig {
        JwtConfig() throws JAXBException {
            super(null, null, null, null);
        }

        @Override
        public String getJwtSecret() {
            return "0f8e2a34-6b1c-4d5e-9f00-1a2b3c4d5e6f-7a8b9c0d-1e2f-4a5b-8c6d-7e8f9a0b1c2d"; // as MessengerConfig makes one
        }

        @Override
        public long getJwtExpiration() {
            return 30;
        }

        @Override
        public boolean isJwtIgnoreIpAddress() {
            return false;
        }
    }

    private static HttpServletRequest request(String remoteAddr) {
        return (HttpServletRequest) Proxy.newProxyInstance(JwtTokenUtilTest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> "getRemoteAddr".equals(method.getName()) ? remoteAddr : null);
    }

    @Test
    void tokenIsBoundToAddressAndExpires() throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        JwtTokenUtil jwtTokenUtil = new JwtTokenUtil((MessengerConfig) ((Unsafe) field.get(null)).allocateInstance(JwtConfig.class));
        User user = new User("alice", "pw", java.util.List.of());

        String token = jwtTokenUtil.generateToken(user, request("192.0.2.1"), new Date());
        assertEquals("alice", jwtTokenUtil.getUsernameFromToken(token, "192.0.2.1", null));
        assertThrows(IncorrectClaimException.class, () -> jwtTokenUtil.getUsernameFromToken(token, "192.0.2.2", null));
        assertThrows(IncorrectClaimException.class, () -> jwtTokenUtil.getUsernameFromToken(token, "192.0.2.1", "198.51.100.7"));

        String expired = jwtTokenUtil.generateToken(user, request("192.0.2.1"),
                new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31)));
        assertThrows(ExpiredJwtException.class, () -> jwtTokenUtil.getUsernameFromToken(expired, "192.0.2.1", null));
    }
}
