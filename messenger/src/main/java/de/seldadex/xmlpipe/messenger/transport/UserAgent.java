package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import org.apache.commons.lang3.StringUtils;

/**
 * User-Agent header generator.
 */
public final class UserAgent {

	/**
	 * Default constructor.
	 */
	private UserAgent() {
	}

	/**
	 * Returns expected User-Agent header for the given application instance.
	 *
	 * @param messengerActivation Instance information.
	 * @return User-Agent header.
	 */
	public static String of(final MessengerActivation messengerActivation) {
		// A null activation gives the plain name with build and no IDs.
		return messengerActivation == null
				? Constants.getHTTP_XP_NAME_WITH_BUILD()
				: of(messengerActivation.getInstanceId(), messengerActivation.getClusterId());
	}

	/**
	 * Returns expected User-Agent header for the given instance data.
	 *
	 * @param instanceId Instance id.
	 * @param clusterId  Cluster id.
	 * @return User-Agent header.
	 */
	public static String of(final String instanceId, final String clusterId) {
		// With IDs "i1" and "c1" the result is "<name> (i1) (c1)". A blank instance ID gives
		// "<name> (c1)", so the position does not tell which ID is shown.
		final StringBuilder userAgent = new StringBuilder(Constants.getHTTP_XP_NAME_WITH_BUILD());
		appendId(userAgent, instanceId);
		appendId(userAgent, clusterId);
		return userAgent.toString();
	}

	/**
	 * Appends the ID if it's non-blank - it's logically treated as blank and ignored otherwise.
	 *
	 * @param userAgent User-Agent string.
	 * @param id        ID to be added to the given User-Agent string.
	 */
	private static void appendId(final StringBuilder userAgent, final String id) {
		if (StringUtils.isNotBlank(id)) {
			userAgent.append(" (").append(id).append(')');
		}
	}
}
