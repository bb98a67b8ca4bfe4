/*
 * Names the application attribute key for the test adapter's messages.
 */
package de.seldadex.xmlpipe.adapter.test;

public interface ITestAdapterAction {

	static final String APP_ATTR_TESTADAPTER_MESSAGES = "testadapter.messages";

}
