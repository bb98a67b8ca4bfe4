package de.callalor.xmlpipe.rest.certificate;

/**
 * Only these four general-name kinds are reported, and the others are dropped.
 */
public enum SanType {
	DNS,
	IP, //IP Address
	EMAIL, //RFC822 Name
	URI
}
