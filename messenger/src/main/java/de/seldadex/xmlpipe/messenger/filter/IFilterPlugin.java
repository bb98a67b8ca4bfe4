/*
 * Plugin contract: doFilter processes a message, and getOptionValue names the option value that
 * selects the plugin.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.message.XpMessage;

public interface IFilterPlugin {
	
	public abstract void doFilter(XpMessage message) throws BaseFilterException;
	public abstract String getOptionValue();
	
}
