/*
 * Lets an implementing object receive an AS2ObjectFactory through a setter.
 */
package de.seldadex.xmlpipe.as;

public interface IAS2ObjectFactoryAware {

	void setAs2ObjectFactory(AS2ObjectFactory f);

}
