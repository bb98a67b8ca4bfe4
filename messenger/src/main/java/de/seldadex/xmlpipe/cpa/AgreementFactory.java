/*
 * Supplies Agreement objects by fetching them from the Spring ApplicationContext passed to the
 * constructor.
 */
package de.seldadex.xmlpipe.cpa;

import org.springframework.context.ApplicationContext;

@SuppressWarnings("PMD.CloseResource")
public class AgreementFactory implements IAgreementFactory {

    private final ApplicationContext _applicationContext;

    public AgreementFactory(ApplicationContext applicationContext) {
        _applicationContext = applicationContext;
    }

    @Override
    public Agreement create() {
        // Looked up by bean name and required type; the bean's scope in the context decides
        // whether each call returns a new instance.
        return _applicationContext.getBean("agreement", Agreement.class);
    }
}
