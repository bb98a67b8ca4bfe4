/*
 * Lets an implementing object receive a ConfigResourceService through a setter.
 */
package de.seldadex.xmlpipe.config;

public interface IConfigResourceServiceAware {

	void setConfigResourceService(ConfigResourceService s);

}
