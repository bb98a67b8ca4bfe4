/*
 * Fetches the PlainProcessor bean from the Spring application context passed to the constructor,
 * through the inherited getBean; the constructor also sets the inherited logger to one named for
 * this factory.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.util.ApplicationContextBeanLoader;

import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public class PlainProcessorFactory extends ApplicationContextBeanLoader {

    public PlainProcessorFactory(ApplicationContext applicationContext) {
        super(applicationContext);
        _log = LogFactory.getFactory().getInstance("Messenger.PlainProcessorFactory");
    }

    public PlainProcessor getPlainProcessor() {
        return getBean(PlainProcessor.class);
    }

}
