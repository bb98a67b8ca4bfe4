/*
 * Lets an implementing object receive an ISchemataConfig through a setter.
 */
package de.seldadex.xmlpipe.config;

public interface ISchemataConfigAware {

	void setSchemataConfig(ISchemataConfig schemataConfig);

}
