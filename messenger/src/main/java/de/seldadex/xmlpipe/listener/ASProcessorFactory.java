/*
 * Supplies the AS1, AS2 and AS3 processors by asking the inherited getBean for the bean of each
 * processor class. It uses the Spring application context passed to the constructor, so each
 * getter returns whatever that context holds for the type.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.util.ApplicationContextBeanLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

public class ASProcessorFactory extends ApplicationContextBeanLoader implements
    IASProcessorFactory {
  protected static Log _log = LogFactory.getFactory().getInstance("Messenger/ASProcessorFactory");

  public ASProcessorFactory(final ApplicationContext applicationContext) {
    super(applicationContext);
  }

  @Override
  public AS1Processor getAS1Processor() {
    return getBean(AS1Processor.class);
  }

  @Override
  public AS2Processor getAS2Processor() {
    return getBean(AS2Processor.class);
  }

  @Override
  public AS3Processor getAS3Processor() {
    return getBean(AS3Processor.class);
  }
}
