/*
 * Fixed set of artifact kinds, with UNKNOWN for artifacts that fit no other kind.
 */
package de.callalor.xp.adapter.api;

public enum ArtifactTypeEnum {
	UNKNOWN,
	PAYLOAD,
	BACKEND_ENVELOPE,
	PACKAGING_ENVELOPE,
	CERTIFICATE,
	SIGNATURE,
	ATTACHMENT,
	PAYLOAD_TECHNICAL
}
