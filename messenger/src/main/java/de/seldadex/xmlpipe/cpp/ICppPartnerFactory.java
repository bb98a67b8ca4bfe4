package de.seldadex.xmlpipe.cpp;

/**
 * The Interface ICppPartnerFactory, which has to be implemented by a class able
 * to create the corresponding instance.
 */
public interface ICppPartnerFactory {

	/**
	 * Creates a new CppPartner object.
	 * 
	 * @return the cpp partner
	 */
	public CppPartner create();

}
