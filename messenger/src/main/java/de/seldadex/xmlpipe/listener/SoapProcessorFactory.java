/*
 * Maps namespace URIs to processor class names and, on lookup, turns the class name into a bean
 * through the inherited getBean. The constructor registers the ebMS 2.0 and 3.0 defaults before
 * reading numbered properties, so a configured entry for the same namespace replaces its default.
 * getProcessor returns null when the URI is unmapped or the bean cannot be obtained, and
 * SoapListener then moves on to the next element.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.util.ApplicationContextBeanLoader;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class SoapProcessorFactory extends ApplicationContextBeanLoader implements ISoapProcessorFactory {
  private static final String NAMESPACE_EBXML30 = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
  private static final String NAMESPACE_EBXML20 = "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd";

  protected Logger _log = LogManager.getLogger("Messenger.SoapProcessorFactory");

  private final HashMap<String, String> _soapProcessors = new HashMap<>();

  public SoapProcessorFactory(final IMessengerProperties messengerProperties, ApplicationContext applicationContext) {

    super(applicationContext);

    setDefaultHandlers();

    // Reads callalor.soap.1.namespace and .handler, then 2, 3 and so on, stopping at the first
    // missing or empty value; with entries 1, 2 and 4, entry 4 is ignored.
    int i = 1;
    while (true) {
      String pre = "callalor.soap." + i++;

      String namespace = messengerProperties.getProperty(pre + ".namespace");
      String handler = messengerProperties.getProperty(pre + ".handler");

      // An entry needs both a non-empty namespace and handler. For example, entry 2 with a
      // namespace but no handler ends the scan at 2.
      if ((namespace == null) || (namespace.length() <= 0) || (handler == null) || (handler.length() <= 0)) {
        break;
      }

      _soapProcessors.put(namespace, handler);

      if (_log.isTraceEnabled()) {
        _log.trace("Found soap processor for uri '" + namespace + "'");
      }
    }
  }

  private void setDefaultHandlers() {
    _soapProcessors.put(NAMESPACE_EBXML20,
        EbXml2Processor.class.getCanonicalName());
    _soapProcessors.put(NAMESPACE_EBXML30,
        AS4Processor.class.getCanonicalName());
  }

  @Override
  public ISoapProcessor getProcessor(final String uri) {
    String processor = null;
    ISoapProcessor soapProcessor = null;

    // The lookup is an exact, case-sensitive match on the whole URI string, so a namespace
    // differing only by a trailing slash finds nothing.
    processor = _soapProcessors.get(uri);
    if (processor != null) {
      try {
        // The class is resolved by name on every lookup. A failure is logged and yields null
        // rather than an exception.
        soapProcessor = (ISoapProcessor) getBean(Class.forName(processor));
      } catch (Exception e) {
        _log.error("Could not initialize SOAP-Processor:" + processor + " error:" + e);
      }
    } else if (_log.isTraceEnabled()) {
      _log.trace("No soap processor for the uri '" + uri + "' available.");
    }

    return soapProcessor;
  }

}
