/*
 * Lets an implementing object receive an AS3ObjectFactory through a setter.
 */
package de.seldadex.xmlpipe.as;

public interface IAS3ObjectFactoryAware {

	void setAs3ObjectFactory(AS3ObjectFactory f);

}
