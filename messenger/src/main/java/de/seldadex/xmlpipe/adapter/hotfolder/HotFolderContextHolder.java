/*
 * Manages the lifecycle of the Camel context that runs the hot folder's outbound routes.
 * startContext creates a fresh context backed by a JNDI bean repository, binds the HotFolder bean
 * under "hotfolder" so the routes can reference it, adds the routes built from the hot folder
 * configuration and starts it. stopContext stops each route, then the context, and then clears the
 * stored reference. The configuration and the bean must both be set through their setters before
 * startContext is called.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.camel.CamelContext;
import org.apache.camel.Route;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.support.jndi.JndiBeanRepository;

/**
 * Holds the Camel context of the hot folder routes.
 */
public class HotFolderContextHolder {

    public static final String BEAN_NAME = "HotFolderContextHolder";

    private HotFolderConfiguration hotfolderConfiguration;

    private HotFolder hotfolderBean;

    /**
     * Held in an AtomicReference so a context stored by one thread is visible to another thread
     * that calls getContext or stopContext.
     */
    private final AtomicReference<CamelContext> context = new AtomicReference<CamelContext>();

    public void stopContext() {

        HotFolderAdapter.LOG.info("Stopping Hotfolder Context.");

        CamelContext camelContext = getContext();

        if (camelContext != null) {
            try {
                for (Route route : camelContext.getRoutes()) {
                    camelContext.getRouteController().stopRoute(route.getRouteId());
                }
                camelContext.stop();
            } catch (Exception ex) {
                HotFolderAdapter.LOG.error(ex.getMessage());
            }
        }
        // Cleared even when stopping threw, so getContext returns null after any stop.
        setContext(null);
    }

    public void startContext() throws Exception {

        HotFolderAdapter.LOG.info("Starting Hotfolder Context.");

        try {

            HotFolderOutboundRouteBuilder routesBuilder = new HotFolderOutboundRouteBuilder(hotfolderConfiguration);

            JndiBeanRepository jndiContext = new JndiBeanRepository();

            CamelContext camelContext = new DefaultCamelContext(jndiContext);
            camelContext.getExecutorServiceManager().setThreadNamePattern("HotFolder thread ##counter# - #name#");

            camelContext.getRegistry().bind("hotfolder", hotfolderBean);
            camelContext.disableJMX();

            // Stored before the routes are added and the context is started, so if either step
            // throws, the half-built context can still be reached by stopContext.
            setContext(camelContext);

            camelContext.addRoutes(routesBuilder);

            camelContext.start();
            HotFolderAdapter.LOG.info("Hotfolder Context successfully started.");
        } catch (Exception ex) {
            HotFolderAdapter.LOG.error("Hotfolder Context init error");
            // Rethrown after logging, so a failed start still reaches the caller.
            throw ex;
        }
    }

    public CamelContext getContext() {
        return context.get();
    }

    public void setContext(final CamelContext context) {
        this.context.set(context);
    }

    public void setHotfolderConfiguration(HotFolderConfiguration hotfolderConfiguration) {
        this.hotfolderConfiguration = hotfolderConfiguration;
    }

    public HotFolder getHotfolderBean() {
        return hotfolderBean;
    }

    public void setHotfolderBean(final HotFolder hotfolderBean) {
        this.hotfolderBean = hotfolderBean;
    }
    
}
