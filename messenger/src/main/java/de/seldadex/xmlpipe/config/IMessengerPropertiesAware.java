/*
 * Lets an implementing object receive IMessengerProperties through a single setter.
 */
package de.seldadex.xmlpipe.config;

public interface IMessengerPropertiesAware {

	void setMessengerProperties(IMessengerProperties properties);

}
