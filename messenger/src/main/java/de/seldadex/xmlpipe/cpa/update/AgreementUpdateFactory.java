package de.seldadex.xmlpipe.cpa.update;

import org.springframework.context.ApplicationContext;

/**
 * Returns an instance of the class "AgreementUpdate".
 */
public class AgreementUpdateFactory {

    /**
     * Instance of the ApplicationContext.
     */
    private final ApplicationContext _applicationContext;

    /** Creates a new instance of AgreementUpdateFactory.
     * Instance of the bean-factory is required, because it uses prototype-beans.
     * @param applicationContext The application context
     */
    public AgreementUpdateFactory(final ApplicationContext applicationContext) {

        _applicationContext = applicationContext;

    }

    /**
     * Returns a new instance of AgreementUpdate.
     *
     * @return A new instance of AgreementUpdate.
     */
    public AgreementUpdate createAgreementUpdate() {

        // Looked up on every call because AgreementUpdate keeps per-agreement state from init.
        // Separate instances result only if this bean is prototype-scoped.
        return (AgreementUpdate) _applicationContext.getBean("agreementUpdate");

    }
}
