/*
 * Issues anti-forgery tokens tied to a session and checks them. createCsrfToken stores a random
 * UUID with an expiry one hour ahead and the session it belongs to. contains accepts a token only
 * for that same session before its expiry. A single-thread scheduler purges expired entries every
 * 15 minutes until shutdown is called.
 */
package de.seldadex.xmlpipe.admintool;

import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSRFTokenManager {

	private static final Logger		LOG				= LoggerFactory.getLogger("Messenger.CSRFTokenManager");
	private static final int			DELAY			= 15;							// in minutes
	private static final int			TTL				= 1000 * 60 * 60;				// 1 hour in millis

	private final ScheduledExecutorService			scheduler	= Executors.newScheduledThreadPool(1);
	private final Map<String, String>				sessionIdForCsrfToken	= new ConcurrentHashMap<String, String>();
	private final Map<String, Date>					csrfTokens	= new ConcurrentHashMap<String, Date>();

	public CSRFTokenManager() { 
		purgeOldCsrfTokens();
	}

	private void purgeOldCsrfTokens() {
		// Each run schedules the next one, so purges start 15 minutes after the previous run ends.
		// Catching exceptions keeps this chain of runs alive.
		scheduler.schedule(() -> { 
			try {
				Date now = new Date();
				for (Map.Entry<String, Date> entry : csrfTokens.entrySet()) {
					if (entry.getValue().before(now)) {
						csrfTokens.remove(entry.getKey());
						sessionIdForCsrfToken.remove(entry.getKey());
					}
				}
			} catch (Exception e) {
				LOG.error("unexpected problem in CSRF token purge", e);
			}
			purgeOldCsrfTokens(); 
		}, DELAY, TimeUnit.MINUTES);
	}

	public String createCsrfToken(String sessionId) {
		String csrfToken = UUID.randomUUID().toString();
		csrfTokens.put(csrfToken, new Date(System.currentTimeMillis() + TTL));
		sessionIdForCsrfToken.put(csrfToken, sessionId);
		return csrfToken;
	}

	public boolean contains(String sessionId, String csrfToken) {
		if (!StringUtils.isBlank(csrfToken) && !StringUtils.isBlank(sessionId)) {
			Date expiry = csrfTokens.get(csrfToken);
			// A token that has expired but is still stored, because the purge has not run yet, is
			// rejected by the date check below.
			if (expiry != null && sessionId.equals(sessionIdForCsrfToken.get(csrfToken))) {
				return expiry.after(new Date());
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public void shutdown() {
		scheduler.shutdown();
	}
}
