/*
 * Maps an ebXML service, service type and action to a handler bean. The constructor reads each
 * configured EbXml20ServiceConfig, loads its handler class by name and appends the four values at
 * the same index of four parallel lists. findService scans those lists in registration order,
 * treats "*" as a wildcard in any position and fetches the first matching class through the
 * inherited getBean. Rejected lookups raise EbXmlException 30008 with ValueNotRecognized.
 */
package de.seldadex.xmlpipe.listener.ebxml2;

import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.EbXml20ServiceConfig;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.util.ApplicationContextBeanLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * EbXml2ServiceFactory is used to create the service that will manage the data transferred in the entrypoint
 */
public class EbXml2ServiceFactory extends ApplicationContextBeanLoader {
    private final static String URI = "URI";

    private static Logger _log = LogManager
            .getLogger("Messenger.EbXml2ServiceFactory");

    /**
     * The four lists are index-aligned, so entry i of each describes one registration, and they
     * only grow together through registerService.
     */
    private final ArrayList<String> _services = new ArrayList<String>();
    private final ArrayList<String> _serviceTypes = new ArrayList<String>();
    private final ArrayList<String> _actions = new ArrayList<String>();
    private final ArrayList<Class<EbXml2Service>> _implementations = new ArrayList<Class<EbXml2Service>>();

    /**
     * Constructor
     *
     * @param distributionConfigFinder
     * @param applicationContext
     * @throws ClassNotFoundException if a handler is missing for any of the registered services
     */
    public EbXml2ServiceFactory(final DistributionConfigFinder distributionConfigFinder, ApplicationContext applicationContext) throws ClassNotFoundException {
        super(applicationContext);
        List<EbXml20ServiceConfig> ebXml20ServiceConfigs = distributionConfigFinder.getEbXml20ServiceConfigs();

        // Class.forName resolves each handler name immediately, so an unknown class aborts
        // construction with ClassNotFoundException. The cast is unchecked under erasure, and the
        // class is loaded but not instantiated here.
        for (EbXml20ServiceConfig ebXml20ServiceConfig : ebXml20ServiceConfigs) {
            if (_log.isTraceEnabled()) {
                _log.trace("Registering service '"
                        + ebXml20ServiceConfig.getService()
                        + "' - service type '"
                        + ebXml20ServiceConfig.getServiceType()
                        + "' - action '"
                        + ebXml20ServiceConfig.getAction()
                        + "' - handler '"
                        + ebXml20ServiceConfig.getHandler()
                        + "'"
                );
            }

            //noinspection unchecked
            registerService(
                    ebXml20ServiceConfig.getService(),
                    ebXml20ServiceConfig.getServiceType(),
                    ebXml20ServiceConfig.getAction(),
                    (Class<EbXml2Service>) Class
                            .forName(ebXml20ServiceConfig.getHandler())
            );
        }
    }

    private void registerService(final String service,
                                 final String serviceType, final String action,
                                 final Class<EbXml2Service> serviceClass) {
        _services.add(service);
        _serviceTypes.add(serviceType);
        _actions.add(action);
        _implementations.add(serviceClass);

    }

    /**
     * Finds the service based on the input parameter.
     * Returns an implementation of IEbXml2Service or throws an
     * EbXmlException if no service was found.
     * 
     * @param service
     * @param serviceType
     * @param action
     * @return the matching service
     */
    public IEbXml2Service findService(final String service,
                                      String serviceType, final String action) throws EbXmlException {
        Class<EbXml2Service> serviceClass = null;
        // A null action, or the literal text "null", is rejected before any lookup.
        if (action == null || "null".equals(action)) {
            throw new EbXmlException(30008, new String[0], "Error", "ValueNotRecognized",
                    "Action value is invalid.");
        }

        // A missing service type defaults to "URI", so it matches registrations with "URI" or "*".
        if (serviceType == null)
            serviceType = URI;

        // The first match in configuration order wins, so specific entries take effect only before
        // wildcard ones. Example: with (S1,URI,A) then (*,*,*), findService("S1", null, "A") picks
        // the first and findService("S2", "x", "B") the second. A null service matches only "*".
        for (int i = 0; i < _services.size(); i++) {
            String regService = _services.get(i);
            if (regService.equals("*") || regService.equals(service)) {
                String regServiceType = _serviceTypes.get(i);
                if (regServiceType.equals("*") || regServiceType.equals(serviceType)) {
                    String regAction = _actions.get(i);
                    if (regAction.equals("*") || regAction.equals(action)) {
                        serviceClass = _implementations.get(i);
                        break;
                    }
                }
            }
        }

        if (serviceClass != null) {
            return getBean(serviceClass);
        }

        throw new EbXmlException(30008, new String[0], "Error", "ValueNotRecognized",
                "Service and/or Action value is invalid.");
    }
}
