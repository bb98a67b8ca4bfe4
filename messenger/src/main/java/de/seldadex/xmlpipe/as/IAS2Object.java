package de.seldadex.xmlpipe.as;

/**
 * An AS2 message or report with the AS2-Version it was sent with.
 */
public interface IAS2Object {

	String getAS2Version();

	void setAS2Version(String as2Version);
}
