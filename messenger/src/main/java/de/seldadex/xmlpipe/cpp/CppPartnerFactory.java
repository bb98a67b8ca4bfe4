package de.seldadex.xmlpipe.cpp;

import org.springframework.context.ApplicationContext;

/**
 * The Class CppPartnerFactory, which is used to create a new CppPartner within
 * the application context.
 */
public class CppPartnerFactory implements ICppPartnerFactory {

	private final ApplicationContext _applicationContext;

	/**
	 * Instantiates a new CppPartnerFactory.
	 * 
	 * @param applicationContext
	 *            the application context
	 */
	public CppPartnerFactory(ApplicationContext applicationContext) {
		_applicationContext = applicationContext;
	}

	/**
	 * Creates a new CppPartner object.
	 */
	@Override
	public CppPartner create() {
		// Each call returns whatever the context holds under the name "cppPartner". It is a fresh
		// instance only if that bean is prototype-scoped. A bean of another type fails the cast
		// with a ClassCastException.
		return (CppPartner) _applicationContext.getBean("cppPartner");
	}
}
