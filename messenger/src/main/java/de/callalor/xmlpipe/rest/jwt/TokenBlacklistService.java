/*
 * Keeps revoked tokens and their expiry times in a synchronized map that the JWT filter queries. A
 * scheduled task runs purgeBlacklist every minute, starting one minute after construction. It
 * drops entries whose expiry has passed, since those tokens fail parsing anyway.
 */
package de.callalor.xmlpipe.rest.jwt;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * A Blacklist for invalidated JWT tokens.
 *
 */
@Component
public class TokenBlacklistService {

    private final JwtTokenUtil jwtTokenUtil;

    private final Map<String, OffsetDateTime> blacklist = Collections.synchronizedMap(new HashMap<>());

    public TokenBlacklistService(@Qualifier("restScheduledExecutorService") ScheduledExecutorService restScheduledExecutorService,
            JwtTokenUtil jwtTokenUtil) {
        this.jwtTokenUtil = jwtTokenUtil;
        restScheduledExecutorService.scheduleAtFixedRate(this::purgeBlacklist,
            Duration.ofMinutes(1L).toMinutes(), 1L, TimeUnit.MINUTES);
    }

    public void purgeBlacklist() {
        List<String> collect;
        // iterating a synchronized map requires holding its lock
        synchronized (blacklist) {
            collect = blacklist
                .entrySet()
                .stream()
                .filter(e -> e.getValue().isBefore(OffsetDateTime.now(ZoneOffset.UTC)))
                .map(Map.Entry::getKey)
                .toList();
        }
        // Removal happens outside the lock, but the map wrapper still synchronizes each single
        // remove.
        collect.forEach(blacklist::remove);
    }

    public void blacklistToken(String token) {
        // The token must parse: an expired or wrongly signed token makes the expiry lookup throw,
        // and then nothing is stored.
        blacklist.put(token, jwtTokenUtil.getTokenExpirationDate(token));
    }

    public boolean isBlacklisted(String token) {
        return blacklist.containsKey(token);
    }

}
