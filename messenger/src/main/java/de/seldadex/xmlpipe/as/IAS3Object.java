package de.seldadex.xmlpipe.as;

/**
 * An AS3 message or report with the AS3-Version it was sent with.
 */
public interface IAS3Object {

	String getAS3Version();

	void setAS3Version(String as3Version);
}
